package db2xml.jdbc;

import db2xml.util.DB2XMLException;
import db2xml.util.Encode;
import db2xml.util.JDBCXMLProperties;
import db2xml.xml.XMLAttribute;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wraps one result-set column and writes it as a DTD element declaration, an attribute list and
 * per-row XML content. Subclasses refine this by overriding getSpecificAttributes, genContent,
 * ignore, isEmptyElement, getEncoding and useCDATASection.
 */
public  class JDBCType {

   public static String lineSep = System.getProperty("line.separator");

   protected String localTypeName, columnName, recordTag;
   protected int    fieldNumber;
   protected String fieldName;
   protected ResultSet rs;
   protected ResultSetMetaData rsMeta;
   protected JDBCXMLProperties map; 
   protected DatabaseMetaData dbMeta;
   protected int jdbcType;
   NumberFormat nf = NumberFormat.getCurrencyInstance();

   protected boolean nullable = false;

   public static JDBCType NewJDBCType (DatabaseMetaData dbMeta,
                                       ResultSetMetaData rsMeta,
                                       ResultSet rs, 
                                       int fieldNumber,
                                       JDBCXMLProperties map,
                                       String recordTag) throws DB2XMLException {
      try {
         // Chooses the wrapper class from the driver's reported SQL type. Any type not listed here
         // gets this base class, which reads the value as a string.
         switch (rsMeta.getColumnType(fieldNumber) ) {
            case Types.BIT:      return
                  new JDBCBitType(dbMeta,rsMeta,rs,fieldNumber, map,recordTag);
            case Types.TINYINT:  return
                  new JDBCTinyIntType(dbMeta,rsMeta,rs,fieldNumber,map,recordTag);
            case Types.BIGINT:
            case Types.SMALLINT:
            case Types.INTEGER:  return
                  // All integer types are treated alike in JDBCIntType
                  new JDBCIntType(dbMeta,rsMeta,rs,fieldNumber,map, recordTag);
            case Types.LONGVARBINARY:
                  return new
                  JDBCLongBinaryType(dbMeta,rsMeta,rs,fieldNumber,map, recordTag);
            case Types.VARBINARY:
            case Types.BINARY:  return new
                  JDBCBinaryType (dbMeta,rsMeta,rs,fieldNumber, map,recordTag);
            case Types.LONGVARCHAR: return new
                  JDBCLongVarCharType (dbMeta,rsMeta,rs,fieldNumber,map,
                     recordTag);
            case Types.CHAR:    
            case Types.VARCHAR: return new
                  JDBCCharType (dbMeta,rsMeta,rs,fieldNumber,map, recordTag);
            case Types.NUMERIC:    
            case Types.DECIMAL:    
            case Types.REAL:
            case Types.FLOAT:    
            case Types.DOUBLE:
                  return
                  new JDBCNumType(dbMeta,rsMeta,rs,fieldNumber, map, recordTag);
            case Types.DATE:    return
                  new JDBCDateType(dbMeta,rsMeta,rs,fieldNumber, map, recordTag);
            case Types.TIME:    return
                  new JDBCTimeType(dbMeta,rsMeta,rs,fieldNumber, map, recordTag);
            case Types.TIMESTAMP:return
                  new JDBCTimestampType(dbMeta,rsMeta,rs,fieldNumber,map,
                                        recordTag);

            case Types.BLOB:
                  return
                  new JDBCBLOBType(dbMeta,rsMeta,rs,fieldNumber, map,recordTag);

            case Types.CLOB:
                  return
                  new JDBCCLOBType(dbMeta,rsMeta,rs,fieldNumber, map,recordTag);
            default:   // We don't do any other conversions, so convert to string
               return new JDBCType(dbMeta,rsMeta,rs,fieldNumber,map, recordTag);
         }
      } catch (SQLException e) {
         throw new DB2XMLException (e);
      }
   }

   // general column access methods


   public String getColumnName(){
      return columnName;
   }

   /**
    * Returns the localTypeName from ResultSetMetaData.
    * The value is looked up on first use and then cached.
    */
   public String getLocalTypeName() throws DB2XMLException {
      try {
         // A null result from the driver is not cached, so the driver is asked again on the next
         // call.
         if (localTypeName == null) 
            localTypeName = rsMeta.getColumnTypeName(fieldNumber);
         return localTypeName;
      } catch (SQLException e) {
         // Error code 14 marks driver metadata that the driver does not support.
         throw new DB2XMLException(
            "Your driver does not support the method getColumnTypeName. " +
            "Please deselect option type attribute in alle fields!",
            14);
      }
   }

   public int getJdbcType() {
      return jdbcType;
   }

   // DTD - generating methods

   /**
    * Generates a DTD element definition.
    * This method is called from Query.genFieldDTD.
    */
   public String genDTDElement(){
      return "  <!ELEMENT "+columnName+" (#PCDATA)>" + lineSep;  // needs to be #PCDATA for leaf elements!
   }

   /**
    * Returns an array of attributes that gives a list of relevant attributes 
    * for this column type and the current configuration.
    */
   protected XMLAttribute[] relevantAttributes() {
      // General attributes come first and type-specific ones follow. This order is the order of
      // the ATTLIST lines.
      int i, l1 = XMLAttribute.GENATT.length;
      int[] special = getSpecificAttributes();
      int l2 = special.length;
      XMLAttribute[] retVal = new XMLAttribute[l1 + l2];
      for (i = 0; i<l1; i++) 
         retVal[i] = XMLAttribute.getAtt(XMLAttribute.GENATT[i]);
      for (i = 0; i<l2; i++)
         retVal[l1+i] = XMLAttribute.getAtt(special[i]);
      return retVal;
   }

   /**
    * Returns a list of constants that determines the specific 
    * attributes for a column type.
    * See the attribute constants in XMLAttribute.
    * May be overridden, for the base class, an empty array is returned.
    */
   protected int[] getSpecificAttributes() {
      return new int[]{};
   }

   /**
    * Generates a DTD attribute list for a column.
    * This method is called from Query.genFieldDTD.
    */
   public String genDTDAttList() throws DB2XMLException {
      boolean extern = map.propertyHasValue("genDTD", "extern");
      String s = genAttDefs(extern);
      if (s.length()>0)
         return "    <!ATTLIST "+columnName + lineSep + s +
            "  >" + lineSep;
      else
         return "";
   }

   /**
    * Generates an attribute list 
    * for the DTD or the Schema representation of the 
    * database table (internal part).
    */
   String genAttDefs(boolean extern) throws DB2XMLException {
      XMLAttribute[] atts = relevantAttributes();
      StringBuffer b = new StringBuffer();
      for (int i = 0; i < atts.length; i++) {
         if (!isDeclared(atts[i]))
            continue;
         b.append("            "+atts[i].getXMLName());
         // An external DTD uses the attribute's entity reference and an internal one uses its
         // literal range. If the chosen one is null, the attribute falls back to CDATA.
         String range = (extern) ? atts[i].getEntity()
                                 : atts[i].getRange();
         if (range != null)
            b.append(" "+range);
         else
            b.append(" CDATA");
         // Fixed attributes carry this column's value in the DTD, so each column gets its own
         // ATTLIST.
         if (atts[i].isFixed()) {
            b.append(" #FIXED \"");
            b.append(genAttValue(atts[i])+"\"");
         }
         else
            b.append(" #IMPLIED");

         b.append(lineSep);

      }
      return b.toString();
   }

   /**
    * True when the DTD declares this attribute; the start tags carry no other.
    */
   private boolean isDeclared(XMLAttribute a) {
      // Attributes switched off in the properties are dropped before any of the kind checks
      // below.
      if (!map.useAttribute(a.getPropertyName()))
         return false;
      // kind 11: null flag definition
      if (map.getBooleanProperty("el.suppressNull") &&
          a.getKind() == 11)
         return false;
      // kind 12: data attribute, only for external binary fields
      if (!"extern".equals(map.getProperty("el.binfields"))
          && a.getKind() == 12)
         return false;
      // kind 9: encoding, not for external binary fields
      return !("extern".equals(map.getProperty("el.binfields"))
               && a.getKind() == 9);
   }

   // XML data generating methods

   public boolean genElement(StringBuffer out, int rowNum) 
                             throws DB2XMLException {
      // An ignored column writes nothing and reports itself as omitted.
      if(ignore())
       return true;
      StringBuffer content = new StringBuffer(256);
      // The content is built before the start tag, because the start tag needs to know whether the
      // value is NULL.
      boolean isNull = genContent(content,rowNum);
      out.append(genElementStartTag(
            (isNull && !map.getBooleanProperty("el.suppressNull")),
            rowNum ));
      // An empty element already closed its start tag with "/>", so it gets no content and no end
      // tag.
      if (!isEmptyElement()) {
         if (!isNull) {
            if (!useCDATASection()) {
               // The char types have checked their text for markup already; any other value is
               // plain text and is escaped.
               out.append((this instanceof JDBCCharType) ? content.toString()
                          : Encode.encodeString(content.toString()));
            } else {
               out.append("<![CDATA[");
               out.append(content);
               out.append("]]>");
            }
         }
         out.append(genElementEndTag());
      }
      // On true, Query.generateData discards this buffer. It passes a fresh buffer for each
      // column, so a start tag written here for a suppressed NULL never reaches the output.
      return isNull && 
        map.getBooleanProperty("el.suppressNull");  // true if the element
                                                   //  is to be omitted
   }

   public boolean genElement (Document parent, Element father, 
                              int rowNum) throws DB2XMLException {
      if (ignore())
         return true;
      StringBuffer content = new StringBuffer(256);
      boolean isNull = genContent(content, rowNum);
      // A suppressed NULL creates no element at all. Apart from that case and ignore(), this
      // method always returns false.
      if (isNull && map.getBooleanProperty("el.suppressNull"))
         return true;
      Element e = parent.createElement(columnName);
      father.appendChild(e);
      if (!isNull) {
         if (!useCDATASection())
            e.appendChild(parent.createTextNode(content.toString()));
         else
            e.appendChild(parent.createCDATASection(content.toString()));
      }
      if (isNull && !map.getBooleanProperty("el.suppressNull"))
         e.setAttribute("ISNULL", "true");
      // The same fixed attribute values as the text path's start tag, set on the DOM element.
      if (map.getBooleanProperty("at.useFixed")) {
         Hashtable fixed = genFixedAttValues();
         Enumeration keys = fixed.keys();
         while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            e.setAttribute(key, (String)fixed.get(key));
         }
      }
      return false;
   }

   /**
    * generates the start tag of an element
    */
   String genElementStartTag
         (boolean doNullFlag, int rowNum) throws DB2XMLException {  
      StringBuffer b = new StringBuffer();
     b.append("   <"+columnName); // indent in record tag
      if (doNullFlag)
         b.append(" ISNULL=\"true\"");

      genFixedAtts(b);
      if (isEmptyElement())
         b.append(" />");
      else
         b.append(">");
      return b.toString();
   }

   /**
    * With at.useFixed, appends the fixed attributes to a start tag as name="value" pairs.
    */
   void genFixedAtts(StringBuffer b) throws DB2XMLException {
      // Attribute order follows the Hashtable key enumeration, not declaration order. Values are
      // appended as they come from genAttValue.
      if (map.getBooleanProperty("at.useFixed")) {
         Hashtable fixed = genFixedAttValues();
         Enumeration keys = fixed.keys();
         while (keys.hasMoreElements()) {
            b.append(' ');
            String key = (String)keys.nextElement();
            b.append(key);
            b.append("=\"");
            b.append((String)fixed.get(key));
            b.append('"');
         }
      }      
   }

   public Hashtable genFixedAttValues() throws DB2XMLException {
      Hashtable retVal = new Hashtable(8);
      XMLAttribute[] atts = relevantAttributes();
      for (int i = 0; i<atts.length; i++) {
         // Only attributes that are both declared and fixed get a value. Their keys are the XML
         // attribute names.
         if (isDeclared(atts[i]) && atts[i].isFixed())
            retVal.put(atts[i].getXMLName(), genAttValue(atts[i]));
      }
      return retVal;
   }

   private String genAttValue(XMLAttribute a) throws DB2XMLException {
      
   try {
      // Kinds 4 and 8 both yield the precision. Kinds 11 and 12 have no value, and neither does
      // any kind not listed here.
      switch (a.getKind()) {
      case 13: return fieldName;           // field name
      case 0 : return getLocalTypeName();  // type
      case 4 :                             // precision
         return ""+ rsMeta.getPrecision(fieldNumber);
      case 8 : 
         return ""+ rsMeta.getPrecision(fieldNumber);
      case 7 :                             // scale
         return
            ""+ rsMeta.getScale(fieldNumber);
      case 1 :                             // nullable
         // columnNullableUnknown and any other driver value map to "unknown".
         switch (rsMeta.isNullable(fieldNumber)) {
            case ResultSetMetaData.columnNoNulls: return "false";
            case ResultSetMetaData.columnNullable: return "true";
            default: return "unknown";
         }
      case 2 :                             // updatable
         // A read-only report takes precedence over any writable flag.
         if (rsMeta.isReadOnly(fieldNumber))     return "R";
         if (rsMeta.isWritable(fieldNumber) || 
             rsMeta.isDefinitelyWritable(fieldNumber)) return "RW";
         return "UNKOWN";
      case 9 : return getEncoding();       // encoding
      case 12: return null;
      case 11: return null;
      case 5 : return ""+                  // auto increment
         rsMeta.isAutoIncrement(fieldNumber);
      case 6 : return ""+                  // currency
         rsMeta.isCurrency(fieldNumber);
      case 3 : return ""+                  // case sensitive
         rsMeta.isCaseSensitive(fieldNumber);
      case 10: return ""+                  // signed
         rsMeta.isSigned(fieldNumber);
      }
   } catch (SQLException e) {throw new DB2XMLException(e);}

      return null; // default: No att value defined
   }

   /**
    * Default method for adding element content to the data portion of 
    *   XML Data. Returns true if the field value was NULL.
    */
   boolean genContent(StringBuffer b, int rowNum) throws DB2XMLException {
      try {
         // For SQL NULL, getString returns null and StringBuffer.append writes the text "null".
         // Callers skip the content because wasNull then reports true.
         b.append(rs.getString(fieldNumber));
         return rs.wasNull();
      } catch (SQLException e){
         try {
            // Error 17, which names the column's type, is raised only for types outside the JDBC 1
            // set. Failures on JDBC 1 types keep the driver's original exception.
            if (!isJDBC1Type(rsMeta.getColumnType(fieldNumber))) {
               throw new DB2XMLException(
                  DB2XMLException.getDefaultMessage (17) +
                     rsMeta.getColumnTypeName(fieldNumber), 
                     17);
            } else throw new DB2XMLException(e);
         } catch (SQLException e2) {
            throw new DB2XMLException(e2);
         }
      }
   }

   private String genElementEndTag(){
      return "</"+columnName+'>';

   }
   public boolean isNullable() {
      return nullable;
   }

   /**
    * @return true when column should be ignored
    */
   public boolean ignore() {   
      return false;
   }

   /**
    * Returns true if the field is generated as an empty XML element
    */
   public boolean isEmptyElement() {
      return false;   
   }

   /**
    * Returns encoding information (for binary data)
    */
   public String getEncoding() {
      return null;   
   }


   /**
    * Returns true if field content should be generated as
    *   CDATASection
    */
   public boolean useCDATASection() {
      return false;   
   }

   // use only JDBC 1.0 data types
   protected boolean isJDBC1Type (int sqlType) {
      // BLOB, CLOB and all other later JDBC types return false here.
      switch (sqlType) {
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
      case Types.BINARY:  
      case Types.LONGVARCHAR: 
      case Types.CHAR:    
      case Types.VARCHAR: 
      case Types.NUMERIC:    
      case Types.DECIMAL:    
      case Types.BIGINT:    
      case Types.REAL:
      case Types.FLOAT:    
      case Types.DOUBLE:
      case  Types.TINYINT:
      case Types.BIT:      
      case Types.SMALLINT:
      case Types.TIMESTAMP:
      case Types.TIME:
      case Types.DATE:
      case Types.INTEGER:
         return true; 
      default:   
         return false;
      }
   }

   JDBCType (DatabaseMetaData dbMeta, ResultSetMetaData rsMeta,
                ResultSet rs, int fieldNumber, JDBCXMLProperties map, 
                String recordTag) throws DB2XMLException {
      this.fieldNumber = fieldNumber;
      this.rs = rs;
      this.rsMeta = rsMeta;
      this.dbMeta = dbMeta;
      this.map = map;
      this.recordTag = recordTag;
         
      try {
         // Prefers the label, so a column alias from the query becomes the element name. Example:
         // for column 3 with no label or name, the element name is "Field3".
         columnName = rsMeta.getColumnLabel(this.fieldNumber);
         // column label is not always supported
         // then column name is used instead
         if (columnName == null)
            columnName = rsMeta.getColumnName(this.fieldNumber);
         // if the column names can not be retrieved anyhow,
         // we generate one
         if (columnName == null)
            columnName = "Field"+this.fieldNumber;
         // fieldName keeps the unqualified name, which is what attribute kind 13 reports, even
         // when columnName gets the record prefix below.
         fieldName = columnName;
                           
         if (map.getBooleanProperty("hierarchicalnames")) {
            // Generate hierarchical element names of form
            //  record[.nameSeparator]<fieldname>
            // where nameSeparator defaults to "."
            String nameSeparator = map.getProperty("nameSeparator");
            if (nameSeparator == null || nameSeparator.length() == 0)
               nameSeparator = ".";
            // Example: record tag "record0" with no separator set gives "record0.PRICE".
            columnName = recordTag + nameSeparator + columnName;
         }
         localTypeName = null; // resolved lazily by getLocalTypeName
         jdbcType = rsMeta.getColumnType(this.fieldNumber);
         // Only a definite columnNullable counts. columnNullableUnknown leaves nullable false, so
         // the DTD then declares the element as required.
         this.nullable = (rsMeta.isNullable(this.fieldNumber)
            == ResultSetMetaData.columnNullable);
         
      } catch (SQLException e) {
         throw new DB2XMLException(e);
      } 
   }
}
