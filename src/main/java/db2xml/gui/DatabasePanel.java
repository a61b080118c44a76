/*
 * Shows two rows of radio choices that decide how tables are selected, one for schema and one for
 * catalog, each with a pattern text field. The choices are read from the shared properties map
 * when the panel is built and written back by one handler as they change. A radio button's name is
 * a prefix letter plus the stored value, so the handler can route it to "tablesFromSchema" or
 * "tablesFromCatalog". A text field's name is its own property key. Each pattern field is enabled
 * only while its row's mode is "pattern", and redisplay re-applies all of this from the map.
 */
package db2xml.gui;

import db2xml.util.JDBCXMLProperties;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public class DatabasePanel extends Panel
{

  /**
   * Shared state: the constructor and redisplay read it, and the event handler writes to it.
   */
  private JDBCXMLProperties map = null;
  private TextField schemaTextField;
  private TextField catalogTextField;
  private Checkbox independentSchema;
  private Checkbox withoutSchema;
  private Checkbox schemaPattern;
  private Checkbox independentCatalog;
  private Checkbox withoutCatalog;
  private Checkbox catalogPattern;
  private DatabasePanelEventHandler eventHandler;

  /**
   * Refreshes every widget from the map, for use when the map has changed without going through
   * this panel. Each pattern field's enabled state follows whether its mode equals "pattern".
   */
  void redisplay()
  {
    schemaTextField.setText(map.getProperty("schemaPattern"));
    schemaTextField.setEnabled(map.propertyHasValue("tablesFromSchema","pattern"));
    catalogTextField.setText(map.getProperty("catalogPattern"));
    catalogTextField.setEnabled(map.propertyHasValue("tablesFromCatalog","pattern"));
    independentSchema.setState(map.propertyHasValue("tablesFromSchema","independent"));
    withoutSchema.setState(map.propertyHasValue("tablesFromSchema","without"));
    schemaPattern.setState(map.propertyHasValue("tablesFromSchema","pattern"));
    independentCatalog.setState(map.propertyHasValue("tablesFromCatalog","independent"));
    withoutCatalog.setState(map.propertyHasValue("tablesFromCatalog","without"));
    catalogPattern.setState(map.propertyHasValue("tablesFromCatalog","pattern"));
  }

  public DatabasePanel(JDBCXMLProperties aMap)
  {
    eventHandler = new DatabasePanelEventHandler();
    map = aMap;
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setFont(new Font("SansSerif",Font.PLAIN,14));
    setBackground(DB2XMLUIComponents.NORMAL);
    setLayout(gbl);
    c.fill    = GridBagConstraints.BOTH;
    c.insets = new Insets(2,2,2,2);
    c.weighty = 0.0;
    // The bold title spans a whole row of its own.
    c.gridwidth = GridBagConstraints.REMAINDER;
    Label label = DB2XMLUIComponents.makeLabel("Select all tables",
                      Label.CENTER,
                      gbl,
                      c);
    label.setFont(new Font("SansSerif",Font.BOLD,16));
    add(label);
    // The group makes the three schema choices mutually exclusive, which matches the single value
    // that "tablesFromSchema" holds.
    CheckboxGroup schemaGroup = new CheckboxGroup();
    c.weightx = 0.0;
    // Each radio button takes one cell with no extra width, and the pattern field that follows
    // ends the row and takes the spare space.
    c.gridwidth = 1;
    independentSchema = DB2XMLUIComponents.makeCheckbox("independent of schema",
							map.propertyHasValue("tablesFromSchema","independent"),
							schemaGroup,
							gbl,
							c,
                                                        eventHandler);
    add(independentSchema);
    // The name is "S" plus the value to store; the handler strips the "S" and writes the rest to
    // "tablesFromSchema".
    independentSchema.setName("Sindependent");
    withoutSchema = DB2XMLUIComponents.makeCheckbox("without a schema",
							map.propertyHasValue("tablesFromSchema","without"),
							schemaGroup,
							gbl,
							c,
                                                        eventHandler);
    add(withoutSchema);
    withoutSchema.setName("Swithout");
    schemaPattern = DB2XMLUIComponents.makeCheckbox("from schema pattern",
							map.propertyHasValue("tablesFromSchema","pattern"),
							schemaGroup,
							gbl,
							c,
                                                        eventHandler);
    add(schemaPattern);
    schemaPattern.setName("Spattern");
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    schemaTextField = DB2XMLUIComponents.makeTextField(20,
						       gbl,
						       c,
                                                       eventHandler);
    schemaTextField.setText(map.getProperty("schemaPattern"));
    add(schemaTextField);
    // The name is the property key that textValueChanged writes the field's text under.
    schemaTextField.setName("schemaPattern");
    schemaTextField.setEnabled(map.propertyHasValue("tablesFromSchema","pattern"));
    // A separate group lets the catalog choice be made independently of the schema choice.
    CheckboxGroup catalogGroup = new CheckboxGroup();
    c.weightx = 0.0;
    c.gridwidth = 1;
    independentCatalog = DB2XMLUIComponents.makeCheckbox("independent of Catalog",
							 map.propertyHasValue("tablesFromCatalog","independent"),
							 catalogGroup,
							 gbl,
							 c,
                                                         eventHandler);
    add(independentCatalog);
    // The name is "C" plus the value to store, which routes it to "tablesFromCatalog".
    independentCatalog.setName("Cindependent");
    withoutCatalog = DB2XMLUIComponents.makeCheckbox("without a Catalog",
						     map.propertyHasValue("tablesFromCatalog","without"),
						     catalogGroup,
						     gbl,
						     c,
                                                     eventHandler);
    add(withoutCatalog);
    withoutCatalog.setName("Cwithout");
    catalogPattern = DB2XMLUIComponents.makeCheckbox("from Catalog pattern",
                                                     map.propertyHasValue("tablesFromCatalog","pattern"),
                                                     catalogGroup,
                                                     gbl,
                                                     c,
                                                     eventHandler);
    add(catalogPattern);
    catalogPattern.setName("Cpattern");
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    catalogTextField = DB2XMLUIComponents.makeTextField(20,
                                                        gbl,
                                                        c,
                                                        eventHandler);
    catalogTextField.setText(map.getProperty("catalogPattern"));
    add(catalogTextField);
    catalogTextField.setName("catalogPattern");
    catalogTextField.setEnabled(map.propertyHasValue("tablesFromCatalog","pattern"));
  }

  class DatabasePanelEventHandler implements ItemListener,TextListener
  {
    /**
     * Stores a pattern field's text in the map under the field's name on each change; events from
     * anything but a TextField are ignored.
     */
    public void textValueChanged(TextEvent e) {
      Object o = e.getSource();
      String text = null;
      String name = null;
      if(!(o instanceof TextField))
	{
	  return;
	}
      TextField tf = (TextField)o;
      text = tf.getText();
      if(text != null)
        {
          name = ((Component)o).getName();
          map.setProperty(name,text);
        }
    }
    public void itemStateChanged(ItemEvent e) {
      Object o = e.getSource();
      String name = null;
      if(!(o instanceof Checkbox))
	{
	  return;
	}
      Checkbox cb  = (Checkbox)o;
      name = cb.getName();
      // Only selections act. When a group moves its selection, the newly selected box reports
      // SELECTED, so the map receives exactly the one new value.
      if(e.getStateChange() == ItemEvent.SELECTED) 
	{
	  // the first letter of the name selects schema or catalog, the rest is the value
	  if(name != null && name.charAt(0)=='S')
	    {
              // For example, "Spattern" becomes "pattern" and is stored as the schema mode.
              name = name.substring(1);
	      map.setProperty("tablesFromSchema",name);
	      // Re-reading the map here enables the schema field only when the stored mode is
	      // "pattern" and disables it for the other two choices.
	      schemaTextField.setEnabled(map.propertyHasValue("tablesFromSchema","pattern"));
	    }
	  else if(name != null && name.charAt(0)=='C')
	    {
              name = name.substring(1);
	      map.setProperty("tablesFromCatalog",name);
	      catalogTextField.setEnabled(map.propertyHasValue("tablesFromCatalog","pattern"));
	    }
	}
    } 
  }

}
