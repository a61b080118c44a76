/*
 * Writes a character column as text and provides the content check shared with the CLOB subclass.
 * With el.protectStrings off, unparsedChar must pass or the export stops with code 8; with it on,
 * only "]]>" is refused, and useCDATASection returns that same flag.
 */
package db2xml.jdbc;

import db2xml.util.DB2XMLException;
import db2xml.util.JDBCXMLProperties;
import db2xml.xml.XMLAttribute;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class JDBCCharType extends JDBCType {
	
	protected int[] getSpecificAttributes() {
		return XMLAttribute.CHARATT;
	}

	boolean genContent(StringBuffer content_buf, int rowNum) throws DB2XMLException {
		try {
			String s=rs.getString(fieldNumber);
			boolean null_flag=rs.wasNull();
			// The early return keeps StringBuffer from appending the text "null" for a NULL value.
			if (null_flag) return null_flag;
			if (s != null && !(map.getBooleanProperty("el.protectStrings")))  {
				if (unparsedChar(s)) {
						throw new DB2XMLException("Illegal charater found in field: "+
						                          getColumnName()+"\nContent of field: \n"+
						                          s+"\nPlease select 'Protect Strings as CDSECT'!",
												  8);
				}
			}
				if (map.getBooleanProperty("el.protectStrings")) {
					if (s != null && s.indexOf("]]>")>-1) {
						throw new DB2XMLException("Illegal charater ]]> found in field: "+
							                      getColumnName()+"\nContent of field: \n"+
							                      s+"\nPlease select 'Protect Strings as CDSECT'!",
					                              8);
					}
					content_buf.append(s);
			} else
				content_buf.append(s);
			return rs.wasNull();
		} catch (SQLException e) {
			throw new DB2XMLException(e);
		}
	}
	
	public boolean useCDATASection() {
		return map.getBooleanProperty("el.protectStrings");
	}

	/**
	 * True when s cannot be written as parsed content: it contains '<', or an '&' has no ';' after
	 * it before the next '&'. "a&amp;b" passes, "AT&T" and "&&;" fail.
	 */
	boolean unparsedChar(String s) {
		// allowIllegalChar turns every check off, so even '<' passes.
		if (map.getBooleanProperty("allowIllegalChar"))
			return false;

		if (s == null || s.length() == 0)
			return false;
		// return first if String contains a '<'
		if (s.indexOf('<')>-1)
			return true;
		int pos = 0;
		int semi;
		// every '&' needs a ';' before the next '&'
		while ((pos  = s.indexOf('&',pos))>-1) {
			// semi is the first ';' after the current '&'; with none, that entity can never close.
			if ((semi = s.indexOf(';',pos)) < 0) {
				return true;
			}
			// Stepping past the current '&' keeps the next search from finding it again; a next
			// '&' before semi means the entity was never closed, as in "&&;" where semi is 2 and
			// the next '&' is at 1.
			pos++;
			if ((pos = s.indexOf('&',pos))<0) break;
			if (pos < semi) {
				return true;
			}
		}
		return false;
	}
	
	public JDBCCharType(DatabaseMetaData dbMeta, ResultSetMetaData rsMeta,ResultSet rs, int fieldNumber, JDBCXMLProperties map,String recordTag)
	throws DB2XMLException {
		super(dbMeta,rsMeta,rs,fieldNumber,map,recordTag);
	}
}
