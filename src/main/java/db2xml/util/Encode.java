package db2xml.util;

/**
 * Escapes text for XML output.
 */
public class Encode {

   /**
    * Escapes a text so that it may stand in a double-quoted XML attribute value.
    */
   public static String encodeString(String s) {
      // Room for a few entities before the buffer has to grow.
      StringBuffer b = new StringBuffer(s.length() + 16);
      for (int i = 0; i < s.length(); i++) {
         char ch = s.charAt(i);
         switch (ch) {
         case '&': b.append("&amp;"); break;
         case '<': b.append("&lt;"); break;
         case '>': b.append("&gt;"); break;
         case '"': b.append("&quot;"); break;
         // An apostrophe is kept as it is, which is enough only inside double quotes.
         default:  b.append(ch);
         }
      }
      return b.toString();
   }
}
