package db2xml.jdbc;

import db2xml.util.DB2XMLException;
import db2xml.util.Encode;
import db2xml.util.JDBCXMLProperties;
import db2xml.xml.XMLAttribute;
import db2xml.xml.XMLDocument;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Runs one SELECT and writes its rows as XML text or DOM nodes, with a DTD describing the table,
 * record and field elements.
 */
public class Query {

   public static String lineSep = System.getProperty("line.separator");
   /**
    * These counters are shared by every Query in the JVM. They number generated table and record
    * names until reset() is called.
    */
   private static int tableNumber = 0, recordNumber = 0;

   private JDBCXMLProperties map;
   private Database db;
   private String query;
   private DatabaseMetaData dbMeta;
   private Statement stmt;
   private ResultSetMetaData rsMeta;
   private ResultSet resultSet;
   private int numberOfColumns;
   private String tableTag, recordTag;
   private boolean orgTable = false;
   private String  orgTableName;
   private JDBCType[] columnTypes;
   private String[] fieldTags;

      /**
      * Initialize the numbering of tables and records
      * This method has to be called before each set of
      * queries
      */
   public static void reset(){
      tableNumber = 0;
      recordNumber = 0;
   }

   ResultSet execute() throws DB2XMLException {
      try {
         // The statement runs only once per Query. Later calls return the same ResultSet, even
         // after it has been closed.
         if (resultSet == null) {
            // The check only looks at the first word after trimming, ignoring case. Anything not
            // starting with "select" is rejected with code 5.
            if (!query.trim().toLowerCase().startsWith("select")) {
               throw new DB2XMLException(
                  "Only select statements are allowed!",
                  5);
            }
            try {
               resultSet = stmt.executeQuery(query);
            } catch (SQLException e) {
               // Only in "complete" document mode is the driver error replaced by the permission
               // hint. Otherwise it is rethrown and wrapped below.
               if (map.propertyHasValue("document", "complete"))
                  throw new DB2XMLException(
                     "The query:         "+query + "\n" +
                     "could not be executed! Probably " +
                     "you have no permission to access " +
                       "this \n" +
                     "table or you are not connected " +
                      "to this catalog. Change schema or " +
                     "catalog selection!",
                     14);
               else 
                  throw e;
            }
            rsMeta = resultSet.getMetaData();
            numberOfColumns = rsMeta.getColumnCount();
            columnTypes = new JDBCType[numberOfColumns];
            /* collect the local type names of the columns */
            XMLAttribute typeAtt = XMLAttribute.getAtt(0);
            // JDBC column numbers start at 1. columnTypes is 0-based, so column i sits at i-1.
            for (int i = 1; i <= numberOfColumns; i++) {
               columnTypes[i-1] = JDBCType.NewJDBCType
                  (dbMeta,rsMeta,resultSet,i, map, recordTag);
               // Type names are gathered in the attribute shared by all queries, which supplies
               // the values for the type attribute.
               if (map.getBooleanProperty("at.type"))
                  typeAtt.addType(columnTypes[i-1].getLocalTypeName()); 
            }
            // This must run after columnTypes is filled, because the tags come from those objects.
            fieldTags = getFieldTags();
         }
         return resultSet;
      } catch (SQLException e) {
         throw new DB2XMLException(e);
      }
   }

  /************************************************************
   *
   * public methods
   *
   ************************************************************/

   public ResultSetMetaData getResultSetMetaData() throws 
      DB2XMLException, SQLException {
         if (rsMeta == null) rsMeta = execute().getMetaData();
         return rsMeta;
   }

   public void generateDOM(Document parent, Element father, 
          JDBCXMLProperties map) throws DB2XMLException, SQLException {
      this.map=map;
      execute();
      generateData(parent, father);
      resultSet.close();
   }

   /* Fills the given XMLDocument with the generated data. */
   public void generateXML(JDBCXMLProperties map, XMLDocument doc)
      throws DB2XMLException, SQLException
   {
      this.map=map;

      /* clear the collected types unless the DTD is external */
      boolean extern = map.propertyHasValue("genDTD", "extern");
      if(!extern)
         XMLAttribute.getAtt(0).clearTypes();
      execute();
      
      if(map.genDTD())
         generateDTD(doc);

      if (map.genDocument())
         generateData(doc);

      resultSet.close();
   }

  // The method getColumns may throw a SQLException
  // on some drivers.
   String getLocalName(String orgName) throws SQLException {
         // Returns the tag of the query column whose position equals the table's ORDINAL_POSITION.
         // This matches the named column only when the query selects the table's columns in table
         // order.
         ResultSet rs_columns = dbMeta.getColumns( null,null,orgTableName,
                                  orgName);
         if (rs_columns.next()) {
            int ord = rs_columns.getInt("ORDINAL_POSITION");
            rs_columns.close();
            return fieldTags[ord];
         }
         rs_columns.close();
         // Reached when the driver returns no matching column row.
         throw new SQLException("Method \"getColumns\" not supported");
   }

   /**
    * The tags of the original table's primary-key columns, separated by ", ", or null when it
    * has none.
    */
   String getPrimaryKeyTags() throws DB2XMLException {
      try {
         boolean firstPk=true;
         StringBuffer sb = new StringBuffer();
         // primary key of the original table which was used
         // to generate this query
         ResultSet rs = dbMeta.getPrimaryKeys(null,null,orgTableName);
         while (rs.next()) {
            if (firstPk) {
               String pk = getLocalName(rs.getString("COLUMN_NAME"));
               sb.append(pk);
               firstPk = false;
            } 
            else {
               String pk = getLocalName(rs.getString("COLUMN_NAME"));
               sb.append(", " + pk);
            }
         }
         rs.close();
         return (firstPk) ? null : sb.toString();
      } catch (SQLException e) {
         // A failure in getLocalName also ends up here, because it throws SQLException
         // inside this try.
         throw new DB2XMLException(
            "Your driver does not support the method getPrimaryKeys. " +
            "Please deselect option \"Primary key attributes\"!",
            14);
      }
   }

  /************************************************************
   *
   * private methods for XML data generation
   *
   ************************************************************/

   void generateData (XMLDocument doc) throws DB2XMLException {

      if (map.getBooleanProperty("at.query")
         || (orgTable && map.getBooleanProperty("pkeys"))) {
         // The tag can contain several sections, if both, "at.query" and
         // "pkeys" is selected!
         if (map.getBooleanProperty("at.query")) {
            // The query text is encoded because it is placed inside a double-quoted attribute in
            // the text output.
            doc.addToData(" <"+tableTag+" QUERY=\""+
                  Encode.encodeString(query)+"\"");
         }
         else {
            doc.addToData(" <"+tableTag+" ");
         }
        if (orgTable && map.getBooleanProperty("pkeys")) {
            String pks = getPrimaryKeyTags();
            if (pks != null) // key found
               doc.addToData(" PKEY=\"" + pks + "\"");
         }
         doc.addToData(">");
      }
      else { // no table attributes
               doc.addToData(" <"+tableTag+">");
      }

      try {        
         int rowNum = 0;
         // rowNum counts from 1 and is passed to each column.
         while (resultSet.next()){
            rowNum++;
            doc.addToData("  <"+recordTag+'>');
            for (int j=1; j<=numberOfColumns; j++) {
               StringBuffer currentElement =  new StringBuffer();
               // Each column writes into its own buffer, so an omitted element leaves nothing
               // behind.
               if (!columnTypes[j-1].genElement(currentElement, rowNum)) 
                  // genElement returns true if the element
                  // is to be omitted
                  doc.addToData (currentElement.toString());
            }
            doc.addToData("  </"+recordTag+'>');
         }
         doc.addToData(" </"+tableTag+'>');
      } catch (SQLException e) {
         throw new DB2XMLException(e);
      }
   }

   void generateData (org.w3c.dom.Document doc, Element parent) throws DB2XMLException {


      Element tag = doc.createElement(tableTag);
      parent.appendChild(tag);
      if (map.getBooleanProperty("at.query"))
         tag.setAttribute("QUERY",query);
      if (orgTable && map.getBooleanProperty("pkeys")) {
            String pks = getPrimaryKeyTags();
            // PKEY is set only when at least one key column was found.
            if (pks != null) // key found
               tag.setAttribute("PKEY", pks);
         }

      try {
         int rowNum = 0;

         while (resultSet.next()){
            rowNum++;
            Element row = doc.createElement(recordTag);
            tag.appendChild(row);
            for (int j=1; j<=numberOfColumns; j++) {
                 columnTypes[j-1].genElement(doc, row, rowNum);
            }
         }
      } catch (SQLException e) {
         throw new DB2XMLException(e);
      }
   }

/*
   DTD = <!DOCTYPE root-element [DTD declaration]>
   root-element = <table>
   DTD declaration = <!ELEMENT table (record)*>
                              +
                     <!ELEMENT record (field1, field2, field3)>
                              +
   Associated generated column information for fields
                     <!ELEMENT field1 (data)>
                            <!ATTLIST field1 ...>

*/

   /**
    * Generate the DTD header and footer of the DTD 
    */
   void generateDTD(XMLDocument doc) throws DB2XMLException {
      doc.addToDTD ("  <!ELEMENT "+tableTag+ " ("+recordTag+")*>");
  
      if (map.getBooleanProperty("at.query")
         || (orgTable && map.getBooleanProperty("pkeys"))) {
            // The tag can contain several sections, if both, "at.query" and
            // "pkeys" is selected!
            doc.addToDTD ("    <!ATTLIST "+tableTag);
            if (map.getBooleanProperty("at.query")) {
               // QUERY is #REQUIRED because generateData always writes it when "at.query" is set.
               doc.addToDTD ("             QUERY CDATA #REQUIRED");
            }
            if (orgTable && map.getBooleanProperty("pkeys")) {
               doc.addToDTD ("             PKEY CDATA #IMPLIED");
            }
            doc.addToDTD("    >");
      }
            
      doc.addToDTD (genRecordDTD());

      doc.addToDTD (genFieldDTD());
   }

   /**
    * Generates the element definition of the record
    * with the list of its fields
    */
   String genRecordDTD(){
      StringBuffer b = new StringBuffer();
      boolean first = true;
      boolean suppressNull = map.getBooleanProperty("el.suppressNull");
      // Only the first kept column's name goes without a comma. Example: nullable A and non-null B
      // with null suppression give "(A?, B)".
      b.append("  <!ELEMENT "+recordTag+ " (");
      for (int j=1; j<=numberOfColumns; j++){
         if (!columnTypes[j-1].ignore()){
            if (first) {
               first = false;
               b.append(fieldTags[j]);
            } else {
               b.append(", "+fieldTags[j]);
            }
            // A suppressed NULL produces no element, so nullable fields must be optional.
            if (suppressNull && columnTypes[j-1].isNullable())
               b.append("?");
         }
      }
      b.append(")>");
      return b.toString();
   }

   /** 
   * Generates the definitions of the fields (columns) 
   * in the DTD (for each field)
   */
   String genFieldDTD() throws DB2XMLException {
      StringBuffer b = new StringBuffer();
      for (int j=1; j<=numberOfColumns; j++) {
         if (!columnTypes[j-1].ignore()) {
            b.append (columnTypes[j-1].genDTDElement());
            b.append (columnTypes[j-1].genDTDAttList());
         }
      }
      return b.toString();
   }

   String[] getFieldTags() throws SQLException {
      // This is 1-based like JDBC columns, and index 0 stays unused. Example: 3 columns give an
      // array of length 4.
      String[] retVal = new String[numberOfColumns + 1];
      for (int j=1; j<=numberOfColumns; j++)     
         retVal[j]= columnTypes[j-1].getColumnName();
      return retVal;
   }

   public String getTableTag(){
      return tableTag;
   }

 public void setJDBCXMLProperties (JDBCXMLProperties map) {
    this.map = map;
 }

   /** Constructs a query whose table and record tags are derived
    *  from the given original table name.
    */
   public Query (String query, Database db, JDBCXMLProperties map, 
                               String orgTableName){
      this.query = query;
      this.db = db;
      this.map = map;
      // This constructor always marks the query as based on an original table. The six-argument
      // constructor overrides that flag.
      orgTable = true;
      this.orgTableName = orgTableName;
      // With a null name both tags stay null. The five-argument constructor assigns them
      // afterwards.
      if (orgTableName != null) {
         StringBuffer tmp = new StringBuffer();
         for (int i=0; i<orgTableName.length(); i++) {
            char ch = orgTableName.charAt(i);
            // Spaces are not allowed in XML names. Example: "Order Items" gives table tag
            // "Order_Items" and, by default, record tag "Order_Items_rec".
            if (ch == ' ') tmp.append('_');
            else tmp.append(ch);
         }
         tableTag = tmp.toString();
         String recordExt= map.getProperty("recordExtension");
         if (recordExt == null || recordExt.length()==0)
            recordExt = "_rec";
         recordTag = tableTag + recordExt;
      }
      this.dbMeta=db.getDbMeta();
      stmt = db.getStatement();
   }
 
   /** Constructs a query with given tablename and 
   *  original table information */
   public Query (String query, Database db, JDBCXMLProperties map, 
               String table,boolean orgTable,String orgTableName){
      this(query,db,map,table);
      this.orgTable = orgTable;
      this.orgTableName = orgTableName;
   }

   /** 
   * Constructs a query with the next free tablename.
   */
   public Query (String query, Database db, JDBCXMLProperties map, 
            boolean orgTable,String orgTableName){
      // Passes a null table name so that the generated tags below are the only ones set.
      this(query,db,map,null,orgTable,orgTableName);
      String rName = map.getProperty("elname.record");
      if (rName!=null && rName.length()>0) {
         // Example: with no names configured and tableNumber 0, this gives record "record0" and
         // table "record0s0".
         recordTag = rName+tableNumber;
      } else {
         recordTag = "record"+tableNumber;
      }
      String tName = map.getProperty("elname.table");
      if (tName!=null && tName.length()>0) {
         tableTag=tName+tableNumber;
      } else {
         tableTag = recordTag + "s" + tableNumber;
      }
      // Advancing the shared counter keeps the next query's generated names distinct.
      tableNumber++;
      recordNumber++;
   }
}
