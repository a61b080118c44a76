package db2xml.xml;

import java.util.Vector;

/**
 * An attribute of the field elements. Each kind has one shared instance (getAtt) with its XML
 * name, the property that switches it on, its range in an internal DTD and its parameter entity
 * in an external one. Fixed attributes carry the column's value in the DTD.
 */
public class XMLAttribute {

   /** attribute kinds of every field, and those of each column type */
   public static final int[] GENATT     = {0, 1, 2, 13, 11};
   public static final int[] INTATT     = {5, 8, 10};
   public static final int[] TINYINTATT = {5, 10};
   public static final int[] CHARATT    = {3, 4};
   public static final int[] NUMATT     = {5, 6, 7, 8, 10};
   public static final int[] BINATT     = {4, 9, 12};

   private static final String BOOLEAN = "(true|false)";

   /**
    * Each entry's kind must equal its position, since getAtt(kind) indexes this array. XMLDocument
    * walks kinds 0 to 13.
    */
   private static final XMLAttribute[] atts = {
      new XMLAttribute(0,  "TYPE",          "at.type",          true,  null,                   "%types;"),
      new XMLAttribute(1,  "NULLABLE",      "at.nullable",      true,  "(true|false|unknown)", "%nullable;"),
      new XMLAttribute(2,  "UPDATABLE",     "at.updatable",     true,  "(R|RW|UNKOWN)",        "%updatable;"),
      new XMLAttribute(3,  "CASESENSITIVE", "at.caseSensitive", true,  BOOLEAN,                "%boolean;"),
      new XMLAttribute(4,  "LENGTH",        "at.length",        true,  "CDATA",                null),
      new XMLAttribute(5,  "AUTOINCREMENT", "at.autoIncrement", true,  BOOLEAN,                "%boolean;"),
      new XMLAttribute(6,  "CURRENCY",      "at.currency",      true,  BOOLEAN,                "%boolean;"),
      new XMLAttribute(7,  "SCALE",         "at.scale",         true,  "CDATA",                null),
      new XMLAttribute(8,  "PRECISION",     "at.precision",     true,  "CDATA",                null),
      new XMLAttribute(9,  "ENCODING",      "at.encoding",      true,  "CDATA",                null),
      new XMLAttribute(10, "SIGNED",        "at.signed",        true,  BOOLEAN,                "%boolean;"),
      new XMLAttribute(11, "ISNULL",        null,               false, BOOLEAN,                "%boolean;"),
      new XMLAttribute(12, "HREF",          null,               false, "CDATA",                null),
      new XMLAttribute(13, "FIELDNAME",     "at.fieldName",     true,  "CDATA",                null)
   };

   private int kind;
   private String xmlName, propertyName, range, entity;
   private boolean fixed;
   /** the local type names collected for the TYPE attribute */
   private Vector types = new Vector();

   private XMLAttribute(int kind, String xmlName, String propertyName, boolean fixed,
                        String range, String entity) {
      this.kind = kind;
      this.xmlName = xmlName;
      this.propertyName = propertyName;
      this.fixed = fixed;
      this.range = range;
      this.entity = entity;
   }

   public static XMLAttribute getAtt(int kind) {
      // A kind outside 0 to 13 throws ArrayIndexOutOfBoundsException.
      return atts[kind];
   }

   public int getKind() {
      return kind;
   }

   public String getXMLName() {
      return xmlName;
   }

   public String getPropertyName() {
      return propertyName;
   }

   public boolean isFixed() {
      return fixed;
   }

   /**
    * The range in an internal DTD. TYPE enumerates the collected type names; while there are
    * none, or one of them is no name token (a name with a space), it is CDATA.
    */
   public String getRange() {
      // Only TYPE has a range built from the collected names. The other kinds have fixed ranges.
      if (kind != 0)
         return range;
      if (types.isEmpty())
         return "CDATA";
      StringBuffer b = new StringBuffer("(");
      for (int i = 0; i < types.size(); i++) {
         String type = (String)types.elementAt(i);
         for (int j = 0; j < type.length(); j++) {
            char ch = type.charAt(j);
            // A name token allows only letters, digits and ". - _ :". For example, VARCHAR and
            // INTEGER give "(VARCHAR|INTEGER)", but a type named "DOUBLE PRECISION" turns the
            // whole range into CDATA.
            if (!Character.isLetterOrDigit(ch) && ".-_:".indexOf(ch) < 0)
               return "CDATA";
         }
         if (i > 0)
            b.append('|');
         b.append(type);
      }
      return b.append(')').toString();
   }

   /**
    * The parameter entity that stands for the range in an external DTD, or null for CDATA.
    */
   public String getEntity() {
      return entity;
   }

   public void addType(String type) {
      // Null and duplicate names are ignored, and the first-seen order is kept.
      if (type != null && !types.contains(type))
         types.addElement(type);
   }

   public void clearTypes() {
      types.removeAllElements();
   }
}
