<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://www.w3.org/1999/xhtml" version="2.0" exclude-result-prefixes="#all">

  <xsl:template match="/*" priority="2">
    <html>
      <xsl:namespace name="epub" select="'http://www.idpf.org/2007/ops'"/>
      <xsl:copy-of select="namespace::*[not(. = ('http://www.w3.org/1999/xhtml', ''))]"/>
      <xsl:apply-templates select="@*|node()"/>
    </html>
  </xsl:template>

  <xsl:template match="h:*|*[namespace-uri() = '']">
    <xsl:element name="{(map {'acronym':'abbr', 'tt':'code', 'center':'div', 'big':'span', 'font':'span',
                         'strike':'s', 'basefont':'span', 'dir':'ul', 'menu':'ul'}(local-name()), local-name())[1]}"
                 namespace="http://www.w3.org/1999/xhtml">
      <xsl:apply-templates select="@*"/>
      <xsl:if test="local-name() = ('center', 'big', 'font', 'basefont')">
        <xsl:attribute name="class" select="string-join((@class, local-name()), ' ')"/>
      </xsl:if>
      <xsl:apply-templates/>
    </xsl:element>
  </xsl:template>

  <xsl:template match="*">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="@*|text()|comment()|processing-instruction()">
    <xsl:copy/>
  </xsl:template>

  <xsl:template match="@xml:lang">
    <xsl:copy/>
    <xsl:if test="not(../@lang)">
      <xsl:attribute name="lang" select="."/>
    </xsl:if>
  </xsl:template>
  <xsl:template match="@lang[../@xml:lang]">
    <xsl:attribute name="lang" select="../@xml:lang"/>
  </xsl:template>

  <xsl:template match="*[local-name() = 'a']/@name">
    <xsl:if test="not(../@id) and not(//@id = current())">
      <xsl:attribute name="id" select="."/>
    </xsl:if>
  </xsl:template>

  <xsl:template match="*[local-name() = 'meta'][lower-case(@http-equiv) = 'content-type']" priority="1">
    <meta charset="UTF-8"/>
  </xsl:template>

  <xsl:template match="@align|@valign|@bgcolor|@cellpadding|@cellspacing|@clear|@hspace|@vspace|@summary|@language
                       |@charset[not(parent::*[local-name() = 'meta'])]|@rev|@compact|@nowrap|@frame|@rules|@char|@charoff|@axis|@xml:space|@profile
                       |@border|@face|@size|@color|@type[parent::*[local-name() = ('ul', 'li')]]
                       |@version|@width[not(parent::*[local-name() = ('img', 'video', 'canvas', 'embed', 'object', 'iframe')])]
                       |@height[not(parent::*[local-name() = ('img', 'video', 'canvas', 'embed', 'object', 'iframe')])]"/>
</xsl:stylesheet>
