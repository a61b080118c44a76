/*
 * Writes a CLOB column like its character parent: the value is read whole, then either checked for
 * characters that break parsed content or, when strings are protected as CDATA, checked only for
 * "]]>".
 */
package db2xml.jdbc;

import db2xml.util.DB2XMLException;
import db2xml.util.JDBCXMLProperties;

import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class JDBCCLOBType  extends JDBCCharType {

	boolean genContent(StringBuffer content_buf, int rowNum) throws DB2XMLException {
		try {
			Clob ct = rs.getClob(fieldNumber);
			boolean null_flag=rs.wasNull();
			// A NULL value appends nothing and returns true at once.
			if (null_flag) return null_flag;
			String s=null;
			if (ct!=null) {
				// getSubString counts from 1 and the length is cast to int, so the full value
				// comes back as one string.
				s = ct.getSubString(1,(int) ct.length());
				if (s != null && !(map.getBooleanProperty("el.protectStrings")))  {
					if (unparsedChar(s)) {
							throw new DB2XMLException("Illegal charater found in field: "+
							                          getColumnName()+"\nContent of field: \n"+
							                          s+"\nPlease select 'Protect Strings as CDSECT'!",
													  8);
					}
				}
				
					if (map.getBooleanProperty("el.protectStrings")) {
						// "]]>" would end the CDATA section early, so it is rejected with code 8
						// rather than written.
						if (s != null && s.indexOf("]]>")>-1) {
							throw new DB2XMLException("Illegal charater ]]> found in field: "+
								                      getColumnName()+"\nContent of field: \n"+
								                      s+"\nPlease select 'Protect Strings as CDSECT'!",
						                              8);
						}
						content_buf.append(s);
				} else
					content_buf.append(s);
			}
			return rs.wasNull();
		} catch (SQLException e) {
			throw new DB2XMLException(e);
		}
	}
	
	public JDBCCLOBType(DatabaseMetaData dbMeta, ResultSetMetaData rsMeta,ResultSet rs, 
							   int fieldNumber, JDBCXMLProperties map,String recordTag)
	throws DB2XMLException {
		super(dbMeta,rsMeta,rs,fieldNumber,map,recordTag);
	}

}
