/*
 * Reads a LONGVARCHAR column as an ASCII stream, appends its text to the output buffer and then
 * checks it against the "el.protectStrings" setting. genContent returns true for SQL NULL and
 * turns I/O and SQL failures into DB2XMLException.
 */
package db2xml.jdbc;

import db2xml.util.DB2XMLException;
import db2xml.util.JDBCXMLProperties;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/** JDBCLongVarCharType describes the LONGVARCHAR field type.
 */
public class JDBCLongVarCharType extends JDBCCharType {
    
    public JDBCLongVarCharType(DatabaseMetaData dbMeta,
                               ResultSetMetaData rsMeta,
                               ResultSet rs,
                               int fieldNumber,
                               JDBCXMLProperties map,
                               String recordTag)
        throws DB2XMLException {
        super(dbMeta, rsMeta, rs, fieldNumber, map, recordTag);
    }
    
    /** This method generate the content fo the field
     * @param stb content is appended to this StringBuffer
     * @param rowNumber the current number of the row
     * @return boolean true if field is null
     * @exception throws DB2XMLException if error occurs
     */
    boolean genContent(StringBuffer stb, int rowNumber)
    throws DB2XMLException {
        try {
            InputStream in = rs.getAsciiStream(fieldNumber);
            // A NULL value or a null stream returns true, closing the stream if one was given.
            if (rs.wasNull() || in == null) {
                if (in != null) {
                    in.close();
                }
                return true;
            }
            // The bytes are decoded with the platform default charset.
            InputStreamReader ir = new InputStreamReader(in);
            if (ir == null) {
                return true;
            }
            
            int sizeRead = -1;
            char[] cbuf = new char[1024];
            // Text is appended in chunks of up to 1024 chars until read returns -1.
            while (true) {
                sizeRead = ir.read(cbuf, 0, cbuf.length);
                if (sizeRead == -1) {
                    break;
                }
                stb.append(cbuf, 0, sizeRead);
            }
            if (ir != null) {
                ir.close();
            }
            // Both checks test the whole buffer via stb.toString(), so earlier content in stb is
            // checked too, and the field text has already been appended when an exception is
            // thrown.
            if (!map.getBooleanProperty("el.protectStrings")
            && unparsedChar(stb.toString())) {
                throw new DB2XMLException(
                  "Illegal charater found in field: " + getColumnName() + "\n"
                  + "Please select 'Protect Strings as CDSECT'!", 8);
            }
            // With protection on, "]]>" is rejected because in XML it ends a CDATA section.
            if (map.getBooleanProperty("el.protectStrings")
            && stb.toString().indexOf("]]>")>-1) {
                throw new DB2XMLException(
                  "Illegal charater ]]> found in field: " + getColumnName() + "\n"
                  + "Please select 'Protect Strings as CDSECT'!", 8);
            }
            return rs.wasNull();
        } catch (java.io.IOException e) {
            // Read failures become error code 15 naming the column.
            throw new DB2XMLException(
              "IOException, cannot read LONGVARCHAR field: " + columnName, 15);
        } catch (java.sql.SQLException e) {
            throw new DB2XMLException(e);
        }
    }
}
