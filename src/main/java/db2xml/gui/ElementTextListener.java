/*
 * Writes each edit of a named text component into the map under the component's name.
 */
package db2xml.gui;

import db2xml.util.JDBCXMLProperties;

import java.awt.TextComponent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/** TextListener for ElementDialog.
 * 
 */
class ElementTextListener implements TextListener{
  private JDBCXMLProperties map;

  public void textValueChanged(TextEvent e){
    TextComponent c=(TextComponent)e.getSource();	
    // The component's name must be the property key, as addRowElement sets it.
    map.setProperty(c.getName(), c.getText());
  }

  ElementTextListener(JDBCXMLProperties m){
    map=m;
  }
}
