/*
 * Presents a modal, centred dialog with five labelled text fields for database connection
 * settings, each filled from the shared properties map and bound back to it. Each field's
 * component name is also its property key ("driverClass", "dbURL", "user", "password",
 * "parameters"). The single text listener writes a field's current text into the map under that
 * name on each change, so edits take effect at once with no confirm step. The ok button only
 * disposes the dialog.
 */
package db2xml.gui;

import db2xml.util.JDBCXMLProperties;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public class DatabaseDialog extends Dialog
{
  private JDBCXMLProperties map;
  /**
   * Column count passed to every TextField; it sets each field's preferred width, which pack()
   * uses to size the dialog.
   */
  private final int WIDTH = 50;
  /**
   * Shared by all five text fields; it must be created before any makeTextField call, because that
   * method registers it on each new field.
   */
  private DBDialogEventHandler eventHandler;
  /** create and return a new label
   *
   * @param the_text the text for the label
   * @param the_align alignment
   * @param gbl layout
   * @param c constraints
   */
  private Label makeLabel(String the_text,
			  int the_align,
			  GridBagLayout gbl,  
			  GridBagConstraints c)
  {
    Label l = new Label(the_text,the_align);
    l.setBackground(DB2XML.BRIGHT);
    l.setFont(new Font("SansSerif",Font.PLAIN,16));
    gbl.setConstraints(l,c);
    add(l);
    return l;
  }
  
  /** create and return a new TextField
   *
   * @param the_name name for the TextField
   * @param the_width width of the TextField
   * @param gbl layout
   * @param c constraints
   */
  private TextField makeTextField(String the_name,
				  int the_width,
				  GridBagLayout gbl,
				  GridBagConstraints c)
  {
    TextField tf = new TextField(the_width);
    tf.addTextListener(eventHandler);
    // The component name is the property key that DBDialogEventHandler writes under, so it must
    // match the key used to load the field.
    tf.setName(the_name);
    gbl.setConstraints(tf,c);
    this.add(tf);
    return tf;
  }

   /**
   * make a new button with the given text and add it to the
   * base component.
   *
   * @param text -- the text for the new button.
   * @param gridbag -- the layout
   * @param c -- the constraints
   * @return the new button.
   */
  private Button makeButton(String text, GridBagLayout gridbag, GridBagConstraints c)
  {
    Button b = new Button(text);
    gridbag.setConstraints(b,c);
    this.add(b);
    return b;
  }

  // Constructors
  public DatabaseDialog(Frame parent,
			JDBCXMLProperties aMap)
  {
    super(parent,"Specification of  Database",true);
    map = aMap;
    // Must come before the makeTextField calls below, which register this handler on every field.
    eventHandler = new DBDialogEventHandler();
    GridBagLayout      gbl = new GridBagLayout();
    GridBagConstraints c   = new GridBagConstraints();
    this.setFont(new Font("SansSerif",Font.PLAIN,14));
    this.setBackground(DB2XML.BRIGHT);
    this.setLayout(gbl);
    c.fill    = GridBagConstraints.BOTH;
    c.insets = new Insets(1,1,1,1);
    c.weighty = 1.0;
    // Each row pairs a one-cell label with no extra width and a field that ends the row and takes
    // all spare horizontal space.
    c.gridwidth = 1;
    c.weightx = 0.0;
    makeLabel("Driver class:",
	      Label.LEFT,
	      gbl,
	      c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1.0;
    makeTextField("driverClass",
		  WIDTH,
		  gbl,
		  c).setText(aMap.getProperty("driverClass"));

    c.gridwidth = 1;
    c.weightx = 0.0;
    makeLabel("Database URL:",
	      Label.LEFT,
	      gbl,
	      c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1.0;
    makeTextField("dbURL",
		  WIDTH,
		  gbl,
		  c).setText(aMap.getProperty("dbURL"));
    
    c.gridwidth = 1;
    c.weightx = 0.0;
    makeLabel("User name:",
	      Label.LEFT,
	      gbl,
	      c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1.0;
    makeTextField("user",
		  WIDTH,
		  gbl,
		  c).setText(aMap.getProperty("user"));
    
    c.gridwidth = 1;
    c.weightx = 0.0;
    makeLabel("Password:",
	      Label.LEFT,
	      gbl,
	      c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1.0;
    TextField tf = makeTextField("password",
				 WIDTH,
				 gbl,
				 c);
    // Only the display is masked; getText still returns the plain text, so the map receives the
    // real password.
    tf.setEchoChar('*');
    tf.setText(aMap.getProperty("password"));

    c.gridwidth = 1;
    c.weightx = 0.0;
    makeLabel("Parameters:",
	      Label.LEFT,
	      gbl,
	      c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1.0;
    makeTextField("parameters",
		  WIDTH,
		  gbl,
		  c).setText(aMap.getProperty("parameters"));
    // The constraints still hold gridwidth REMAINDER from the last field, so the button gets a row
    // of its own.
    Button b = makeButton("ok",gbl,c);
    b.setFont(new Font("SansSerif",Font.BOLD,16));
    b.addActionListener(new ActionListener()
      {
	public void actionPerformed(ActionEvent ae)
	  {
	    dispose();
	  }
      });
    Point pos = parent.getLocation();
    Dimension psize = parent.getSize();
    // pack() must run before getSize() so the centring below uses the real laid-out size.
    pack();
    Dimension ds = getSize();
    // Centres over the parent; for example, a parent at (100,100) sized 800x600 and a 400x200
    // dialog give (100+200, 100+200) = (300,300).
    pos.translate((psize.width-ds.width)/2,
		  (psize.height-ds.height)/2);
    setLocation(pos);
    // The dialog is modal, so this call does not return until the ok button's dispose() closes it.
    setVisible(true);
  }

  class DBDialogEventHandler implements TextListener
  {
    public void textValueChanged(TextEvent e) {
      Object o = e.getSource();
      String text = null;
      String name = null;
      if(!(o instanceof TextField))
	{
	  return;
	}
      name = ((TextField)o).getName();
      text = ((TextField)o).getText();
      // Only a null text is skipped; an empty field is stored as an empty string.
      if(text != null)
	{
	  map.setProperty(name,text);
	}
    } 
  }
}
