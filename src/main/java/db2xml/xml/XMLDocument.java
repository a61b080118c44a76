package db2xml.xml;

import db2xml.util.Encode;
import db2xml.util.JDBCXMLProperties;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

/**
 * The XML document of one export. The queries fill its DTD and data line by line; write puts
 * them out whole, under the root element named by elname.database.
 */
public class XMLDocument {

   /**
    * Every line of the document and of the DTD ends with this platform separator.
    */
   public static String lineSep = System.getProperty("line.separator");

   private JDBCXMLProperties map;
   private Vector dtd = new Vector();
   private Vector data = new Vector();
   private Vector tables = new Vector();

   public XMLDocument(JDBCXMLProperties map) {
      this.map = map;
   }

   public void addToDTD(String line) {
      dtd.addElement(line);
   }

   public void addToData(String line) {
      data.addElement(line);
   }

   /**
    * Names a table element that the root element holds, in the order of the queries.
    */
   public void addTable(String tableTag) {
      tables.addElement(tableTag);
   }

   /**
    * The output of an export: standard output when stout is set, else the file fileName in
    * workingDir. Closing the stream of standard output only flushes it.
    */
   public static OutputStream openOutput(JDBCXMLProperties map, String fileName)
         throws IOException {
      // stout takes precedence over fileName, which may then be null.
      if (map.getBooleanProperty("stout"))
         return new BufferedOutputStream(System.out) {
            public void close() throws IOException {
               flush();
            }
         };
      // workingDir ends with the separator, so plain joining gives the path. Without workingDir,
      // the name is relative to the current folder.
      return new FileOutputStream(getDirectory(map) + fileName);
   }

   private static String getDirectory(JDBCXMLProperties map) {
      String dir = map.getProperty("workingDir");
      return (dir == null) ? "" : dir;
   }

   /**
    * Writes the document to the output of openOutput; an external DTD goes to a file beside it,
    * named after the output file, or after the root element for standard output.
    */
   public void write(String fileName) throws IOException {
      String root = map.getProperty("elname.database");
      String encoding = map.getMimeEncoding();
      // The writer and the XML declaration use the same name. An encoding unknown to Java throws
      // UnsupportedEncodingException here.
      Writer out = new OutputStreamWriter(openOutput(map, fileName), encoding);
      out.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>" + lineSep);
      String href = map.getProperty("stylesheetURL");
      if (href != null && href.length() > 0)
         out.write("<?xml-stylesheet href=\"" + Encode.encodeString(href) + "\" type=\""
                   + map.getProperty("stylesheetType") + "\"?>" + lineSep);
      if (map.propertyHasValue("genDTD", "intern")) {
         out.write("<!DOCTYPE " + root + " [" + lineSep);
         writeDTD(out, root);
         out.write("]>" + lineSep);
      } else if (map.propertyHasValue("genDTD", "extern")) {
         String dtdName = root;
         if (!map.getBooleanProperty("stout")) {
            int dot = fileName.lastIndexOf('.');
            // For example, "out.xml" gives "out", "out" stays "out", and ".xml" keeps the whole
            // name, since a leading dot does not count.
            dtdName = (dot > 0) ? fileName.substring(0, dot) : fileName;
         }
         dtdName += ".dtd";
         Writer dtdOut = new OutputStreamWriter(
            new FileOutputStream(getDirectory(map) + dtdName), encoding);
         dtdOut.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>" + lineSep);
         // The parameter entities of the attribute ranges come before the ATTLISTs that use them.
         Vector declared = new Vector();
         // 13 is the last kind.
         for (int kind = 0; kind <= 13; kind++) {
            XMLAttribute a = XMLAttribute.getAtt(kind);
            String entity = a.getEntity();
            // Several kinds share "%boolean;", so each entity is declared only once.
            if (entity != null && !declared.contains(entity)) {
               declared.addElement(entity);
               // Strips '%' and ';', so "%boolean;" gives the entity name "boolean".
               dtdOut.write("<!ENTITY % " + entity.substring(1, entity.length() - 1) + " \""
                            + a.getRange() + "\">" + lineSep);
            }
         }
         writeDTD(dtdOut, root);
         dtdOut.close();
         // The SYSTEM identifier is the bare file name, which resolves relative to the document.
         out.write("<!DOCTYPE " + root + " SYSTEM \"" + dtdName + "\">" + lineSep);
      }
      out.write("<" + root + ">" + lineSep);
      // With genData off, the root element is still written, but it is empty.
      if (map.genDocument())
         writeLines(out, data);
      out.write("</" + root + ">" + lineSep);
      out.close();
   }

   private void writeDTD(Writer out, String root) throws IOException {
      // For example, tables A and B give "<!ELEMENT db (A, B)>", and no tables give "<!ELEMENT db
      // EMPTY>".
      StringBuffer b = new StringBuffer("  <!ELEMENT " + root);
      for (int i = 0; i < tables.size(); i++)
         b.append((i == 0) ? " (" : ", ").append(tables.elementAt(i));
      b.append(tables.isEmpty() ? " EMPTY>" : ")>");
      out.write(b.toString() + lineSep);
      writeLines(out, dtd);
   }

   private void writeLines(Writer out, Vector lines) throws IOException {
      for (int i = 0; i < lines.size(); i++)
         out.write(lines.elementAt(i) + lineSep);
   }
}
