/*
 * Formats a DATE column with SimpleDateFormat, taking pattern and locale from dateFormat,
 * languageCode and countryCode; a NULL date appends nothing and returns true.
 */
package db2xml.jdbc;

import db2xml.util.DB2XMLException;
import db2xml.util.JDBCXMLProperties;

import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class JDBCDateType  extends JDBCType {

	boolean genContent(StringBuffer content_buf, int rowNum) throws DB2XMLException {
		try {
			Date d=rs.getDate(fieldNumber);
			if (!rs.wasNull() && d!=null) {
				SimpleDateFormat simpleDateFormat;
				String dateF = map.getProperty("dateFormat");
				String c     = map.getProperty("countryCode");
				String l     = map.getProperty("languageCode");
				// No dateFormat means the default pattern and locale; a pattern with languageCode
				// missing or "default" uses the default locale; otherwise languageCode "de" with
				// no countryCode gives Locale("de", "", "").
				if (dateF == null)
					simpleDateFormat = new SimpleDateFormat();
				else {
					if (l == null || l.equals("default"))
						simpleDateFormat = new SimpleDateFormat(dateF);
					else {
					   if(c == null) c = "";
					   simpleDateFormat = 
				           new SimpleDateFormat(dateF, new Locale(l, c, ""));
					}
				}
				content_buf.append(simpleDateFormat.format(d));
				return rs.wasNull();
			} else
				return true;
		} catch (SQLException e) {
			throw new DB2XMLException(e);
		} catch (IllegalArgumentException e) {
			// A malformed dateFormat pattern makes SimpleDateFormat throw
			// IllegalArgumentException, reported as code 16.
			throw new DB2XMLException(16);
		}
	}
	public JDBCDateType(DatabaseMetaData dbMeta, ResultSetMetaData rsMeta,ResultSet rs, int fieldNumber, JDBCXMLProperties map,String recordTag)
	throws DB2XMLException {
		super(dbMeta,rsMeta,rs,fieldNumber,map,recordTag);
	}
}
