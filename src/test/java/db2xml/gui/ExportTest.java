/*
 * Calls DB2XML.transform straight from settings against a TestDatabase and checks the XML, DTD and
 * side files it writes, mostly by parsing them with DTD validation. Each test starts from a new
 * database whose map asks for a complete export with binary fields encoded inline, then overrides
 * single settings. The assertions cover element names, the text of converted values, ISNULL marks,
 * attributes turned on by switches, generated DTD text, the refusal of statements other than
 * select, and where output goes.
 */
package db2xml.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import db2xml.TestDatabase;
import db2xml.util.DB2XMLException;
import db2xml.util.JDBCXMLProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The export that the window's Transform runs, against an HSQLDB table of every converted type.
 */
class ExportTest {

   /**
    * Map keys of the attribute switches; switchAll sets them together, so one test can check that
    * every optional attribute at once still fits the DTD.
    */
   private static final String[] SWITCHES = {"at.query", "pkeys", "at.useFixed", "at.type",
      "at.nullable", "at.updatable", "at.caseSensitive", "at.length", "at.autoIncrement",
      "at.currency", "at.scale", "at.precision", "at.encoding", "at.signed", "at.fieldName"};

   private TestDatabase db;
   private JDBCXMLProperties map;

   @BeforeEach
   void setUp() throws Exception {
      db = new TestDatabase();
      map = db.map;
      // Defaults for every test: with complete, tests pass a null query and still get the ITEMS
      // table, and binary columns come out as encoded text.
      map.setProperty("document", "complete");
      map.setProperty("el.binfields", "encode");
   }

   private void switchAll(boolean on) {
      for (int i = 0; i < SWITCHES.length; i++)
         map.setBooleanProperty(SWITCHES[i], on);
   }

   /**
    * Finds the field element inside the row-th ITEMS_rec record, counting from 0; a missing record
    * makes the lookup throw a NullPointerException.
    */
   private Element item(Document doc, int row, String field) {
      Element record = (Element)doc.getElementsByTagName("ITEMS_rec").item(row);
      return (Element)record.getElementsByTagName(field).item(0);
   }

   @Test
   void completeExportWithInternalDTDIsValid() throws Exception {
      DB2XML.transform(map, null, "out.xml");
      Document doc = db.validate("out.xml");
      Element root = doc.getDocumentElement();
      assertEquals("database", root.getTagName());
      // getFirstChild is followed by getNextSibling, so this expects exactly one node, such as
      // whitespace, before the ITEMS element.
      assertEquals("ITEMS", ((Element)root.getFirstChild().getNextSibling()).getTagName());
      assertEquals("first", item(doc, 0, "V").getTextContent());
      assertEquals("2024-01-31", item(doc, 0, "D").getTextContent());
      assertEquals("1", item(doc, 0, "B").getTextContent());
      assertEquals("AQIDBA==", item(doc, 0, "BI").getTextContent());
      assertEquals("yv4=", item(doc, 0, "BL").getTextContent());
      assertEquals("long text", item(doc, 0, "CL").getTextContent());
      // Row 2 sets only ID and V, so its BLOB and NUMERIC fields are null and must carry ISNULL.
      assertEquals("true", item(doc, 1, "BL").getAttribute("ISNULL"));
      assertEquals("true", item(doc, 1, "N").getAttribute("ISNULL"));
      String text = db.read("out.xml");
      // With no switches set, none of the optional attributes may appear; the leading space keeps
      // TYPE from matching inside the DOCTYPE declaration.
      assertFalse(text.contains("QUERY") || text.contains("PKEY") || text.contains(" TYPE"), text);
   }

   @Test
   void externalDTDWithEveryAttributeSwitchedOnIsValid() throws Exception {
      map.setProperty("genDTD", "extern");
      switchAll(true);
      DB2XML.transform(map, null, "out.xml");
      Document doc = db.validate("out.xml");
      // genDTD extern writes the DTD to a file named after the output, out.dtd, and points to it
      // with SYSTEM.
      assertTrue(db.read("out.xml").contains("<!DOCTYPE database SYSTEM \"out.dtd\">"));
      assertTrue(db.read("out.dtd").contains("<!ENTITY % boolean \"(true|false)\">"));
      Element table = (Element)doc.getElementsByTagName("ITEMS").item(0);
      // The whole-table export is expected to record its query as select * on the table name, and
      // ID as the primary key.
      assertEquals("select * from ITEMS", table.getAttribute("QUERY"));
      assertEquals("ID", table.getAttribute("PKEY"));
      assertEquals("INTEGER", item(doc, 0, "ID").getAttribute("TYPE"));
      // LENGTH and SCALE come from the column declarations CHAR(5) and NUMERIC(8,2).
      assertEquals("5", item(doc, 0, "C").getAttribute("LENGTH"));
      assertEquals("2", item(doc, 0, "N").getAttribute("SCALE"));
      assertEquals("base64", item(doc, 0, "BI").getAttribute("ENCODING"));
      assertEquals("V", item(doc, 0, "V").getAttribute("FIELDNAME"));
   }

   @Test
   void typeNamesWithSpacesFallBackToCDATA() throws Exception {
      map.setProperty("document", "query");
      map.setProperty("genDTD", "extern");
      map.setBooleanProperty("at.type", true);
      // Casting to timestamp with time zone gives a type name with spaces, which cannot be an
      // enumerated DTD value, so the types entity must fall back to CDATA.
      DB2XML.transform(map, "select ID, cast(TS as timestamp with time zone) as TZ from ITEMS",
                       "out.xml");
      db.validate("out.xml");
      assertTrue(db.read("out.dtd").contains("<!ENTITY % types \"CDATA\">"));
   }

   @Test
   void internalDTDEnumeratesTheTypeNamesOfTheQuery() throws Exception {
      map.setProperty("document", "query");
      map.setBooleanProperty("at.type", true);
      DB2XML.transform(map, "select ID, V from ITEMS", "out.xml");
      db.validate("out.xml");
      // With an internal DTD, TYPE is an enumeration of the query's type names, fixed to each
      // field's own type.
      assertTrue(db.read("out.xml").contains("TYPE (INTEGER|VARCHAR) #FIXED \"INTEGER\""));
   }

   @Test
   void markupCharactersOfOtherTypesAreEscaped() throws Exception {
      map.setProperty("document", "query");
      // An ARRAY column's string form contains a less-than sign and an ampersand, which must be
      // escaped for the document to parse.
      DB2XML.transform(map, "select ARRAY['a<b', 'c&d'] as A from ITEMS", "out.xml");
      Document doc = db.validate("out.xml");
      assertEquals("ARRAY['a<b','c&d']", doc.getElementsByTagName("A").item(0).getTextContent());
   }

   @Test
   void suppressedNullsLeaveNoElementAndStayValid() throws Exception {
      map.setBooleanProperty("el.suppressNull", true);
      DB2XML.transform(map, null, "out.xml");
      Document doc = db.validate("out.xml");
      // Row 2's BLOB is null, so the second record must hold no BL element, and no ISNULL mark may
      // appear anywhere.
      assertEquals(0, ((Element)doc.getElementsByTagName("ITEMS_rec").item(1))
                   .getElementsByTagName("BL").getLength());
      assertFalse(db.read("out.xml").contains("ISNULL=\"true\""));
   }

   @Test
   void typedQueriesBecomeNumberedTables() throws Exception {
      map.setProperty("document", "query");
      map.setBooleanProperty("at.query", true);
      // Two queries split by a semicolon become two tables; the first query's table is record0s0
      // with record0 records and matches only row 1, while the second yields two record1 records.
      DB2XML.transform(map, "select V from ITEMS where ID < 2; select ID, C from ITEMS",
                       "out.xml");
      Document doc = db.validate("out.xml");
      Element first = (Element)doc.getElementsByTagName("record0s0").item(0);
      assertEquals("select V from ITEMS where ID < 2", first.getAttribute("QUERY"));
      assertEquals(1, first.getElementsByTagName("record0").getLength());
      assertEquals(2, doc.getElementsByTagName("record1").getLength());
   }

   @Test
   void standardOutputIsWrittenAndLeftOpen() throws Exception {
      map.setProperty("document", "query");
      // stout sends the document to System.out with a null file name; the swapped-in buffer is
      // printed to afterwards, so the stream must stay open and its text must end with the closing
      // root tag, a line separator and the extra text.
      map.setBooleanProperty("stout", true);
      PrintStream console = System.out;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      System.setOut(new PrintStream(bytes, true));
      try {
         DB2XML.transform(map, "select V from ITEMS", null);
         System.out.print("after");
      } finally {
         System.setOut(console);
      }
      String text = bytes.toString("UTF-8");
      assertTrue(text.contains("<V>second</V>") && text.endsWith("</database>" + System.lineSeparator() + "after"), text);
      // No file named null may be created from the null file name.
      assertFalse(new File(db.dir, "null").exists());
   }

   @Test
   void onlySelectStatementsAreRun() throws Exception {
      map.setProperty("document", "query");
      // A delete statement must be refused rather than run, and the refusal is expected to carry
      // code 5.
      DB2XMLException e = assertThrows(DB2XMLException.class,
         () -> DB2XML.transform(map, "delete from ITEMS", "out.xml"));
      assertEquals(5, e.getCode());
   }

   @Test
   void noDataGivesTheDTDAndAnEmptyRoot() throws Exception {
      // genData false keeps the DTD but writes no table elements.
      map.setBooleanProperty("genData", false);
      DB2XML.transform(map, null, "out.xml");
      String text = db.read("out.xml");
      assertTrue(text.contains("<!ELEMENT ITEMS (ITEMS_rec)*>"), text);
      assertFalse(text.contains("<ITEMS>"), text);
   }

   @Test
   void stylesheetURLWithoutApplyingGivesTheInstruction() throws Exception {
      // A stylesheetURL with no other stylesheet setting only adds an xml-stylesheet processing
      // instruction.
      map.setProperty("stylesheetURL", "view.xsl");
      DB2XML.transform(map, null, "out.xml");
      assertTrue(db.read("out.xml").contains("<?xml-stylesheet href=\"view.xsl\" type=\"text/xsl\"?>"));
   }

   @Test
   void binaryStartTagWritesFixedAttributesAsPairs() throws Exception {
      // With useFixed and encoding both on, the VARBINARY field must still show its ENCODING
      // attribute, and the file must stay valid.
      map.setBooleanProperty("at.useFixed", true);
      map.setBooleanProperty("at.encoding", true);
      DB2XML.transform(map, null, "out.xml");
      assertEquals("base64", item(db.validate("out.xml"), 0, "VB").getAttribute("ENCODING"));
   }

   @Test
   void externalBinaryFieldsCarryNoEncoding() throws Exception {
      map.setBooleanProperty("at.useFixed", true);
      map.setBooleanProperty("at.encoding", true);
      // Binary fields written to files hold no encoded text, so no ENCODING attribute is expected
      // even when it is switched on.
      map.setProperty("el.binfields", "extern");
      DB2XML.transform(map, null, "out.xml");
      assertFalse(item(db.validate("out.xml"), 0, "VB").hasAttribute("ENCODING"));
   }

   @Test
   void nullBlobIsMarkedInBothBinaryModes() throws Exception {
      map.setProperty("document", "query");
      // First run encodes inline, so the null BLOB of row 2 is an empty element marked ISNULL.
      DB2XML.transform(map, "select BL from ITEMS where ID = 2", "out.xml");
      assertTrue(db.read("out.xml").contains("<BL ISNULL=\"true\"></BL>"));
      map.setProperty("el.binfields", "extern");
      // Second run writes each non-null BLOB to a file named by the column plus 1 or 2 for the two
      // rows; row 2 still gets HREF BL2 but no file.
      DB2XML.transform(map, "select ID, BL from ITEMS", "out.xml");
      assertTrue(db.read("out.xml").contains("<BL ISNULL=\"true\" HREF=\"BL2\" />"));
      assertTrue(new File(db.dir, "BL1").exists());
      assertFalse(new File(db.dir, "BL2").exists());
   }

   @Test
   void ignoredFirstColumnIsLeftOutOfTheRecordDTD() throws Exception {
      map.setProperty("document", "query");
      map.setProperty("el.binfields", "ignore");
      // ignore drops binary columns; with BI first, the record's content model must start at ID
      // with no stray separator.
      DB2XML.transform(map, "select BI, ID, V from ITEMS", "out.xml");
      assertTrue(db.read("out.xml").contains("<!ELEMENT record0 (ID, V)>"));
      db.validate("out.xml");
   }
}
