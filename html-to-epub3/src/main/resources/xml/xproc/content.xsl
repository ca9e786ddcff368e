<?xml version="1.0" encoding="UTF-8"?>
<!-- A content document: ids on headings and page breaks (for the navigation document), a title in its head. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops" version="2.0"
                exclude-result-prefixes="#all">
  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>
  <xsl:template match="h:h1|h:h2|h:h3|h:h4|h:h5|h:h6|*[tokenize(@epub:type, '\s+') = 'pagebreak']">
    <xsl:copy>
      <xsl:attribute name="id" select="concat(if (@epub:type) then 'page_' else 'h_', generate-id())"/>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>
  <xsl:template match="h:head[not(h:title[normalize-space()])]">
    <xsl:copy>
      <xsl:apply-templates select="@*|node() except h:title"/>
      <title><xsl:value-of select="(//(h:h1|h:h2|h:h3|h:h4|h:h5|h:h6)[normalize-space()][1]/normalize-space(), 'Untitled')[1]"/></title>
    </xsl:copy>
  </xsl:template>
  <xsl:template match="h:html[not(h:head)]">
    <xsl:copy>
      <xsl:apply-templates select="@*"/>
      <head><title><xsl:value-of select="(//(h:h1|h:h2|h:h3|h:h4|h:h5|h:h6)[normalize-space()][1]/normalize-space(), 'Untitled')[1]"/></title></head>
      <xsl:apply-templates/>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
