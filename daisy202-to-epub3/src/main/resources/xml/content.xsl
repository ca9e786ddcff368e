<?xml version="1.0" encoding="UTF-8"?>
<!-- A DAISY 2.02 text document as EPUB content: page numbers as page breaks, links to SMIL files dropped. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:h="http://www.w3.org/1999/xhtml"
                xmlns:epub="http://www.idpf.org/2007/ops" version="2.0" exclude-result-prefixes="#all">
  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>
  <xsl:template match="h:span[tokenize(@class, '\s+') = ('page-normal', 'page-front', 'page-special')]">
    <xsl:copy>
      <xsl:attribute name="epub:type" select="'pagebreak'"/>
      <xsl:attribute name="title" select="normalize-space()"/>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>
  <xsl:template match="h:a[matches(@href, '\.smil(#|$)', 'i')]">
    <xsl:apply-templates/>
  </xsl:template>
  <xsl:template match="h:meta[starts-with(@name, 'ncc:')]"/>
</xsl:stylesheet>
