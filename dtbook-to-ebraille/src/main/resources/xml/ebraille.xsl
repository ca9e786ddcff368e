<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" version="2.0"
                xmlns:h="http://www.w3.org/1999/xhtml" xmlns:opf="http://www.idpf.org/2007/opf"
                xmlns:dc="http://purl.org/dc/elements/1.1/"
                xmlns:t="java:org.fensavia.pipeline.braille.css.xpath.StyledText"
                exclude-result-prefixes="#all">

  <!-- the text of an HTML document in braille (braille blanks as spaces); a package document names the format -->
  <xsl:template match="@* | node()">
    <xsl:copy>
      <xsl:apply-templates select="@* | node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="h:html//text()[not(ancestor::h:script or ancestor::h:style)][normalize-space()]">
    <xsl:value-of select="translate(t:translate(., string(ancestor::*[@style][1]/@style),
                          string(ancestor::*[@xml:lang or @lang][1]/(@xml:lang, @lang)[1])), '&#x2800;', ' ')"/>
  </xsl:template>

  <xsl:template match="opf:metadata">
    <xsl:copy>
      <xsl:apply-templates select="@* | node()"/>
      <dc:format>eBraille 1.0</dc:format>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
