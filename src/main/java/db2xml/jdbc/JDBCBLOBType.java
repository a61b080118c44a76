/*
 * Writes one BLOB column value for the current row, either to a file of its own or as base64 text
 * in the element content. In extern mode the file goes under the working directory, the optional
 * bindiectory, and the column name followed by the row number; otherwise the whole value is read
 * into memory and encoded. As in the other genContent methods, the result is true when the value
 * is SQL NULL.
 */
package db2xml.jdbc;

import db2xml.util.BASE64Encoder;
import db2xml.util.DB2XMLException;
import db2xml.util.JDBCXMLProperties;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class JDBCBLOBType extends JDBCBinaryType {
	boolean genContent(StringBuffer content_buf, int rowNum)
			throws DB2XMLException {

		if (map.propertyHasValue("el.binfields", "extern")) {
			// use external binary file
			String path = map.getProperty("el.bindiectory")
					+ java.io.File.separator;
			// An empty bindiectory leaves only the separator, length 1, so files go straight into
			// the working directory.
			if (path.length() == 1)
				path = "";
			// The file name is the column name followed by rowNum. It must match the HREF built
			// in genElementStartTag.
			String pathName = map.getProperty("workingDir") + path + columnName
					+ rowNum;
			java.io.File file = new java.io.File(map.getProperty("workingDir")
					+ path);
			// The directory is checked before anything is read, so a missing one fails with code 0
			// and no stream is opened.
			if (!file.exists() || !file.isDirectory()) {
				throw new DB2XMLException(
						"Specified directory does not exist: \n "
								+ map.getProperty("workingDir") + path + "\n"
								+ "Choose existing directory!", 0);
			}
			try {
				InputStream in;

				// read in blob and save as extern file
				java.sql.Blob sa = rs.getBlob(fieldNumber);
				in = (sa == null) ? null : sa.getBinaryStream();

				// On a NULL value no file is written, so no file named columnName plus rowNum
				// exists for this row.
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
				if (in != null)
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
				java.sql.Blob blob = rs.getBlob(fieldNumber);
				if (blob == null)
					return true;
				InputStream in = blob.getBinaryStream();
				byte[] b = new byte[4096];
				byte[] data = new byte[0];
				// Each chunk grows data by copying into a new array; if the stream fills each
				// read, a 10000-byte value arrives as 4096, 4096 and 1808 bytes, giving three
				// copies.
				for (;;) {
					int count = in.read(b);
					if (count == -1)
						break;
					byte[] n = new byte[data.length + count];
					System.arraycopy(data, 0, n, 0, data.length);
					System.arraycopy(b, 0, n, data.length, count);
					data = n;
				}
				content_buf.append((new BASE64Encoder()).encode(data));
				if (in != null)
					in.close();

				return rs.wasNull();
			} catch (IOException e) {
				throw new DB2XMLException(
						"Can not read long binary field " + this.getColumnName()
								+ "!",
						5);
			} catch (SQLException e) {
				throw new DB2XMLException(e);
			}
		}
	}

	public JDBCBLOBType(DatabaseMetaData dbMeta, ResultSetMetaData rsMeta,
			ResultSet rs, int fieldNumber, JDBCXMLProperties map, String recordTag)
			throws DB2XMLException {
		super(dbMeta, rsMeta, rs, fieldNumber, map, recordTag);
	}
}
