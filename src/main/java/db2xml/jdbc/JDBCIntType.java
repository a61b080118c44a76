/*
 * Handles integer columns, keeping the inherited content generation and adding only its own
 * attribute set.
 */
package db2xml.jdbc;

import db2xml.util.DB2XMLException;
import db2xml.util.JDBCXMLProperties;
import db2xml.xml.XMLAttribute;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

public class JDBCIntType extends JDBCType {

	/**
	 * Supplies the INTATT list from XMLAttribute in place of the default specific attributes.
	 */
	protected int[] getSpecificAttributes() {
		return XMLAttribute.INTATT;
	}

	public JDBCIntType(DatabaseMetaData dbMeta, ResultSetMetaData rsMeta,ResultSet rs, int fieldNumber, JDBCXMLProperties map,String recordTag)
	throws DB2XMLException {
		super(dbMeta,rsMeta,rs,fieldNumber,map,recordTag);
	}
}
