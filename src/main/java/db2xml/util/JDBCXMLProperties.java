package db2xml.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The one settings map that every dialog and every export step shares. It starts with the
 * defaults of the resource db2xml.properties; a settings file may be loaded over them.
 */
public class JDBCXMLProperties extends Properties {

   public JDBCXMLProperties() {
      try {
         // The name is resolved relative to this class's package.
         InputStream in = getClass().getResourceAsStream("db2xml.properties");
         load(in);
         in.close();
      } catch (IOException e) {
         // Unchecked, so callers of the constructor need not declare an exception.
         throw new IllegalStateException("The default settings cannot be read: " + e.getMessage());
      }
   }

   /**
    * "true" is true; any other value and a missing one are false.
    */
   public boolean getBooleanProperty(String key) {
      // Case matters, so "TRUE" also counts as false.
      return "true".equals(getProperty(key));
   }

   public void setBooleanProperty(String key, boolean value) {
      // Stored as "true" or "false", which getBooleanProperty reads back.
      setProperty(key, "" + value);
   }

   public boolean propertyHasValue(String key, String value) {
      // A missing key gives false. value itself must not be null.
      return value.equals(getProperty(key));
   }

   public void removeProperty(String key) {
      remove(key);
   }

   /**
    * True when the attribute with this switch is to be written. Attributes without a switch
    * (ISNULL, HREF) always count.
    */
   public boolean useAttribute(String propertyName) {
      return propertyName == null || getBooleanProperty(propertyName);
   }

   /**
    * True when an internal or an external DTD is to be generated.
    */
   public boolean genDTD() {
      // Any other value, or none, means no DTD.
      return propertyHasValue("genDTD", "intern") || propertyHasValue("genDTD", "extern");
   }

   public boolean genDocument() {
      return getBooleanProperty("genData");
   }

   /**
    * The keys of the element names that the user may choose.
    */
   public Enumeration getElements() {
      Vector v = new Vector();
      v.addElement("elname.database");
      v.addElement("elname.table");
      v.addElement("elname.record");
      return v.elements();
   }

   public String getMimeEncoding() {
      // UTF-8 when unset. This name serves both as the Java writer encoding and in the XML
      // declaration.
      return getProperty("encoding", "UTF-8");
   }
}
