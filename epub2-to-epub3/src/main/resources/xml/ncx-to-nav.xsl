<?xml version="1.0" encoding="UTF-8"?>
<!-- An NCX to a navigation document beside it: the navMap as toc, the pageList as page-list. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns="http://www.w3.org/1999/xhtml"
                xmlns:ncx="http://www.daisy.org/z3986/2005/ncx/" xmlns:epub="http://www.idpf.org/2007/ops"
                version="2.0" exclude-result-prefixes="#all">
  <xsl:param name="lang"/>
  <xsl:template match="/ncx:ncx">
    <html>
      <xsl:namespace name="epub" select="'http://www.idpf.org/2007/ops'"/>
      <xsl:for-each select="(@xml:lang[. != ''], $lang[. != ''])[1]">
        <xsl:attribute name="lang" select="."/>
        <xsl:attribute name="xml:lang" select="."/>
      </xsl:for-each>
      <head>
        <meta charset="UTF-8"/>
        <title><xsl:value-of select="(normalize-space(ncx:docTitle), 'Contents')[. != ''][1]"/></title>
      </head>
      <body>
        <nav epub:type="toc" id="toc">
          <ol><xsl:apply-templates select="ncx:navMap/ncx:navPoint"/></ol>
        </nav>
        <xsl:if test="ncx:pageList/ncx:pageTarget">
          <nav epub:type="page-list" hidden="">
            <ol><xsl:apply-templates select="ncx:pageList/ncx:pageTarget"/></ol>
          </nav>
        </xsl:if>
      </body>
    </html>
  </xsl:template>
  <xsl:template match="ncx:navPoint|ncx:pageTarget">
    <li>
      <a href="{ncx:content/@src}"><xsl:value-of select="(normalize-space(ncx:navLabel[1]), @value, '-')[. != ''][1]"/></a>
      <xsl:if test="ncx:navPoint">
        <ol><xsl:apply-templates select="ncx:navPoint"/></ol>
      </xsl:if>
    </li>
  </xsl:template>
</xsl:stylesheet>
