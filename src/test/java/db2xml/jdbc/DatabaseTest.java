/*
 * Checks that Database lists tables according to the schema settings and hands the parameters
 * setting to the driver, using TestDatabase's memory database.
 */
package db2xml.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import db2xml.TestDatabase;
import db2xml.util.DB2XMLException;

import java.sql.Statement;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class DatabaseTest {

   @Test
   void tablesAreChosenBySchema() throws Exception {
      TestDatabase test = new TestDatabase();
      Statement st = test.connection.createStatement();
      st.execute("CREATE SCHEMA S2");
      st.execute("CREATE TABLE S2.OTHER (X INTEGER)");
      Database db = new Database(test.map);
      Vector all = db.getTables();
      assertTrue(all.contains("ITEMS") && all.contains("OTHER"), all.toString());
      // The same Database is reused, so the settings are read again on each getTables call;
      // pattern keeps schema S2 only, and without is expected to list nothing.
      test.map.setProperty("tablesFromSchema", "pattern");
      test.map.setProperty("schemaPattern", "S2");
      assertEquals("[OTHER]", db.getTables().toString());
      test.map.setProperty("tablesFromSchema", "without");
      assertEquals("[]", db.getTables().toString());
      db.close();
   }

   @Test
   void parametersReachTheDriver() throws Exception {
      TestDatabase test = new TestDatabase();
      test.map.setProperty("dbURL", "jdbc:hsqldb:mem:absent");
      // ifexists=true makes HSQLDB refuse a database that is not there, so connecting must fail;
      // with empty parameters the same URL simply creates it.
      test.map.setProperty("parameters", "shutdown=false; ifexists=true");
      assertThrows(DB2XMLException.class, () -> new Database(test.map));
      test.map.setProperty("parameters", "");
      new Database(test.map).close();
   }
}
