package db2xml.jdbc;

import db2xml.util.DB2XMLException;
import db2xml.util.JDBCXMLProperties;
import db2xml.xml.XMLAttribute;

import java.math.BigDecimal;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.text.NumberFormat;
import java.util.Locale;

/** JDBCNumType describes all JDBC NUMERIC field types
 */
public class JDBCNumType extends JDBCType {
    
    /**
     * All setup is done by JDBCType.
     */
    JDBCNumType(DatabaseMetaData dbMeta,
                ResultSetMetaData rsMeta,
                ResultSet rs,
                int fieldNumber,
                JDBCXMLProperties map,
                String recordTag)
        throws DB2XMLException {
        super(dbMeta, rsMeta, rs, fieldNumber, map, recordTag);
    }
    
    /**
     * This method overwrites defined XMLAttribute. It returns a NUMATT array
     * @return int array consisting of attributes that should be added for the field tag
     */
    protected int[] getSpecificAttributes() {
        // Numeric fields carry the NUMATT attribute set.
        return XMLAttribute.NUMATT;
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
            // With both formatting flags off, the driver's own string is appended and the locale
            // is never looked up.
            if ( !map.getBooleanProperty("el.formatNumbers")
            && !map.getBooleanProperty("el.formatCurrency")) {
                stb.append(rs.getString(fieldNumber));
                return rs.wasNull();
            }
            // The default locale stays unless languageCode is set and not "default". A missing
            // countryCode becomes "".
            Locale locale = java.util.Locale.getDefault();
            String cCode = map.getProperty("countryCode");
            String lCode = map.getProperty("languageCode");
            if (lCode != null && !lCode.equals("default")) {
                if (cCode == null) {
                    cCode = "";
                }
                locale = new Locale(lCode, cCode, "");
            }
            NumberFormat nf = null;
            if (map.getBooleanProperty("el.formatNumbers")) {
                nf = NumberFormat.getNumberInstance(locale);
            }
            // The currency format replaces the number format only for columns the metadata marks
            // as currency.
            if (rsMeta.isCurrency(fieldNumber)) {
                if (map.getBooleanProperty("el.formatCurrency")) {
                    nf = NumberFormat.getCurrencyInstance(locale);
                }
            }
            // Reached e.g. when only el.formatCurrency is set and the column is not currency: the
            // raw string is used.
            if (nf == null) {
                stb.append(rs.getString(fieldNumber));
                return rs.wasNull();
            }
            
            // Every formatted value passes through double, so digits beyond double precision are
            // lost.
            double d = 0;
            if (jdbcType == Types.DOUBLE
            || jdbcType == Types.FLOAT) {
                d = rs.getDouble(fieldNumber);
            } else if (jdbcType == Types.REAL) {
                d = rs.getFloat(fieldNumber);
            } else if (jdbcType == Types.DECIMAL
            || jdbcType == Types.NUMERIC) {
                // big bug: BigDecimal needs scale for value
                // as long as we have NUMERIC without scale information
                // we cannot do better than fixing it
                BigDecimal bd = rs.getBigDecimal(fieldNumber, 4);
                // NULL gives a null BigDecimal. d stays 0 and wasNull below decides the result.
                if (bd != null) {
                    d = bd.doubleValue();
                }
            } else {
                // Once formatting is active, any other jdbcType aborts with code 16.
                throw new DB2XMLException(
                  "Unknown number format in database", 16);
            }
            
            // Checked after the getter, so NULL yields no text instead of a formatted 0.
            if (rs.wasNull()) {
                return true;
            } else {
                stb.append(nf.format(d));
                return false;
            }
        } catch (java.sql.SQLException e) {
            throw new DB2XMLException(e);
        }
    }
}
