/*
 * Builds the export window and runs exports from it. The constructor lays out a tool bar, a choice
 * between the whole database and typed queries, and a choice of output target. Every control
 * reports to one MainEventHandler, which either writes the user's choice into the shared settings
 * map or opens a dialog on that map. Transform checks the input and calls the static transform.
 * That method opens a Database, makes one Query per table or per statement, and writes either the
 * text document through XMLDocument or a DOM through a JAXP Transformer. It closes the connection
 * in a finally block. The static transform needs only a map, the query text and a file name, not
 * the window.
 */
package db2xml.gui;

import db2xml.jdbc.Database;
import db2xml.jdbc.Query;
import db2xml.util.DB2XMLException;
import db2xml.util.JDBCXMLProperties;
import db2xml.xml.XMLAttribute;
import db2xml.xml.XMLDocument;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The main window. Its tool bar opens the dialogs on the one settings map; below it the user
 * chooses what to export and where to write it, and Transform runs the export.
 */
public class DB2XML extends Frame
{
  public static final Color BRIGHT = new Color(236, 236, 228);

  private JDBCXMLProperties map;
  private DatabasePanel databasePanel;
  /**
   * The cards are named complete and query, the same names as the two document checkboxes, so
   * itemStateChanged can show a card directly by the box's name.
   */
  private Panel cards = new Panel();
  private CardLayout cardLayout = new CardLayout();
  private TextArea queryArea = new TextArea(8, 60);
  private TextField fileName = new TextField(40);
  private MainEventHandler eventHandler = new MainEventHandler();

  /** add a tool bar button that opens a dialog, with a label saying which */
  private void addTool(Panel p, String command, String text)
  {
    // The command also names the image file, so database loads database.gif; actionPerformed
    // matches the same four command strings.
    ImageButton b = new ImageButton(command + ".gif", command, new Dimension(30,30));
    b.addActionListener(eventHandler);
    p.add(b);
    p.add(new Label(text));
  }

  /** add one box of a group; its name is the value it stands for */
  private void addChoice(Panel p, String text, String name, CheckboxGroup g, boolean state)
  {
    Checkbox cb = new Checkbox(text, g, state);
    // itemStateChanged reads this name, not the label, so it must be complete, query, file or
    // stout; file falls to the else branch there and sets stout to false.
    cb.setName(name);
    cb.addItemListener(eventHandler);
    p.add(cb);
  }

  private Button addButton(Panel p, String text)
  {
    Button b = new Button(text);
    // The label doubles as the action command, so actionPerformed tests for Browse and Transform;
    // changing the text changes the command.
    b.setActionCommand(text);
    b.addActionListener(eventHandler);
    p.add(b);
    return b;
  }

  public DB2XML(JDBCXMLProperties aMap)
  {
    super("DB2XML");
    map = aMap;
    setFont(new Font("SansSerif",Font.PLAIN,14));
    setBackground(DB2XMLUIComponents.NORMAL);
    setLayout(new BorderLayout());

    Panel tools = new Panel(new FlowLayout(FlowLayout.LEFT));
    addTool(tools, "database", "Connection");
    addTool(tools, "dtd", "Output");
    addTool(tools, "element", "Elements");
    addTool(tools, "stylesheet", "Stylesheet");
    add("North", tools);

    // what to export: the complete database, or the typed queries
    DoubleBufferPanel what = new DoubleBufferPanel(new BorderLayout());
    Panel choice = new Panel(new FlowLayout(FlowLayout.LEFT));
    CheckboxGroup documentGroup = new CheckboxGroup();
    // Only document=complete selects the database choice; any other or missing value starts in
    // query mode.
    boolean complete = map.propertyHasValue("document","complete");
    addChoice(choice, "Complete database", "complete", documentGroup, complete);
    addChoice(choice, "Queries (SELECT statements separated by ';')", "query",
              documentGroup, !complete);
    what.add("North", choice);
    databasePanel = new DatabasePanel(map);
    cards.setLayout(cardLayout);
    cards.add("complete", databasePanel);
    cards.add("query", queryArea);
    // The first card must match the checked box, because cards change only on a later item event.
    cardLayout.show(cards, complete ? "complete" : "query");
    what.add("Center", cards);
    add("Center", what);

    // where to write: a file, or standard output
    Panel where = new Panel(new FlowLayout(FlowLayout.LEFT));
    CheckboxGroup outputGroup = new CheckboxGroup();
    // A missing stout or any value but true checks File.
    boolean stout = map.getBooleanProperty("stout");
    addChoice(where, "File:", "file", outputGroup, !stout);
    fileName.setName("fileName");
    // Each change of the text recomputes workingDir, so it always follows the typed name.
    fileName.addTextListener(eventHandler);
    where.add(fileName);
    addButton(where, "Browse");
    addChoice(where, "Standard output", "stout", outputGroup, stout);
    addButton(where, "Transform").setFont(new Font("SansSerif",Font.BOLD,16));
    add("South", where);

    // Closing the window ends the whole JVM.
    addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
          {
            dispose();
            System.exit(0);
          }
      });
    pack();
  }

  /**
   * workingDir is the output file's folder ending in the separator, since the binary fields
   * join their file names to it directly.
   */
  private void setWorkingDir()
  {
    String name = fileName.getText().trim();
    String dir = new File(name).getAbsoluteFile().getParent();
    // An empty name would resolve to the current folder and yield that folder's parent, so it is
    // tested separately; a root path has no parent and gives null.
    if (name.length() == 0 || dir == null)
      {
        map.removeProperty("workingDir");
        return;
      }
    // For /work/out/data.xml this stores /work/out/; a parent that already ends in the separator,
    // such as a drive root, is kept as it is.
    map.setProperty("workingDir", dir.endsWith(File.separator) ? dir : dir + File.separator);
  }

  /** checks the input, asks before overwriting a file and runs the export */
  void transform()
  {
    String queries = queryArea.getText();
    // In complete mode the query text is ignored; in query mode blank text is refused before any
    // connection is made.
    if (!map.propertyHasValue("document","complete") && queries.trim().length() == 0)
      {
        new XMLWarning(this, "Please type a SELECT statement!", true);
        return;
      }
    String name = null;
    if (!map.getBooleanProperty("stout"))
      {
        if (fileName.getText().trim().length() == 0)
          {
            new XMLWarning(this, "Please give the name of the output file!", true);
            return;
          }
        File f = new File(fileName.getText().trim()).getAbsoluteFile();
        // Declining the overwrite question ends the export with nothing written.
        if (f.exists() &&
            !new XMLDialog(this, "Overwrite", "The file " + f + " exists. Overwrite it?",
                           true).getAnswer())
          return;
        // Only the bare name goes on; the folder reaches the export through workingDir, which
        // setWorkingDir keeps in step with the text field.
        name = f.getName();
      }
    try
      {
        // Checked failures of the export are shown in a warning window; unchecked exceptions are
        // not caught here.
        transform(map, queries, name);
      }
    catch (DB2XMLException e)
      {
        new XMLLongWarning(this, e.getMessage(), true);
      }
    catch (SQLException e)
      {
        new XMLLongWarning(this, e.getMessage(), true);
      }
    catch (IOException e)
      {
        new XMLLongWarning(this, e.getMessage(), true);
      }
  }

  /**
   * The export: connects, makes a query of every table (document=complete) or of each typed
   * statement, writes the document (or, with applyStylesheet, its transformed DOM) to the file
   * fileName in workingDir or to standard output, and closes the connection.
   */
  public static void transform(JDBCXMLProperties map, String queries, String fileName)
    throws DB2XMLException, SQLException, IOException
  {
    // The connection opens before the try, so finally closes it on every later path, including the
    // early return after applyStylesheet.
    Database db = new Database(map);
    try
      {
        Vector list = new Vector();
        // Kind 0 is TYPE; clearing its collected type names keeps names from an earlier export in
        // the same JVM out of this DTD's enumeration.
        XMLAttribute.getAtt(0).clearTypes();
        if (map.propertyHasValue("document","complete"))
          {
            Vector tables = db.getTables();
            for (int i = 0; i < tables.size(); i++)
              {
                String table = (String)tables.elementAt(i);
                // The table name is inserted unquoted, exactly as the metadata returned it.
                list.addElement(new Query("select * from " + table, db, map, table));
              }
          }
        else
          {
            Query.reset();
            // Statements are split at every ';' and blank pieces are skipped, so "select a from t;
            // select b from u;" gives two queries.
            StringTokenizer st = new StringTokenizer(queries, ";");
            while (st.hasMoreTokens())
              {
                String sql = st.nextToken().trim();
                if (sql.length() > 0)
                  list.addElement(new Query(sql, db, map, false, null));
              }
          }
        // On the stylesheet path the text document is never built; the output is written only from
        // the DOM.
        if (map.getBooleanProperty("applyStylesheet"))
          {
            applyStylesheet(map, list, fileName);
            return;
          }
        XMLDocument doc = new XMLDocument(map);
        for (int i = 0; i < list.size(); i++)
          {
            Query q = (Query)list.elementAt(i);
            q.generateXML(map, doc);
            // Table tags are added in query order, which becomes the sequence in the root's
            // content model in writeDTD.
            doc.addTable(q.getTableTag());
          }
        // With standard output fileName is null; openOutput then ignores it, and an external DTD
        // is named after the root element.
        doc.write(fileName);
      }
    finally
      {
        db.close();
      }
  }

  /**
   * Builds the document as a DOM under the root element named by elname.database and
   * transforms it with the default stylesheet, the one at stylesheetURL (a URL or a file path),
   * or, with neither, unchanged.
   */
  private static void applyStylesheet(JDBCXMLProperties map, Vector queries, String fileName)
    throws DB2XMLException, SQLException, IOException
  {
    try
      {
        Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = dom.createElement(map.getProperty("elname.database"));
        dom.appendChild(root);
        for (int i = 0; i < queries.size(); i++)
          ((Query)queries.elementAt(i)).generateDOM(dom, root, map);
        TransformerFactory factory = TransformerFactory.newInstance();
        String url = map.getProperty("stylesheetURL");
        Transformer t;
        // usedefaultStylesheet takes precedence over stylesheetURL; default.xsl is found beside
        // the DB2XML class on the class path.
        if (map.getBooleanProperty("usedefaultStylesheet"))
          t = factory.newTransformer(
            new StreamSource(DB2XML.class.getResource("default.xsl").toString()));
        else if (url != null && url.length() > 0)
          {
            String systemId;
            try
              {
                // Text that parses as a URL is used as it is; anything else, such as
                // styles/out.xsl, is treated as a file path and turned into a file: URI resolved
                // against the current folder.
                systemId = new URL(url).toString();
              }
            catch (MalformedURLException e)
              {
                systemId = new File(url).toURI().toString();
              }
            t = factory.newTransformer(new StreamSource(systemId));
          }
        else
          t = factory.newTransformer();
        String target = map.getProperty("stylesheetTarget");
        if (target != null && target.length() > 0)
          t.setOutputProperty(OutputKeys.MEDIA_TYPE, target);
        // The encoding setting, UTF-8 by default, becomes the transformer's output encoding.
        t.setOutputProperty(OutputKeys.ENCODING, map.getMimeEncoding());
        OutputStream out = XMLDocument.openOutput(map, fileName);
        t.transform(new DOMSource(dom), new StreamResult(out));
        // For standard output this close only flushes, so System.out stays open.
        out.close();
      }
    catch (ParserConfigurationException e)
      {
        // Parser and transformer failures are rethrown with code 0.
        throw new DB2XMLException(e.getMessage(), 0);
      }
    catch (TransformerException e)
      {
        throw new DB2XMLException("The stylesheet cannot be applied: " + e.getMessage(), 0);
      }
  }

  class MainEventHandler implements ActionListener, ItemListener, TextListener
  {
    public void actionPerformed(ActionEvent e)
    {
      String command = e.getActionCommand();
      if ("database".equals(command))
        new DatabaseDialog(DB2XML.this, map);
      else if ("dtd".equals(command))
        new DTDDialog(DB2XML.this, map);
      else if ("element".equals(command))
        new ElementDialog(DB2XML.this, map);
      else if ("stylesheet".equals(command))
        new StylesheetDialog(DB2XML.this, map);
      else if ("Browse".equals(command))
        {
          FileDialog fd = new FileDialog(DB2XML.this, "Output file", FileDialog.SAVE);
          fd.setVisible(true);
          // getFile is null when the dialog is cancelled, leaving the name and workingDir as they
          // were.
          if (fd.getFile() != null)
            {
              fileName.setText(fd.getDirectory() + fd.getFile());
              setWorkingDir();
            }
        }
      else if ("Transform".equals(command))
        transform();
    }

    public void itemStateChanged(ItemEvent e)
    {
      // Only the box that becomes selected is handled, so each click acts once.
      if (e.getStateChange() != ItemEvent.SELECTED)
        return;
      String name = ((Checkbox)e.getSource()).getName();
      if ("complete".equals(name) || "query".equals(name))
        {
          // The document setting takes the box's name before the panel is redisplayed and the
          // matching card is shown.
          map.setProperty("document", name);
          databasePanel.redisplay();
          cardLayout.show(cards, name);
        }
      else
        map.setBooleanProperty("stout", "stout".equals(name));
    }

    public void textValueChanged(TextEvent e)
    {
      setWorkingDir();
    }
  }

  /**
   * Starts the window; args[0] names an optional settings file, read over the defaults.
   */
  public static void main(String[] args) throws IOException
  {
    JDBCXMLProperties map = new JDBCXMLProperties();
    // args[0] is loaded over the defaults; a missing file throws out of main before any window
    // opens.
    if (args.length > 0)
      {
        InputStream in = new FileInputStream(args[0]);
        map.load(in);
        in.close();
      }
    new DB2XML(map).setVisible(true);
  }
}
