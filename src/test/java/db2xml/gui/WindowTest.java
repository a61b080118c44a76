/*
 * Drives the real DB2XML window with synthetic AWT events. Text fields, check boxes and buttons
 * are found by name, label or action command and sent events directly. Anything that may open a
 * modal dialog, Transform included, runs on a worker thread. Meanwhile the test thread polls for
 * the dialog, presses its buttons and joins the worker before reading the output file. Each test
 * gets a new database and a window in query mode that writes out.xml into the working folder;
 * tearDown disposes every window and joins the last worker.
 */
package db2xml.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import db2xml.TestDatabase;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.io.File;
import java.io.FileWriter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The main window under an X display: the tool bar's dialogs, the choices and Transform, worked
 * as a user would. Modal dialogs block the thread that opens them, so that happens on another.
 */
class WindowTest {

   private TestDatabase db;
   private DB2XML window;
   /**
    * The last thread started by inWorker; output and tearDown join it.
    */
   private Thread worker;

   @BeforeEach
   void setUp() throws Exception {
      db = new TestDatabase();
      db.map.setProperty("document", "query");
      window = new DB2XML(db.map);
      window.setVisible(true);
      type(window, "fileName", db.dir.getPath() + File.separator + "out.xml");
   }

   @AfterEach
   void tearDown() throws Exception {
      for (Window w : Window.getWindows())
         w.dispose();
      if (worker != null)
         worker.join(5000);
   }

   /**
    * Depth-first search for the first component of the type whose name, Button label or ButtonBase
    * action command equals name, where a null name takes the first of the type. It returns null
    * when nothing matches, so the callers' casts and calls then fail.
    */
   private static Component find(Container c, Class<?> type, String name) {
      for (Component child : c.getComponents()) {
         if (type.isInstance(child) && (name == null || name.equals(child.getName())
               || child instanceof Button && name.equals(((Button)child).getLabel())
               || child instanceof ButtonBase && name.equals(((ButtonBase)child).getActionCommand())))
            return child;
         if (child instanceof Container) {
            Component found = find((Container)child, type, name);
            if (found != null)
               return found;
         }
      }
      return null;
   }

   private void inWorker(Runnable r) throws Exception {
      // Waits up to ten seconds for the previous worker so that dialogs open in order; if that
      // worker is still blocked, the new thread starts anyway.
      if (worker != null)
         worker.join(10000);
      worker = new Thread(r);
      worker.start();
   }

   /** waits for the dialog of this type to show */
   private static <T extends Window> T waitFor(Class<T> type) throws Exception {
      // Polls 200 times with 50 ms pauses, about ten seconds in all, for a showing window of the
      // type.
      for (int i = 0; i < 200; i++) {
         for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing())
               return type.cast(w);
         Thread.sleep(50);
      }
      throw new AssertionError(type.getSimpleName() + " did not open");
   }

   private void openTool(String command) throws Exception {
      final ImageButton b = (ImageButton)find(window, ImageButton.class, command);
      inWorker(() -> {
         // The ImageButton gets a press and then a release at (5,5), dispatched on the worker
         // because the dialog this opens blocks the thread that runs its listeners.
         b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
         b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
      });
   }

   private static void press(Container c, String label) {
      Button b = (Button)find(c, Button.class, label);
      // Dispatching the action event runs the button's listeners on the calling thread.
      b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
   }

   private static void type(Container c, String name, String text) {
      TextField tf = (TextField)find(c, TextField.class, name);
      tf.setText(text);
      // A TEXT_VALUE_CHANGED event is dispatched so that the window's listeners see the new text
      // at once.
      tf.dispatchEvent(new TextEvent(tf, TextEvent.TEXT_VALUE_CHANGED));
   }

   private static void check(Container c, String name) {
      Checkbox cb = (Checkbox)find(c, Checkbox.class, name);
      cb.setState(true);
      // setState sends no ItemEvent by itself, so one is dispatched for the listeners.
      cb.dispatchEvent(new ItemEvent(cb, ItemEvent.ITEM_STATE_CHANGED, cb, ItemEvent.SELECTED));
   }

   private void transform(String queries) throws Exception {
      ((TextArea)find(window, TextArea.class, null)).setText(queries);
      inWorker(() -> press(window, "Transform"));
   }

   private String output() throws Exception {
      // Waits up to twenty seconds for the Transform worker before reading out.xml.
      worker.join(20000);
      return db.read("out.xml");
   }

   @Test
   void toolBarDialogsSetWhatTheNextTransformUses() throws Exception {
      // The map starts on another memory database, so the expected output shows that the URL typed
      // into the connection dialog is the one used.
      db.map.setProperty("dbURL", "jdbc:hsqldb:mem:other");
      openTool("database");
      DatabaseDialog connection = waitFor(DatabaseDialog.class);
      type(connection, "dbURL", db.url);
      press(connection, "ok");
      openTool("dtd");
      DTDDialog output = waitFor(DTDDialog.class);
      check(output, "cb2");
      press(output, "ok");
      openTool("element");
      ElementDialog elements = waitFor(ElementDialog.class);
      check(elements, "el.suppressNull");
      check(elements, "encode");
      press(elements, "ok");
      // complete with an empty query exports the whole database, so the BI column of ITEMS
      // appears.
      check(window, "complete");
      transform("");
      String text = output();
      assertTrue(text.contains("<!DOCTYPE database SYSTEM \"out.dtd\">"), text);
      assertTrue(text.contains("<BI>AQIDBA==</BI>"), text);
      assertFalse(text.contains("ISNULL"), text);
      db.validate("out.xml");
   }

   @Test
   void folderInsideTheWorkingFolderTakesTheBinaryFields() throws Exception {
      File folder = new File(db.dir, "bin");
      folder.mkdir();
      openTool("element");
      final ElementDialog elements = waitFor(ElementDialog.class);
      check(elements, "extern");
      TextField field = null;
      // The last TextField in the dialog's first Panel is taken as the folder field.
      for (Component c : ((Container)find(elements, Panel.class, null)).getComponents())
         if (c instanceof TextField)
            field = (TextField)c;
      field.setText(folder.getPath() + File.separator);
      // Pressing ok goes to a worker, which is joined for at most five seconds.
      inWorker(() -> press(elements, "ok"));
      worker.join(5000);
      // An absolute path inside the working folder is stored relative to it, keeping the trailing
      // separator.
      assertEquals("bin" + File.separator, db.map.getProperty("el.bindiectory"));
      transform("select ID, BL from ITEMS");
      output();
      assertTrue(new File(folder, "BL1").exists());
   }

   @Test
   void badQueryWarnsAndTheWindowGoesOn() throws Exception {
      // A column that does not exist must bring up a long warning; after ok, the window must still
      // run the next transform.
      transform("select NOTHING from ITEMS");
      XMLLongWarning warning = waitFor(XMLLongWarning.class);
      press(warning, "ok");
      // Two queries give record0 and record1 records, and the second query matches only ID 2.
      transform("select V from ITEMS; select ID from ITEMS where ID = 2");
      String text = output();
      assertTrue(text.contains("<record0>") && text.contains("<record1>"), text);
      assertTrue(text.contains("<V>second</V>") && text.contains("<ID>2</ID>"), text);
   }

   @Test
   void existingFileIsOverwrittenOnlyWhenTheUserAgrees() throws Exception {
      // out.xml is filled in advance so that Transform asks before overwriting; No must leave keep
      // in place and Yes must replace it.
      FileWriter w = new FileWriter(new File(db.dir, "out.xml"));
      w.write("keep");
      w.close();
      transform("select V from ITEMS");
      press(waitFor(XMLDialog.class), "No");
      assertEquals("keep", output());
      transform("select V from ITEMS");
      press(waitFor(XMLDialog.class), "Yes");
      assertTrue(output().contains("<V>first</V>"));
   }

   @Test
   void missingQueryOrFileNameIsWarned() throws Exception {
      // A blank query and then an empty file name must each bring up a warning, and no output file
      // may appear.
      transform(" ");
      press(waitFor(XMLWarning.class), "ok");
      type(window, "fileName", "");
      transform("select V from ITEMS");
      press(waitFor(XMLWarning.class), "ok");
      worker.join(5000);
      assertFalse(new File(db.dir, "out.xml").exists());
   }

   @Test
   void pathWithoutParentFolderIsTreatedAsNoName() throws Exception {
      // A path of / has no parent folder, so workingDir is expected to be cleared.
      type(window, "fileName", "/");
      assertEquals(null, db.map.getProperty("workingDir"));
   }

   /**
    * Opens the stylesheet dialog, types the URL, checks each named box and confirms.
    */
   private void setStylesheet(String url, String... boxes) throws Exception {
      openTool("stylesheet");
      StylesheetDialog dialog = waitFor(StylesheetDialog.class);
      type(dialog, "stylesheetURL", url);
      for (String box : boxes)
         check(dialog, box);
      press(dialog, "ok");
   }

   @Test
   void stylesheetFileGivenByPathIsApplied() throws Exception {
      File xsl = new File(db.dir, "names.xsl");
      FileWriter w = new FileWriter(xsl);
      w.write("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
              + "<xsl:output method='text'/><xsl:template match='/'>"
              + "<xsl:for-each select='//V'>[<xsl:value-of select='.'/>]</xsl:for-each>"
              + "</xsl:template></xsl:stylesheet>");
      w.close();
      // A plain file path is accepted as the stylesheet; its text output wraps each V in brackets,
      // so the whole file is [first][second].
      setStylesheet(xsl.getPath(), "applyStylesheet");
      transform("select V from ITEMS");
      assertEquals("[first][second]", output());
   }

   @Test
   void defaultStylesheetGivesAnHtmlTable() throws Exception {
      // With usedefaultStylesheet and an empty URL, the output is expected to be an HTML heading
      // and table per query; whitespace is removed before matching.
      setStylesheet("", "applyStylesheet", "usedefaultStylesheet");
      transform("select ID, V from ITEMS");
      String html = output().replaceAll("\\s", "");
      assertTrue(html.contains("<h2>record0s0</h2>"), html);
      assertTrue(html.contains("<tr><th>ID</th><th>V</th></tr>"), html);
      assertTrue(html.contains("<tr><td>2</td><td>second</td></tr>"), html);
   }

   @Test
   void stylesheetURLWithoutApplyingIsReferenced() throws Exception {
      // Without applyStylesheet, the URL is only referenced in a processing instruction.
      setStylesheet("http://localhost/view.xsl");
      transform("select V from ITEMS");
      assertTrue(output().contains("<?xml-stylesheet href=\"http://localhost/view.xsl\""));
   }
}
