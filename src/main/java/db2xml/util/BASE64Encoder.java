package db2xml.util;

import java.util.Base64;

/**
 * Base64 text of binary field values, handed on to java.util.Base64.
 */
public class BASE64Encoder {

   /**
    * Encodes on one line.
    */
   public String encode(byte[] b) {
      // One line with no breaks, whatever the length.
      return Base64.getEncoder().encodeToString(b);
   }

   /**
    * Encodes in lines of 76 characters. A NULL value gives an empty text.
    */
   public String encodeBuffer(byte[] b) {
      if (b == null)
         return "";
      // No separator follows the last line. For example, 57 bytes give one 76-character line, and
      // 58 bytes give two lines.
      return Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(b);
   }
}
