/*
 * Shows a modal dialog with a GridBagLayout for editing the stylesheet URL, type and output MIME
 * type, plus two boolean options. Each field and checkbox is named with its property key, and one
 * shared StylesheetEventHandler writes every change into the map as it happens. The ok button only
 * closes the dialog, because the values are already stored by then.
 */
package db2xml.gui;

import db2xml.util.JDBCXMLProperties;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/** A Dialog to specify the stylesheet settings. */
public class StylesheetDialog extends Dialog{
  
    private JDBCXMLProperties map;
    private StylesheetEventHandler eventHandler;
    /**
     * Column count for each text field.
     */
    private final int WIDTH=40;

    private Label makeLabel(String text, int alignment, GridBagLayout gb, GridBagConstraints gbc){
	Label l=new Label(text, alignment);
	l.setBackground(DB2XML.BRIGHT);
	l.setFont(new Font("SansSerif", Font.PLAIN, 16));
	// GridBagLayout keeps its own copy of the constraints, so the caller may change gbc again for
	// the next component.
	gb.setConstraints(l,gbc);
	add(l);
	return l;
    }

    private TextField makeTextField(String name, int size, GridBagLayout gb, GridBagConstraints gbc) {
	TextField t=new TextField(size);
	t.addTextListener(eventHandler);
	t.setName(name);
	gb.setConstraints(t,gbc);
	add(t);
	return t;
    }

    private Button makeButton(String text, GridBagLayout gb, GridBagConstraints gbc) {
	Button b=new Button(text);
	gb.setConstraints(b,gbc);
	add(b);
	return b;
    }

    private Checkbox makeCheckbox(String name, String text, GridBagLayout gb, GridBagConstraints gbc) {
	Checkbox cb=new Checkbox(text);
	// The initial state comes from the map, and the name lets the handler find the key to update.
	cb.setState(map.getBooleanProperty(name));
	cb.setName(name);
	cb.addItemListener(eventHandler);
	gb.setConstraints(cb,gbc);
	add(cb);
	return cb;	
    }

    class StylesheetEventHandler implements TextListener, ItemListener {
	/**
	 * Skips null text; otherwise the field's text is stored under the field's name.
	 */
	public void textValueChanged(TextEvent e){
	    Object source=e.getSource();
	    if(! (source instanceof TextField)) return;
	    String text=((TextField)source).getText();
	    String name=((TextField)source).getName();
	    if(text != null) map.setProperty(name,text);
	}
	public void itemStateChanged(ItemEvent e){
	    Component source=(Component)e.getSource();
	    if(! (source instanceof Checkbox) ) return;
	    String name=((Checkbox)source).getName();
	    // The checkbox state maps straight to a boolean property: true if selected, false if
	    // deselected.
	    if(e.getStateChange() == ItemEvent.SELECTED) {
		map.setBooleanProperty(name,true);
	    }else{
		map.setBooleanProperty(name,false);
	    }
	}
    }

    public StylesheetDialog(Frame parent, JDBCXMLProperties m){
	super(parent, "Stylesheet", true);
	map=m;			       
	eventHandler = new StylesheetEventHandler();

	GridBagLayout gb=new GridBagLayout();
	GridBagConstraints gbc=new GridBagConstraints();
	setFont(new Font("SansSerif", Font.PLAIN, 14));
	setBackground(DB2XML.BRIGHT);
	setLayout(gb);

	gbc.fill=GridBagConstraints.BOTH;
	gbc.insets = new Insets(1,1,1,1);
	gbc.weighty=1.0;
	
	// Each row is a label of width 1 and weightx 0 followed by a field marked REMAINDER with
	// weightx 1, which ends the row, so the labels keep their natural width and the fields take up
	// any extra space.
	gbc.gridwidth=1;
	gbc.weightx=0.0;
	gbc.weighty=1.0;
	makeLabel("Stylesheet URL:", Label.LEFT, gb, gbc);
	gbc.gridwidth=GridBagConstraints.REMAINDER;
	gbc.weightx=1.0;
	// The stored value is shown after the field is created; the field is already registered with
	// the handler at this point.
	makeTextField("stylesheetURL", WIDTH, gb, gbc).setText(map.getProperty("stylesheetURL"));

	gbc.weightx=0.0;
	gbc.gridwidth=1;
	makeLabel("Type:", Label.LEFT, gb, gbc);
	gbc.gridwidth=GridBagConstraints.REMAINDER;
	gbc.weightx=1.0;
	makeTextField("stylesheetType", WIDTH, gb, gbc).setText(map.getProperty("stylesheetType"));

	gbc.weightx=0.0;
	gbc.gridwidth=1;
	makeLabel("Output Mime-Type:", Label.LEFT, gb, gbc);
	gbc.gridwidth=GridBagConstraints.REMAINDER;
	gbc.weightx=1.0;
	makeTextField("stylesheetTarget", WIDTH, gb, gbc).setText(map.getProperty("stylesheetTarget"));

	gbc.weightx=0.0;

	gbc.gridwidth=1;
	// Both checkboxes share one row; the second one ends the row because it is REMAINDER.
	makeCheckbox("usedefaultStylesheet", "Use default HTML stylesheet:", gb, gbc);	
	gbc.gridwidth=GridBagConstraints.REMAINDER;
	gbc.weightx=1.0;
	makeCheckbox("applyStylesheet", "Apply stylessheet locally:", gb, gbc);

	gbc.weighty=1.0;
	// Inherits REMAINDER and weightx 1 from the previous row, so the button spans the full width.
	Button bo=makeButton("ok",gb,gbc);
	bo.setFont(new Font("SansSerif", Font.BOLD, 16));
	bo.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e){
		    dispose();	
		}
	    });


	Point pos=parent.getLocation();
	Dimension pdim=parent.getSize();
	// pack sets the dialog's size, which the centring below needs in order to place the dialog
	// midway over the parent.
	pack();
	Dimension thisdim=this.getSize();
	pdim.width=(pdim.width-thisdim.width)/2; 
	pdim.height=(pdim.height-thisdim.height)/2;

	pos.translate(pdim.width, pdim.height);
	setLocation(pos);
	// A modal dialog blocks here until ok disposes it.
	setVisible(true);
    }
}
