/*
 * Static makers for labels, checkboxes and text fields. Each one registers the component's
 * constraints in the given GridBagLayout and, where one is given, attaches the listener. The
 * caller must add the returned component to a container that uses that same layout.
 */
package db2xml.gui;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ItemListener;
import java.awt.event.TextListener;

/**
 * Makers of the components of the main window's panels. Each sets the component's constraints
 * in the given layout and registers the given listener; the caller adds it.
 */
public class DB2XMLUIComponents {

  /**
   * The default grey background; DB2XML sets it on its main window.
   */
  public static final Color NORMAL = new Color(212, 208, 200);

  public static Label makeLabel(String text,
                                int alignment,
                                GridBagLayout gbl,
                                GridBagConstraints c)
  {
    Label l = new Label(text, alignment);
    // Constraints are copied into the layout now, so one GridBagConstraints object may be changed
    // and reused for the next component.
    gbl.setConstraints(l, c);
    return l;
  }

  public static Checkbox makeCheckbox(String text,
                                      boolean state,
                                      CheckboxGroup group,
                                      GridBagLayout gbl,
                                      GridBagConstraints c,
                                      ItemListener listener)
  {
    // With a group the box behaves as a radio button; with a null group it is an ordinary
    // checkbox.
    Checkbox cb = new Checkbox(text, group, state);
    cb.addItemListener(listener);
    gbl.setConstraints(cb, c);
    return cb;
  }

  public static TextField makeTextField(int columns,
                                        GridBagLayout gbl,
                                        GridBagConstraints c,
                                        TextListener listener)
  {
    TextField tf = new TextField(columns);
    // The listener is called on every edit, not only when the field loses focus.
    tf.addTextListener(listener);
    gbl.setConstraints(tf, c);
    return tf;
  }
}
