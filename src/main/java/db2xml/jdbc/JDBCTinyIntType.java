package db2xml.jdbc;

import db2xml.util.DB2XMLException;
import db2xml.util.JDBCXMLProperties;
import db2xml.xml.XMLAttribute;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/** JDBCTinyIntType describes the JDBC tynyint field type.
 */
public class JDBCTinyIntType extends JDBCType {
    
    /**
     * All setup is done by JDBCType. Content generation is inherited unchanged.
     */
    public JDBCTinyIntType(DatabaseMetaData dbMeta,
                           ResultSetMetaData rsMeta,
                           ResultSet rs,
                           int fieldNumber,
                           JDBCXMLProperties map,
                           String recordTag)
        throws DB2XMLException {
        super(dbMeta, rsMeta, rs, fieldNumber, map, recordTag);
    }
    
    /**
     * This method overwrites defined XMLAttribute. It returns a TINYINTATT array
     * @return int array consisting of attributes that should be added for the field tag
     */
    protected int[] getSpecificAttributes() {
        // Tinyint fields carry the TINYINTATT attribute set instead of the one JDBCType defines.
        return XMLAttribute.TINYINTATT;
    }
}
