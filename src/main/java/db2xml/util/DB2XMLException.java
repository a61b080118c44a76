package db2xml.util;

import java.sql.SQLException;

/**
 * The exception of every export step. The code tells the kind of fault; getDefaultMessage gives
 * the text of each code that the program uses.
 */
public class DB2XMLException extends Exception {

   private int code;

   public DB2XMLException(String message, int code) {
      super(message);
      this.code = code;
   }

   public DB2XMLException(int code) {
      // The message comes from getDefaultMessage.
      this(getDefaultMessage(code), code);
   }

   /**
    * Keeps the driver's message and its vendor code.
    */
   public DB2XMLException(SQLException e) {
      // The code is then the driver's vendor code, not one of the program's own codes.
      this(e.getMessage(), e.getErrorCode());
      initCause(e);
   }

   public int getCode() {
      return code;
   }

   public static String getDefaultMessage(int code) {
      switch (code) {
      case 0:  return "The file or folder cannot be read or written!";
      case 5:  return "The statement or field cannot be read!";
      case 8:  return "Illegal character found!";
      case 14: return "Your driver does not support a method that is needed!";
      case 15: return "The long text field cannot be read!";
      case 16: return "The date, time or number pattern is not valid!";
      // Ends in ": " so that a text can be appended after it.
      case 17: return "Fields of this type cannot be read: ";
      // For example, code 3 gives "Error 3".
      default: return "Error " + code;
      }
   }
}
