/*
 * Builds a new HSQLDB memory database for each instance and fills one table with two rows: one
 * with a value in every column and one that is null in all but ID and V. It also prepares a
 * settings map and a temporary working folder for the tests. The static counter gives each
 * instance its own URL, so tests never share tables. read and validate then inspect files written
 * into that folder, and validate collects parser errors before failing with the file's text.
 */
package db2xml;

import db2xml.util.JDBCXMLProperties;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Test helper: an in-memory HSQLDB database with a table of every column type the export
 * converts, a settings map pointing at it, and a validating parser.
 */
public class TestDatabase {

   /**
    * Raised by one for each instance, so the first database is test0, the next test1, and so on.
    */
   private static int count = 0;

   public final String url = "jdbc:hsqldb:mem:test" + (count++);
   public final Connection connection;
   public final JDBCXMLProperties map = new JDBCXMLProperties();
   public final File dir;

   public TestDatabase() throws Exception {
      // SA with an empty password is HSQLDB's default user, and a mem: URL creates the database on
      // first connect.
      connection = DriverManager.getConnection(url, "SA", "");
      Statement st = connection.createStatement();
      st.execute("CREATE TABLE ITEMS (ID INTEGER PRIMARY KEY, C CHAR(5), V VARCHAR(20), "
                 + "N NUMERIC(8,2), D DATE, T TIME, TS TIMESTAMP, B BIT(1), TI TINYINT, "
                 + "BI BINARY(4), VB VARBINARY(8), BL BLOB, CL CLOB)");
      st.execute("INSERT INTO ITEMS VALUES (1, 'ab', 'first', 12.5, DATE '2024-01-31', "
                 + "TIME '10:20:30', TIMESTAMP '2024-01-31 10:20:30', B'1', 7, "
                 + "X'01020304', X'0A0B', X'CAFE', 'long text')");
      // Row 2 sets only ID and V, leaving every other column null; the null tests rely on this
      // row.
      st.execute("INSERT INTO ITEMS (ID, V) VALUES (2, 'second')");
      st.close();
      map.setProperty("dbURL", url);
      dir = Files.createTempDirectory("db2xml").toFile();
      // The stored working folder ends with a separator.
      map.setProperty("workingDir", dir.getPath() + File.separator);
   }

   public String read(String name) throws Exception {
      // The file is read from the working folder as UTF-8.
      return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
   }

   /** parses a file of the working folder, validating against its DTD; fails on any error */
   public Document validate(String name) throws Exception {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      // Validating mode checks the document against the DTD named in its DOCTYPE.
      f.setValidating(true);
      DocumentBuilder b = f.newDocumentBuilder();
      final List<String> errors = new ArrayList<String>();
      b.setErrorHandler(new ErrorHandler() {
         // Warnings are ignored, while errors and fatal errors are only collected so that one
         // assertion can list them all.
         public void warning(SAXParseException e) { }
         public void error(SAXParseException e) { errors.add(e.getMessage()); }
         public void fatalError(SAXParseException e) { errors.add(e.getMessage()); }
      });
      Document doc = b.parse(new File(dir, name));
      // The message carries the file's whole text, so a failure shows what was written.
      if (!errors.isEmpty())
         throw new AssertionError("not valid: " + errors + "\n" + read(name));
      return doc;
   }
}
