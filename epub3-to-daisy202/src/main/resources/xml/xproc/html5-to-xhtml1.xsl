<?xml version="1.0" encoding="UTF-8"?>
<!-- An EPUB 3 content document as XHTML 1.0: sections and other HTML 5 elements as div, page breaks as page-normal
     spans, epub:type as class, links to .xhtml files to .html; when first is true, it gets the metadata of the
     second document (the head of an XHTML document). The links of the page-list of the second document's body
     point at page breaks too: elements that hold nothing or only the link's text, numbered by it. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:h="http://www.w3.org/1999/xhtml"
                xmlns:epub="http://www.idpf.org/2007/ops" xmlns="http://www.w3.org/1999/xhtml"
                version="2.0" exclude-result-prefixes="#all">
  <xsl:param name="first" select="'false'"/>
  <xsl:variable name="page-list" select="collection()[2]/*/h:body/h:nav[@epub:type = 'page-list']/h:a"/>

  <xsl:template match="h:head">
    <head>
      <xsl:apply-templates select="h:title"/>
      <xsl:if test="$first = 'true'">
        <xsl:copy-of select="collection()[2]/*/h:head/h:meta" copy-namespaces="no"/>
      </xsl:if>
    </head>
  </xsl:template>
  <xsl:template match="*[tokenize(@epub:type, '\s+') = 'pagebreak']
                       |*[@id and not(*) and (some $a in $page-list satisfies $a/@href = concat(base-uri(.), '#', @id)
                                                    and normalize-space() = ('', normalize-space($a)))]" priority="2">
    <span class="page-normal">
      <xsl:copy-of select="@id"/>
      <xsl:value-of select="(normalize-space(), @title, @aria-label, $page-list[@href = concat(base-uri(current()), '#', current()/@id)])[. != ''][1]"/>
    </span>
  </xsl:template>
  <xsl:template match="h:section|h:article|h:header|h:footer|h:nav|h:main|h:aside|h:figure|h:figcaption|h:hgroup|h:details|h:summary">
    <div class="{string-join((local-name(), tokenize(@epub:type, '\s+')), ' ')}">
      <xsl:apply-templates select="@* except @class, node()"/>
    </div>
  </xsl:template>
  <xsl:template match="h:mark|h:time">
    <span><xsl:apply-templates select="@*, node()"/></span>
  </xsl:template>
  <xsl:template match="*">
    <xsl:element name="{local-name()}">
      <xsl:apply-templates select="@*, node()"/>
    </xsl:element>
  </xsl:template>
  <xsl:template match="@id|@class|@title|@dir|@src|@alt|@colspan|@rowspan|@width|@height|@xml:lang">
    <xsl:copy/>
  </xsl:template>
  <xsl:template match="@epub:type[not(../@class)]">
    <xsl:attribute name="class" select="."/>
  </xsl:template>
  <xsl:template match="@lang">
    <xsl:copy/>
    <xsl:if test="not(../@xml:lang)">
      <xsl:attribute name="xml:lang" select="."/>
    </xsl:if>
  </xsl:template>
  <xsl:template match="@href">
    <xsl:attribute name="href" select="if (matches(., '^[a-z]+:')) then . else replace(., '\.xhtml(#|$)', '.html$1')"/>
  </xsl:template>
  <xsl:template match="@*"/>
</xsl:stylesheet>
