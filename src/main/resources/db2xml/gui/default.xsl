<?xml version="1.0"?>
<!-- The default stylesheet: a heading and an HTML table for each table element, with a header
     row of the field names and a row per record. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/*">
    <html>
      <head><title><xsl:value-of select="name()"/></title></head>
      <body><xsl:apply-templates select="*"/></body>
    </html>
  </xsl:template>
  <xsl:template match="/*/*">
    <h2><xsl:value-of select="name()"/></h2>
    <table border="1">
      <tr><xsl:for-each select="*[1]/*"><th><xsl:value-of select="name()"/></th></xsl:for-each></tr>
      <xsl:for-each select="*">
        <tr><xsl:for-each select="*"><td><xsl:value-of select="."/></td></xsl:for-each></tr>
      </xsl:for-each>
    </table>
  </xsl:template>
</xsl:stylesheet>
