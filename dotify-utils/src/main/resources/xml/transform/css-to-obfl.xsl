<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" version="2.0"
                xmlns="http://www.daisy.org/ns/2011/obfl"
                xmlns:s="java:org.fensavia.pipeline.braille.css.xpath.Style"
                xmlns:o="java:org.fensavia.pipeline.braille.dotify.saxon.impl.ObflStyle"
                xmlns:m="java:org.fensavia.pipeline.braille.dotify.saxon.impl.EmbossedMediumFunctions"
                xmlns:q="java:org.fensavia.pipeline.braille.common.Query"
                exclude-result-prefixes="#all">

  <!-- an element whose display is block or list-item is a block (its margins, text-indent, page break and
       borders from its style), one with display none is left out, the others pass on their text -->
  <xsl:param name="query" select="''"/>
  <xsl:variable name="medium" select="q:get($query, 'medium')"/>

  <xsl:template match="/">
    <obfl version="2011-1" xml:lang="{(q:get($query, 'locale')[.], /*/@xml:lang, /*/@lang, 'und')[1]}">
      <layout-master name="main" page-width="{m:width($medium)}" page-height="{m:height($medium)}" duplex="false">
        <default-template>
          <header/>
          <footer/>
        </default-template>
      </layout-master>
      <sequence master="main">
        <xsl:apply-templates/>
      </sequence>
    </obfl>
  </xsl:template>

  <xsl:template match="*[s:get(string(@style), 'display') = 'none']" priority="2"/>

  <xsl:template match="*[s:get(string(@style), 'display') = ('block', 'list-item')]">
    <block>
      <xsl:for-each select="tokenize(o:attributes(string(@style)), ' ')[.]">
        <xsl:attribute name="{substring-before(., '=')}" select="substring-after(., '=')"/>
      </xsl:for-each>
      <xsl:apply-templates select="(@xml:lang, @lang)[1]"/>
      <xsl:apply-templates/>
    </block>
  </xsl:template>

  <xsl:template match="*">
    <xsl:apply-templates/>
  </xsl:template>

  <xsl:template match="*[local-name() = 'br']">
    <br/>
  </xsl:template>

  <xsl:template match="@xml:lang | @lang">
    <xsl:attribute name="xml:lang" select="."/>
  </xsl:template>
</xsl:stylesheet>
