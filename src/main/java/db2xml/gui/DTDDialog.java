package db2xml.gui;

import db2xml.util.JDBCXMLProperties;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Modal dialog that edits the "genDTD" and "genData" properties. The map changes as each box is
 * clicked, so pressing ok only closes the dialog and keeps every change already made.
 */
public class DTDDialog extends Dialog {

  private JDBCXMLProperties map;
  private final int WIDTH = 40;
  private DTDDialogEventHandler eventHandler;
  private CheckboxGroup cbg;
  private Checkbox cb1;
  private Checkbox cb2;
  private Checkbox cb3;
  private Checkbox cb4;

  /**
   * make a new button with the given text and add it to the
   * base component.
   *
   * @param text -- the text for the new button.
   * @param gridbag -- the layout
   * @param c -- the constraints
   * @return the new button.
   */
  private Button makebutton(String text,
			    GridBagLayout gridbag, 
			    GridBagConstraints c)
  {
    Button b = new Button(text);
    gridbag.setConstraints(b,c);
    this.add(b);
    return b;
  }

  /**
   * make a new Checkbox with the given text and add it to the
   * base component.
   *
   * @param text -- the text for the new Checkbox.
   * @param b -- the initial state
   * @param name -- the component name
   * @param cbe -- the group, or null for a single Checkbox
   * @param gridbag -- the layout
   * @param c -- the constraints
   * @return the new Checkbox.
   */
  private Checkbox makeCheckbox(String text, 
				boolean b,
				String name,
				CheckboxGroup cbe, 
				GridBagLayout gridbag, 
				GridBagConstraints c)
  {
    Checkbox cb;
    if(cbe!=null)
      {
	cb = new Checkbox(text,cbe,b);
      }
    else
      {
	cb = new Checkbox(text,b);
      }
    gridbag.setConstraints(cb,c);
    cb.setName(name);
    this.add(cb);           
    return cb;
  }
  
  public DTDDialog(Frame parent,
		   JDBCXMLProperties aMap)
  {
    super(parent,"Specification of Output",true);
    map = aMap;
    eventHandler = new DTDDialogEventHandler();
    cbg = new CheckboxGroup();
    GridBagLayout      gbl = new GridBagLayout();
    GridBagConstraints c   = new GridBagConstraints();
    this.setFont(new Font("SansSerif",Font.PLAIN,14));
    this.setBackground(DB2XML.BRIGHT);
    this.setLayout(gbl);

    c.fill    = GridBagConstraints.BOTH;
    c.insets = new Insets(3,3,3,3);
    c.weighty = 1.0;
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    boolean x1 = false;
    boolean x2 = false;
    boolean x3 = false;
    boolean x4 = false;
    // Any value other than "intern" or "extern" preselects "no DTD", including a missing property,
    // because the literal's equals is false for null. So exactly one box of the group always
    // starts selected.
    String dtdValue = map.getProperty("genDTD");
    if("intern".equals(dtdValue))
      {
	x3 = true;
      }
    else if("extern".equals(dtdValue))
      {
	x2 = true;
      }
    else
      {
	x1 = true;
      }
    cb1 = makeCheckbox("Generate no Document Type Definition",
		       x1,
		       "cb1",
		       cbg,
		       gbl,
                       c);
    cb1.addItemListener(eventHandler);
    cb2 = makeCheckbox("Generate external Document Type Definition",
		       x2,
		       "cb2",
    		       cbg,
		       gbl,
                       c);
    cb2.addItemListener(eventHandler);
    cb3 = makeCheckbox("Generate internal Document Type Definition",
		       x3,
		       "cb3",
		       cbg,
		       gbl,
                       c);
    cb3.addItemListener(eventHandler);
    if(map.getBooleanProperty("genData"))
      {
	x4 = true;
      }
    cb4 = makeCheckbox("Generate data",
		       x4,
		       "cb4",
		       null,
		       gbl,
                       c);
    cb4.addItemListener(eventHandler);
    Button b = makebutton("ok",gbl,c);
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
    // pack must run before getSize, or the size used for centring is not the laid-out one. For
    // example, a parent of 800x600 and a dialog of 300x200 shift the dialog by (250,200) from the
    // parent's corner.
    pack();
    Dimension ds = getSize();
    pos.translate((psize.width-ds.width)/2,
		  (psize.height-ds.height)/2);
    setLocation(pos);
    // The dialog is modal, so this call blocks until dispose runs from the ok button.
    setVisible(true);
  }

  class DTDDialogEventHandler implements ItemListener
  {
    public void itemStateChanged(ItemEvent e) {
      Component c = (Component)e.getSource();
      String name = c.getName(); 
      boolean state = false;
      if(e.getStateChange() == ItemEvent.SELECTED) 
	{
	  state = true;
	}
      // The group boxes write their value on any state change. The names "cb1" to "cb4" must match
      // the setName calls in makeCheckbox's callers.
      if("cb1".equals(name)) 
	{
	  map.setProperty("genDTD","no");
	}
      else if("cb2".equals(name))
	{
	  map.setProperty("genDTD","extern");
	}
      else if("cb3".equals(name))
	{
	  map.setProperty("genDTD","intern");
	}
      else if("cb4".equals(name))
	{
	  // genData is stored as the text "true" or "false", not as a boolean.
	  map.setProperty("genData",""+state);
	}
    } 
  }
  

}
