package db2xml.jdbc;

import db2xml.util.DB2XMLException;
import db2xml.util.JDBCXMLProperties;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The connection of one export, made from the settings driverClass, dbURL, user, password and
 * parameters (extra connection properties, name=value pairs separated by ';').
 */
public class Database {

   private JDBCXMLProperties map;
   private Connection con;
   private DatabaseMetaData dbMeta;

   public Database(JDBCXMLProperties map) throws DB2XMLException {
      this.map = map;
      String driver = map.getProperty("driverClass");
      try {
         // Loading the class lets the driver register itself with DriverManager.
         Class.forName(driver);
      } catch (ClassNotFoundException e) {
         throw new DB2XMLException("The driver class " + driver + " is not on the class path!",
                                   14);
      }
      Properties info = new Properties();
      // Only keys that are set go to the driver. A missing user or password is not sent as an
      // empty value.
      if (map.getProperty("user") != null)
         info.setProperty("user", map.getProperty("user"));
      if (map.getProperty("password") != null)
         info.setProperty("password", map.getProperty("password"));
      String parameters = map.getProperty("parameters");
      if (parameters != null) {
         StringTokenizer st = new StringTokenizer(parameters, ";");
         while (st.hasMoreTokens()) {
            String pair = st.nextToken();
            int eq = pair.indexOf('=');
            // A pair without '=' or with '=' first is skipped. The value keeps any later '=':
            // "a=1;b;=2;k=x=y" gives a=1 and k=x=y.
            if (eq > 0)
               info.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
         }
      }
      try {
         con = DriverManager.getConnection(map.getProperty("dbURL"), info);
         dbMeta = con.getMetaData();
      } catch (SQLException e) {
         // Keeps the vendor code as the exception code.
         throw new DB2XMLException(e);
      }
   }

   public DatabaseMetaData getDbMeta() {
      return dbMeta;
   }

   /**
    * A new statement on each call. Query's constructors declare no exception, so a failure
    * here is passed on unchecked.
    */
   public Statement getStatement() {
      try {
         return con.createStatement();
      } catch (SQLException e) {
         throw new IllegalStateException(e.getMessage());
      }
   }

   /**
    * The names of the tables of a complete export. For schema and catalog, "independent" gives
    * every one, "without" the tables without one and "pattern" those that match the pattern.
    */
   public Vector getTables() throws SQLException {
      Vector names = new Vector();
      // Table name pattern "%" matches every name. Type "TABLE" leaves views and system tables
      // out.
      ResultSet rs = dbMeta.getTables(selection("tablesFromCatalog", "catalogPattern"),
                                      selection("tablesFromSchema", "schemaPattern"),
                                      "%", new String[] {"TABLE"});
      while (rs.next())
         names.addElement(rs.getString("TABLE_NAME"));
      rs.close();
      return names;
   }

   private String selection(String key, String patternKey) {
      // In JDBC, "" selects objects without a catalog or schema, and null means no filter.
      if (map.propertyHasValue(key, "without"))
         return "";
      if (map.propertyHasValue(key, "pattern"))
         return map.getProperty(patternKey);
      return null;
   }

   public void close() throws SQLException {
      con.close();
   }
}
