package db2xml.util;

import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The MIME names of the character encodings that the XML output may use.
 */
public class Mime2Java {

   /**
    * The list order is the order in which the names are offered.
    */
   private static final String[] MIME_NAMES = {
      "UTF-8", "UTF-16", "US-ASCII", "ISO-8859-1", "ISO-8859-2", "ISO-8859-5",
      "ISO-8859-7", "ISO-8859-9", "ISO-8859-15", "windows-1252", "KOI8-R",
      "Shift_JIS", "EUC-JP", "ISO-2022-JP", "EUC-KR", "GB2312", "Big5"
   };

   /**
    * Returns those MIME names whose encoding this JVM supports.
    */
   public static Enumeration getMimeTypes() {
      Vector v = new Vector();
      for (int i = 0; i < MIME_NAMES.length; i++) {
         // Names this JVM does not support are left out, and the others keep their order.
         if (Charset.isSupported(MIME_NAMES[i]))
            v.addElement(MIME_NAMES[i]);
      }
      return v.elements();
   }
}
