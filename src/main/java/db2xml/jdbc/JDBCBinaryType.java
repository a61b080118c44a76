/*
 * Base type for binary columns, driven by the el.binfields property: "ignore" makes ignore() true,
 * "extern" writes each value to its own file and emits an empty element whose HREF points at it,
 * and any other value embeds the bytes as base64 text. The start tag, the DTD declaration and the
 * content each read that same property, so they agree on the mode.
 */
package db2xml.jdbc;

import db2xml.util.BASE64Encoder;
import db2xml.util.DB2XMLException;
import db2xml.util.JDBCXMLProperties;
import db2xml.xml.XMLAttribute;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class JDBCBinaryType extends JDBCType {
	/**
	 * Returned by getEncoding; fixed at base64 here.
	 */
	protected String binaryEncoding = "base64";

	protected int[] getSpecificAttributes() {
		return XMLAttribute.BINATT;
	}

	String genElementStartTag(boolean nullValue, int rowNum)
			throws DB2XMLException {
		StringBuffer tmp_buffer = new StringBuffer();
		tmp_buffer.append("   <" + columnName);
		// A NULL value is marked with ISNULL="true"; in extern mode the HREF is still added.
		if (nullValue)
			tmp_buffer.append(" ISNULL=\"true\"");
		if (map.propertyHasValue("el.binfields", "extern")) {
			// set reference to external file containing the binary
			String path = map.getProperty("el.bindiectory") + "/";
			if (path.length() == 1)
				path = "";

			tmp_buffer.append(" HREF=\"" + path + columnName + rowNum + "\"");
		}
		genFixedAtts(tmp_buffer);
		// Extern mode self-closes the tag because the content lives in the file.
		if (isEmptyElement())
			tmp_buffer.append(" />");
		else
			tmp_buffer.append(">");
		return tmp_buffer.toString();
	}

	boolean genContent(StringBuffer content_buf, int rowNum)
			throws DB2XMLException {
		// Same file layout as JDBCBLOBType: workingDir, optional bindiectory, then columnName
		// followed by rowNum.
		if (map.propertyHasValue("el.binfields", "extern")) {
			// use external binary file
			String path = map.getProperty("el.bindiectory")
					+ java.io.File.separator;
			if (path.length() == 1)
				path = "";
			String pathName = map.getProperty("workingDir") + path + columnName
					+ rowNum;
			java.io.File file = new java.io.File(map.getProperty("workingDir")
					+ path);
			if (!file.exists() || !file.isDirectory()) {
				throw new DB2XMLException(
						"Specified directory does not exist: \n "
								+ map.getProperty("workingDir") + path + "\n"
								+ "Choose existing directory!", 0);
			}
			try {
				// A stream is opened per row and copied in 1024-byte blocks to a file named
				// columnName plus rowNum; FileOutputStream replaces any earlier file of that name.
				InputStream in = rs.getBinaryStream(fieldNumber);

				if (rs.wasNull()) {
					if (in != null)
						in.close();
					return true;
				}

				BufferedOutputStream out = new BufferedOutputStream(
						new FileOutputStream(pathName));
				byte[] b = new byte[1024];
				int count;
				for (;;) {
					count = in.read(b);
					if (count == -1)
						break;
					out.write(b, 0, count);
				}
				out.flush();
				out.close();

				in.close();
				return false;
			} catch (IOException e) {
				throw new DB2XMLException("IOException, cannot write to file \n "
						+ e.getMessage()
						+ "\n May be path is wrong!", 0);
			} catch (SQLException e) {
				throw new DB2XMLException(e);
			}
		} else {
			try {
				// Inline mode reads the whole value with getBytes and uses encodeBuffer, where the
				// BLOB subclass uses encode.
				byte[] b = rs.getBytes(fieldNumber);
				BASE64Encoder encoder = new BASE64Encoder();
				content_buf.append(encoder.encodeBuffer(b));
				return rs.wasNull();
			} catch (SQLException e) {
				throw new DB2XMLException(e);
			}
		}
	}

	public String genDTDElement() {
		String dtd = "<!ELEMENT " + columnName;
		// EMPTY matches the self-closed tag that extern mode emits.
		if (map.propertyHasValue("el.binfields", "extern"))
			dtd += " EMPTY>";
		else
			dtd += " (#PCDATA)>";
		return dtd;
	}

	public boolean ignore() {
		return map.propertyHasValue("el.binfields", "ignore");
	}

	public boolean isEmptyElement() {
		return map.propertyHasValue("el.binfields", "extern");
	}

	public String getEncoding() {
		return binaryEncoding;
	}

	public JDBCBinaryType(DatabaseMetaData dbMeta, ResultSetMetaData rsMeta,
			ResultSet rs, int fieldNumber, JDBCXMLProperties map, String recordTag)
			throws DB2XMLException {
		super(dbMeta, rsMeta, rs, fieldNumber, map, recordTag);
	}
}
