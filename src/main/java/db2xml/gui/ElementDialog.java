/*
 * Builds a modal dialog whose controls write straight into the shared JDBCXMLProperties map as the
 * user edits them. Checkboxes set boolean keys, element-name text fields set string keys through
 * ElementTextListener, and three choices set the encoding, language and country codes.
 * Binary-field handling is a radio group whose selection is stored under "el.binfields", and its
 * directory field and Browse button are enabled only for "extern". The dialog is modal and shown
 * at the end of the constructor, so the constructor returns only after the ok button disposes it,
 * and edits made before that are already in the map.
 */
package db2xml.gui;

import db2xml.util.JDBCXMLProperties;
import db2xml.util.Mime2Java;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

/** A Dialog to specify binary fields and element names.
 * 
 */
public class ElementDialog extends Dialog{
  
  /**
   * Shared with the caller; every listener in this dialog reads from and writes to this map, so
   * changes are visible to the caller without any copy-back step.
   */
  private JDBCXMLProperties map;
  private TextField fileName=new TextField(33);
  private Button browse=new Button("Browse");
  /**
   * The three radio boxes are kept as fields so that setIgnore and setEncode can move the
   * selection back when "extern" is refused.
   */
  private Checkbox encodeBox;
  private Checkbox externBox;
  private Checkbox ignoreBox;
  /**
   * Display labels keyed by property name; keys for text rows carry a "t." prefix so they cannot
   * clash with checkbox keys.
   */
  private Properties textProps;
  private ElementTextListener ptl;
  

  // add Checkboxes to a Panel
  private void addChoice(Panel p, String name){
    // The checkbox is named with the property key so that the shared listener can recover the key
    // through getName, and its initial state comes from the map.
    Checkbox cbe1 = new Checkbox(textProps.getProperty(name));
    cbe1.setName(name);
    cbe1.setState(map.getBooleanProperty(name));
    cbe1.addItemListener(new ItemListener(){
	public void itemStateChanged(ItemEvent e){
	  Component c=(Component)e.getSource();	
	  boolean b;
	  // Only a SELECTED change stores true; a deselection stores false.
	  if (e.getStateChange() ==  ItemEvent.SELECTED) b=true; else b=false;
	  map.setBooleanProperty(c.getName(), b);
	}
      });
    p.add(cbe1);
  }


  //  add a Text Field to a Panel
  private void addRowElement(Panel p, String content){
    // For example, the key "elname.record" looks up "t.elname.record" and gets the label "name of
    // record element:".
    String label =textProps.getProperty("t."+content);

    p.add(new Label(label, Label.LEFT));
    TextField newtf = new TextField(30);
    newtf.setText(map.getProperty(content));
    // The field is named with the property key and given its text before the listener is attached,
    // so ElementTextListener stores later edits under that key.
    newtf.setName(content);
    p.add(newtf);
    newtf.addTextListener(ptl);
  }
  
  private void make1In2Label(Panel p, String text){
    if(text != null && text.length() !=0){
      // Splits the text at its midpoint so that it spans both grid columns as one heading; "Binary
      // fields" (13 chars) gives i=6, so "Binary" goes right-aligned in the left cell and "
      // fields" left-aligned in the right cell.
      int i = text.length()/2;
      String one = text.substring(0 ,i);
      String two = text.substring(i);
      Label b1=new Label(one, Label.RIGHT);
      p.add(b1);
      b1.setFont(new Font("SansSerif", Font.BOLD, 14));
      Label b2=new Label(two, Label.LEFT);
      p.add(b2);
      b2.setFont(new Font("SansSerif", Font.BOLD, 14));
    }
  }


  /**
   * AWT does not fire an ItemEvent for a programmatic setState, so reverting the selection this
   * way leaves "el.binfields" in the map untouched.
   */
  private void setIgnore(){
    ignoreBox.setState(true);
  }

  private void setEncode(){
    encodeBox.setState(true);
  }

  public ElementDialog(Frame parent, JDBCXMLProperties m){
    super(parent, "Specification of  XML Elements", true);
    map=m;
    textProps = new Properties();
    textProps.put("el.protectStrings", "Protect Strings as CDSect");
    textProps.put("el.suppressNull", "Suppress fields with null value");
    textProps.put("el.formatCurrency", "Format currency fields");
    textProps.put("el.formatNumbers", "Format numeric values");
    textProps.put("t.elname.database", "name of database element:");
    textProps.put("t.elname.record",   "name of record element:");
    textProps.put("t.elname.table",    "name of table element:");
    textProps.put("hierarchicalnames", "use hierachical names for elements");
    textProps.put("pkeys", "Primary key attributes");
    // One listener instance serves every element-name text field, because it takes the key from
    // each field's name.
    ptl = new ElementTextListener(map);
    setLayout(new BorderLayout());
    setBackground(DB2XML.BRIGHT);

    // One listener handles all three radio boxes and tells them apart by their names "ignore",
    // "encode" and "extern".
    BinaryFieldListener bfl = new BinaryFieldListener();

    Label lb=new Label("XML element Names", Label.CENTER);
    lb.setFont(new Font("SansSerif", Font.BOLD, 14));
    this.add("North", lb);
	 
    Button bo=new Button("ok");
    bo.setFont(new Font("SansSerif", Font.BOLD, 16));
    bo.addActionListener(new ActionListener(){
	// Validation happens only when "extern" is stored; for any other binary-field mode ok just
	// closes the dialog.
	public void actionPerformed(ActionEvent e){
	  // do not dispose in all cases

	  if(map.propertyHasValue("el.binfields", "extern")){
	      // Example: workingDir "/out/" and a browsed folder "/out/bin/" leave s as "bin/", which
	      // is checked as "/out/bin/" and stored. The two parts are joined directly with no
	      // separator added.
	      String s = fileName.getText();
	      String filedir = map.getProperty("workingDir");
	      if(filedir == null){
		// Without a working directory, a warning is shown and the dialog still closes, with no
		// directory stored.
		new XMLWarning((Frame)getParent(), "You must select file output in the main panel and provide a file name!", true);
		dispose();
	      }else if(s !=  null){
		// Browse gives an absolute folder; a subfolder of workingDir is kept relative to it.
		if(s.startsWith(filedir)) s = s.substring(filedir.length());
		File f = new File(filedir + s);
		if(f.exists() && f.isDirectory()){
		  map.setProperty("el.bindiectory", s);
		  dispose();
		}else{
		  // The dialog stays open here so that the user can correct the path.
		  new XMLLongWarning((Frame)getParent(),
				     "Specified directory does not exist: \n" + map.getProperty("workingDir") + s + "\n" +"Choose existing directory!", true);
		}
	      }
	    }else{
	      dispose();
	    }
	}
      });
    this.add("South", bo);
    
    Panel p=new Panel();
    // Two columns with rows added as needed: every row takes exactly two components, which is why
    // blank labels and panels are added as padding below to keep pairs aligned.
    p.setLayout(new GridLayout(0, 2));
    p.setFont(new Font("Helvetica", Font.PLAIN, 14));
    
    // One label and text-field row for each element key the map reports.
    Enumeration en=map.getElements();
    while(en.hasMoreElements()){
      String content=(String)en.nextElement();
      addRowElement(p, content);
    }
    // An empty row that separates the name fields from the options.
    p.add(new Label()); p.add(new Label());
    
    addChoice(p, "hierarchicalnames");	
    addChoice(p, "pkeys");	

    make1In2Label(p, "Special field handling");

    addChoice(p, "el.suppressNull");	
    addChoice(p, "el.protectStrings");
	  
    addChoice(p, "el.formatCurrency");
    addChoice(p, "el.formatNumbers");
    make1In2Label(p, "Binary fields");
	  
    // binary field specification
    boolean ignore=true, encode=false, extern=false;
    // If neither "encode" nor "extern" is stored, "ignore" is selected; "encode" is checked first,
    // so it wins if both would match.
    if(map.propertyHasValue("el.binfields", "encode")){
      encode=true;
      ignore=false;
    }else if(map.propertyHasValue("el.binfields", "extern")){ 
      extern=true; 
      ignore=false;
    }
	  
    // Putting the boxes in one CheckboxGroup makes them radio buttons, so selecting one deselects
    // the others.
    CheckboxGroup cbg = new CheckboxGroup();
    ignoreBox = new Checkbox("Ignore binary fields", cbg, ignore);
    ignoreBox.setName("ignore");
    p.add(ignoreBox);
    // Padding so that encodeBox starts the next row in the left column.
    p.add(new Label()); 
    encodeBox = new Checkbox("Encode binary fields in base64", cbg, encode);
    encodeBox.setName("encode");
    p.add(encodeBox);

    externBox = new Checkbox("Store binary fields externally in subdirectory:", cbg, extern);
    externBox.setName("extern");
    Panel p1 = new Panel();
    Panel bfsub = new Panel();
    // Browse and the directory field start enabled only when "extern" is the stored mode; the
    // listener toggles them afterwards.
    browse.setEnabled(extern);
    fileName.setEnabled(extern);
    browse.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
	  // Only getDirectory is read, so picking any file inside a folder selects that folder;
	  // cancelling returns null and leaves the field unchanged.
	  FileDialog l = new FileDialog((Frame)getParent(), "Please select a directory for the binary fields", FileDialog.LOAD);
	  l.pack();
	  l.show();
	  String directory = l.getDirectory();
	  if(directory !=  null){
	    fileName.setText(directory);
	  }
	}
      });
    externBox.addItemListener(bfl);
    encodeBox.addItemListener(bfl);
    ignoreBox.addItemListener(bfl);
    // Prefills the field with the previously stored subdirectory.
    String s = map.getProperty("el.bindiectory");
    fileName.setText(s);
    bfsub.add(fileName);
    // Fills the right column after encodeBox so that externBox and fileName share the next row.
    p.add(new Panel()); 
    p.add(externBox);
    p.add(fileName);

    p.add(new Label()); p.add(new Label());
	  
    // Mime encoding, language code and country code
    
    p.add(new Label("       Character encoding scheme", Label.LEFT));
    Choice encTyp = new Choice();
    for(Enumeration enumer = Mime2Java.getMimeTypes();enumer.hasMoreElements();)
      encTyp.add((String)enumer.nextElement());
    
    // Preselects the encoding currently held by the map.
    encTyp.select(map.getMimeEncoding());
    encTyp.addItemListener(new ItemListener(){
	public void itemStateChanged(ItemEvent e){
	  Choice c = (Choice)e.getSource();
	  // Each new selection is stored under "encoding" immediately.
	  map.setProperty("encoding", c.getSelectedItem());
	}
      });
    p.add(encTyp);

    p.add(new Label("       Language code", Label.LEFT));
    // "other" and "default" are entries with special meaning in the listener; the rest are stored
    // as they stand.
    String [] lancd ={"other","default","en","fr","de", "it","ja","ko","zh"};
    Choice langc = new Choice();
    for(int i=0;i<lancd.length;i++)
      langc.add(lancd[i]);

    // When no language code is stored, "default" is shown.
    String ss =map.getProperty("languageCode");
    if(ss ==  null)
      langc.select("default");
    else
      langc.select(ss);
    
    langc.addItemListener(new ItemListener(){    
	public void itemStateChanged(ItemEvent e){
	  Choice cd = (Choice)e.getSource();
	  String clang = cd.getSelectedItem();
	  if(clang !=  null){
	    // "default" removes the key, "other" leaves the current value as it is, and any real code
	    // is stored.
	    if(clang.equals("default")){
	      map.removeProperty("languageCode");
	    }else if(clang.equals("other")){
	    }else{
	      map.setProperty("languageCode", clang);
	    }
	  }
	}
      });
    p.add(langc);

    p.add(new Label("       Country code", Label.LEFT));
    String [] councds ={"other","default","FR","DE","IT", "JP", "KR", "GB", "US", "CA", "CN", "TW"};
    Choice councd = new Choice();
    for(int i=0;i<councds.length;i++)
      councd.add(councds[i]);
 
    String  l =map.getProperty("countryCode");
    if(l ==  null)
      councd.select("default");
    else
      councd.select(l);

    // Same rules as the language choice, applied to "countryCode".
    councd.addItemListener(new ItemListener(){
	public void itemStateChanged(ItemEvent e){
	  Choice cl = (Choice)e.getSource();
	  String cdl = cl.getSelectedItem();
	  if(cdl !=  null){
	    if(cdl.equals("default")){
	      map.removeProperty("countryCode");
	    }else if(cdl.equals("other")){
	    }else{
	      map.setProperty("countryCode", cdl);
	    }
	  }
	}
      });
    p.add(councd);
    
    this.add("Center",p);

    Point origin=parent.getLocation();
   
    Dimension pdim=parent.getSize();
    // pack must run before getSize so that the dialog's own size is known. For example, a parent
    // at (100,100) sized 800x600 and a dialog of 400x300 give an offset of (200,150) and a
    // location of (300,250).
    pack();
    Dimension thisdim=this.getSize();
    pdim.width=(pdim.width-thisdim.width)/2; 
    pdim.height=(pdim.height-thisdim.height)/2;
    origin.translate(pdim.width, pdim.height);
    setLocation(origin);
    // For a modal dialog, show blocks here until dispose is called.
    this.show();
  }
  
  /**
   * Handles the radio-group selection; textValueChanged checks a directory name against workingDir
   * and stores it only if that directory exists.
   */
  class BinaryFieldListener implements ItemListener, TextListener {
    public void textValueChanged(TextEvent e){
      Component source = (Component)e.getSource();
      if(! (source instanceof TextField)) return;
      
      String name = ((TextField)source).getText();
      if(name != null){
	// The name is appended to workingDir with no separator added, so it is read as relative to
	// that directory.
	File f = new File(map.getProperty("workingDir") + name);
	if(f.exists() && f.isDirectory()){
	  map.setProperty("el.bindiectory", name);
	}else{
	  // The Frame is reached by walking up the hierarchy: field, then panel p, then this dialog,
	  // then its parent frame.
	  new XMLLongWarning((Frame)source.getParent().getParent().getParent(), 
			     "Specified directory does not exist: \n" + map.getProperty("workingDir") + name + "\n" +"Choose existing directory!", true);

	}
      }
    }
    public void itemStateChanged(ItemEvent e){
      Component source=(Component)e.getSource();
      if(! (source instanceof Checkbox) ) return;
      
      String name=((Checkbox)source).getName();
      // Deselection events are ignored; the event for the newly selected box is the one that
      // updates the map.
      if(e.getStateChange() ==  ItemEvent.SELECTED){
	if("ignore".equals(name)){
	  browse.setEnabled(false);
	  fileName.setEnabled(false);
	  map.setProperty("el.binfields", name);
	}else if("encode".equals(name)){
	  browse.setEnabled(false);
	  fileName.setEnabled(false);
	  map.setProperty("el.binfields", name);
	}else if("extern".equals(name)){
	  // When "stout" is true, "extern" is refused: a warning is shown and the selection reverts to
	  // "ignore" if that is stored, otherwise to "encode".
	  if(map.getBooleanProperty("stout")){
	    new XMLLongWarning((Frame)source.getParent().getParent().getParent(), "You must choose file output in order to have external DTDs!", true);
	    if(map.propertyHasValue("el.binfields", "ignore")){
	      setIgnore();
	    }else{
	      setEncode();
	    }
	    return;
	  }
	  browse.setEnabled(true);
	  fileName.setEnabled(true);
	  map.setProperty("el.binfields", name);
	}
      }
    }
  }
}
