/*
 * Writes a long binary column value for one row either to its own file or as Base64 text appended
 * to the output buffer, chosen by the "el.binfields" property. genContent reads the column through
 * rs.getBinaryStream(fieldNumber) and returns true when the value is SQL NULL. The result set,
 * property map, column name and number are inherited fields set through the superclass
 * constructor.
 */
package db2xml.jdbc;

import db2xml.util.BASE64Encoder;
import db2xml.util.DB2XMLException;
import db2xml.util.JDBCXMLProperties;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * <code>JDBCLongBinaryType</code> describes the JDBC
 * LONGBINARY field tpye.
 */
public class JDBCLongBinaryType extends JDBCBinaryType {

	/**
	* This method generate the content of the field.
	*
	* @param stb content is appended to this StringBuffer
	* @param rowNumber the current number of the row
	* @return boolean true if field is NULL
	* @exception throws DB2XMLException if error occurs
	*/
	boolean genContent(StringBuffer stb, int rowNumber)
		throws DB2XMLException {

		// In "extern" mode each value goes to a file named workingDir + directory + columnName +
		// rowNumber, so column IMG in row 7 becomes "...IMG7".
		if (map.propertyHasValue("el.binfields", "extern")) {
			String outPath = map.getProperty("el.bindiectory") + File.separator;
			// A length of 1 means only the separator was added, so files go straight into
			// workingDir.
			if (outPath.length() == 1)
				outPath = "";
			String fileName =
				map.getProperty("workingDir") + outPath + columnName + rowNumber;

			File fileCheck = new File(map.getProperty("workingDir") + outPath);
			// The directory is checked before the stream is read, so a missing target fails with a
			// clear message and no data is consumed.
			if (!fileCheck.exists() || !fileCheck.isDirectory()) {
				throw new DB2XMLException(
					"Specified directory does not exist: \n "
						+ map.getProperty("workingDir") + outPath + "\n"
						+ "Choose existing directory!", 0);
			}

			InputStream in;
			try {
				in = rs.getBinaryStream(fieldNumber);
				// On SQL NULL no file is created and true is returned.
				if (rs.wasNull()) {
					if (in != null) in.close();
					return true;
				}
				BufferedOutputStream out =
					new BufferedOutputStream(new FileOutputStream(fileName));
				byte[] buf = new byte[1024];

				int size;
				// Bytes are copied in chunks of up to 1024 until read returns -1.
				while (true) {
					size = in.read(buf);
					if (size == -1) {
						break;
					}
					out.write(buf, 0, size);
				}
				out.flush();
				out.close();

				if (in != null)	in.close();			
				return false;
			} catch (java.io.IOException e) {
				throw new DB2XMLException(
					"IOException, cannot write to file \n " + e.getMessage()
						+ "\n May be path is wrong!", 0);
			} catch (java.sql.SQLException e) {
				throw new DB2XMLException(e);
			}
		} else {
			try {
				// read into a buffer and STAY WITH IT
				InputStream in = rs.getBinaryStream(fieldNumber);
				// A null stream is treated as a NULL field and nothing is appended.
				if (in == null) {
					return true;
				}
				byte[] buf = new byte[4096];
				int size;
				byte[] allBytes = new byte[0];

				while (true) {
					size = in.read(buf);
					if (size == -1) {
						break;
					}
					// Each chunk grows the array by copying, so reads of 4096, 4096 and 100 bytes
					// give 8292 bytes after three reallocations.
					byte[] temp = new byte[allBytes.length + size];
					System.arraycopy(allBytes, 0, temp, 0, allBytes.length);
					System.arraycopy(buf, 0, temp, allBytes.length, size);
					allBytes = temp;
				}
				BASE64Encoder bencode = new BASE64Encoder();
				stb.append(bencode.encode(allBytes));

				if (in != null) in.close();
				// The NULL flag is checked after the stream has been read and encoded.
				return rs.wasNull();
			} catch (java.io.IOException e) {
				throw new DB2XMLException("Can not read long binary field "+getColumnName()+"!"
				 , 5);
			} catch (java.sql.SQLException e) {
				throw new DB2XMLException(e);
			}

		}
	}

	public JDBCLongBinaryType(
		DatabaseMetaData dbMeta,
		ResultSetMetaData rsMeta,
		ResultSet rs,
		int fieldNumber,
		JDBCXMLProperties map,
		String recordTag)
		throws DB2XMLException {
		super(dbMeta, rsMeta, rs, fieldNumber, map, recordTag);
	}
}
