package db2xml.jdbc;

import db2xml.util.DB2XMLException;
import db2xml.util.JDBCXMLProperties;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** JDBCTimeType describes the TIME field type.
 */
public class JDBCTimeType extends JDBCType {
    
    /**
     * All setup is done by JDBCType.
     */
    public JDBCTimeType(DatabaseMetaData dbMeta,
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
            Time time = rs.getTime(fieldNumber);
            // NULL returns true before any format is built.
            if (rs.wasNull() || time == null) return true;
            // user defined timeFormat
            String format = map.getProperty("timeFormat");
            String cCode = map.getProperty("countryCode");
            String lCode = map.getProperty("languageCode");
            SimpleDateFormat dFormat;
            // timeFormat gets a locale only when languageCode is set and not "default". A missing
            // countryCode becomes "".
            if (format != null) {
                if (lCode == null) {
                    dFormat = new SimpleDateFormat(format);
                } else if (lCode.equals("default")) {
                    dFormat = new SimpleDateFormat(format);
                } else {
                    if (cCode == null) {
                        cCode = "";
                    }
                    Locale locale = new java.util.Locale(lCode, cCode,"");
                    dFormat = new SimpleDateFormat(format, locale);
                }
            } else {
                // Without timeFormat, the default SimpleDateFormat pattern for the default locale
                // is used.
                dFormat = new SimpleDateFormat();
            }
            stb.append(dFormat.format(time));
            // wasNull still reflects the getTime call.
            return rs.wasNull();
        } catch (java.sql.SQLException e) {
            throw new DB2XMLException(e);
        } catch (IllegalArgumentException ie) {
            // An invalid timeFormat pattern throws IllegalArgumentException, reported as code 16.
            throw new DB2XMLException(16);
        }
    }
}
