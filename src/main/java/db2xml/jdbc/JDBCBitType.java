/*
 * Writes a BIT column as "1" or "0" and reports whether the value was SQL NULL.
 */
package db2xml.jdbc;

import db2xml.util.DB2XMLException;
import db2xml.util.JDBCXMLProperties;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class JDBCBitType extends JDBCType {
	
	boolean genContent(StringBuffer content_buf, int rowNum) throws DB2XMLException {
		try {
			boolean v = rs.getBoolean(fieldNumber);
			// getBoolean returns false for NULL, so a NULL still appends "0"; only the returned
			// flag tells the caller.
			content_buf.append(v?"1":"0");
			return rs.wasNull();
		} catch (SQLException e) {
			throw new DB2XMLException(e);
		}
	}

	public JDBCBitType(DatabaseMetaData dbMeta, ResultSetMetaData rsMeta,ResultSet rs, int fieldNumber, JDBCXMLProperties map,String recordTag)
	throws DB2XMLException {
		super(dbMeta,rsMeta,rs,fieldNumber,map,recordTag);
	}
}
