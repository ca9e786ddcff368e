<?xml version="1.0" encoding="UTF-8"?>
<!-- One DTBook (2005-3) from (X)HTML documents in reading order (XHTML 1.0, or HTML 5 as in EPUB 3): the headings of
     the documents, ranked by their sections or their names, make the levels; the metadata come from the head of
     the first document (when metadata is 'true', a document that only gives them, the links of whose page-list
     (body/nav) point at page breaks too: elements that hold nothing or only the link's text). Image sources become absolute. The DTBook is the
     secondary result output-base-uri. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:h="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops"
                xmlns:f="http://www.fensavia.org/ns/pipeline/functions/html-to-dtbook"
                xmlns="http://www.daisy.org/z3986/2005/dtbook/" version="2.0" exclude-result-prefixes="#all">

  <xsl:variable name="heading" select="'^h[1-6]$'"/>
  <xsl:variable name="inline" select="'^(a|abbr|b|bdo|br|cite|code|dfn|em|i|kbd|q|samp|small|span|strong|sub|sup|u|var|mark|time)$'"/>
  <xsl:variable name="wrapper" select="'^(section|article|div|header|footer|main|hgroup|body)$'"/>

  <xsl:function name="f:page" as="xs:boolean">
    <xsl:param name="e" as="node()"/>
    <xsl:sequence select="$e/self::*/(matches(@class, '(^| )page-(front|normal|special)( |$)') or tokenize(@epub:type, '\s+') = 'pagebreak'
                          or (@id and not(*) and (some $a in $page-list satisfies $a/@href = concat(base-uri(.), '#', @id)
                                                  and normalize-space() = ('', normalize-space($a)))))"/>
  </xsl:function>
  <xsl:function name="f:rank" as="xs:integer">
    <xsl:param name="h" as="element()"/>
    <xsl:variable name="sections" select="count($h/ancestor::*[local-name() = ('section', 'article')])"/>
    <xsl:sequence select="min((6, if ($sections gt 0) then $sections else xs:integer(substring(local-name($h), 2))))"/>
  </xsl:function>
  <!-- the content of the wrappers (sections, divisions) as one sequence -->
  <xsl:function name="f:flat" as="node()*">
    <xsl:param name="nodes" as="node()*"/>
    <xsl:sequence select="for $n in $nodes return
      if ($n/self::*[matches(local-name(), $wrapper) and not(f:page(.))]) then f:flat($n/node())
      else if ($n/self::text()[not(normalize-space())] or $n/self::nav or $n/self::h:nav or $n/self::h:script or $n/self::h:style or $n/self::h:hr[not(f:page(.))]) then ()
      else $n"/>
  </xsl:function>
  <xsl:function name="f:levels">
    <xsl:param name="nodes" as="node()*"/>
    <xsl:param name="n" as="xs:integer"/>
    <xsl:for-each-group select="$nodes" group-starting-with="*[matches(local-name(), $heading) and f:rank(.) le $n]">
      <xsl:variable name="h" select="current-group()[1][matches(local-name(), $heading) and f:rank(.) le $n]"/>
      <xsl:choose>
        <xsl:when test="$h or $n = 1 or (current-group()/self::*[matches(local-name(), $heading)] and $n le 6)">
          <xsl:element name="level{$n}">
            <xsl:for-each select="$h">
              <xsl:element name="h{$n}">
                <xsl:apply-templates select="@*, node()" mode="inline"/>
              </xsl:element>
            </xsl:for-each>
            <xsl:sequence select="f:levels(current-group() except $h, $n + 1)"/>
          </xsl:element>
        </xsl:when>
        <xsl:when test="$n le 6">
          <xsl:sequence select="f:levels(current-group(), $n + 1)"/>
        </xsl:when>
        <xsl:otherwise>
          <xsl:sequence select="f:blocks(current-group())"/>
        </xsl:otherwise>
      </xsl:choose>
    </xsl:for-each-group>
  </xsl:function>
  <!-- block content: runs of text and inline elements in paragraphs -->
  <xsl:function name="f:blocks">
    <xsl:param name="nodes" as="node()*"/>
    <xsl:for-each-group select="$nodes[not(self::text()[not(normalize-space())])]"
                        group-adjacent="exists(self::text() | self::*[matches(local-name(), $inline) and not(f:page(.))])">
      <xsl:choose>
        <xsl:when test="current-grouping-key()">
          <p><xsl:apply-templates select="current-group()" mode="inline"/></p>
        </xsl:when>
        <xsl:otherwise>
          <xsl:apply-templates select="current-group()" mode="block"/>
        </xsl:otherwise>
      </xsl:choose>
    </xsl:for-each-group>
  </xsl:function>

  <xsl:param name="metadata" select="'false'"/>
  <xsl:param name="output-base-uri" required="yes"/>
  <xsl:variable name="docs" select="collection()[position() gt (if ($metadata = 'true') then 1 else 0)]"/>
  <xsl:variable name="page-list" select="collection()[1][$metadata = 'true']/*/h:body/h:nav[@epub:type = 'page-list']/h:a"/>

  <xsl:template name="main">
    <xsl:variable name="head" select="collection()[1]/*/h:head"/>
    <xsl:variable name="title" select="normalize-space(($head/h:meta[lower-case(@name) = 'dc:title']/@content, $head/h:title, 'untitled')[1])"/>
    <xsl:variable name="lang" select="(collection()[1]/*/(@xml:lang, @lang), 'en')[1]"/>
    <xsl:result-document href="{$output-base-uri}">
    <dtbook version="2005-3" xml:lang="{$lang}">
      <head>
        <meta name="dtb:uid" content="{($head/h:meta[matches(@name, '^dc:identifier$', 'i')]/@content, $title)[1]}"/>
        <meta name="dc:Title" content="{$title}"/>
        <xsl:for-each select="$head/h:meta[matches(@name, '^dc:', 'i') and not(matches(@name, '^dc:(title|format)$', 'i'))]">
          <meta name="dc:{upper-case(substring(@name, 4, 1))}{lower-case(substring(@name, 5))}" content="{@content}"/>
        </xsl:for-each>
      </head>
      <book>
        <frontmatter><doctitle><xsl:value-of select="$title"/></doctitle></frontmatter>
        <bodymatter>
          <xsl:sequence select="f:levels(f:flat($docs/*/h:body), 1)"/>
        </bodymatter>
      </book>
    </dtbook>
    </xsl:result-document>
  </xsl:template>

  <xsl:template match="@id|@class" mode="#all">
    <xsl:copy/>
  </xsl:template>
  <xsl:template match="@lang|@xml:lang" mode="#all">
    <xsl:attribute name="xml:lang" select="."/>
  </xsl:template>
  <xsl:template match="@*" mode="#all" priority="-1"/>

  <xsl:template match="*[f:page(.)]" mode="block inline" priority="2">
    <pagenum page="{(tokenize(@class, ' ')[starts-with(., 'page-')] ! substring-after(., 'page-'), 'normal')[1]}">
      <xsl:apply-templates select="@id"/>
      <xsl:value-of select="(normalize-space(), @title, @aria-label, $page-list[@href = concat(base-uri(current()), '#', current()/@id)])[. != ''][1]"/>
    </pagenum>
  </xsl:template>

  <xsl:template match="h:p|h:pre|h:address|h:dt|h:dd|h:caption|h:figcaption|h:*[matches(local-name(), $heading)]" mode="block">
    <xsl:element name="{if (self::h:dt or self::h:dd or self::h:caption) then local-name() else if (self::h:figcaption) then 'caption' else 'p'}">
      <xsl:apply-templates select="@*, node()" mode="inline"/>
    </xsl:element>
  </xsl:template>
  <xsl:template match="h:ul|h:ol" mode="block">
    <list type="{local-name()}">
      <xsl:apply-templates select="@*, h:li" mode="block"/>
    </list>
  </xsl:template>
  <xsl:template match="h:li|h:td|h:th" mode="block">
    <xsl:element name="{local-name()}">
      <xsl:apply-templates select="@*, @colspan, @rowspan" mode="block"/>
      <xsl:apply-templates select="node()" mode="flow"/>
    </xsl:element>
  </xsl:template>
  <xsl:template match="@colspan|@rowspan" mode="block">
    <xsl:copy/>
  </xsl:template>
  <xsl:template match="h:dl|h:table|h:thead|h:tbody|h:tfoot|h:tr" mode="block">
    <xsl:element name="{local-name()}">
      <xsl:apply-templates select="@*, *" mode="block"/>
    </xsl:element>
  </xsl:template>
  <xsl:template match="h:blockquote" mode="block">
    <blockquote>
      <xsl:apply-templates select="@*" mode="block"/>
      <xsl:sequence select="f:blocks(f:flat(node()))"/>
    </blockquote>
  </xsl:template>
  <xsl:template match="h:aside" mode="block">
    <xsl:choose>
      <xsl:when test="tokenize(@epub:type, '\s+') = ('footnote', 'endnote', 'rearnote', 'note')">
        <note id="{(@id, generate-id())[1]}">
          <xsl:sequence select="f:blocks(f:flat(node()))"/>
        </note>
      </xsl:when>
      <xsl:otherwise>
        <sidebar render="optional">
          <xsl:apply-templates select="@*" mode="block"/>
          <xsl:sequence select="f:blocks(f:flat(node()))"/>
        </sidebar>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>
  <xsl:template match="h:figure|h:img" mode="block">
    <imggroup>
      <xsl:apply-templates select="@id" mode="block"/>
      <xsl:apply-templates select="descendant-or-self::h:img" mode="inline"/>
      <xsl:apply-templates select="h:figcaption" mode="block"/>
    </imggroup>
  </xsl:template>
  <xsl:template match="*" mode="block">
    <p><xsl:apply-templates select="@*, node()" mode="inline"/></p>
  </xsl:template>

  <xsl:template match="text()|*[matches(local-name(), $inline)]" mode="flow">
    <xsl:apply-templates select="." mode="inline"/>
  </xsl:template>
  <xsl:template match="*" mode="flow">
    <xsl:apply-templates select="." mode="block"/>
  </xsl:template>

  <xsl:template match="h:img" mode="inline">
    <img src="{resolve-uri(@src, base-uri(.))}" alt="{@alt}">
      <xsl:apply-templates select="@id"/>
    </img>
  </xsl:template>
  <xsl:template match="h:a" mode="inline">
    <xsl:choose>
      <xsl:when test="matches(@href, '^[a-z]+:')">
        <a href="{@href}"><xsl:apply-templates select="@*, node()" mode="inline"/></a>
      </xsl:when>
      <xsl:when test="contains(@href, '#') and not(matches(@href, '\.smil#', 'i'))">
        <a href="#{substring-after(@href, '#')}"><xsl:apply-templates select="@*, node()" mode="inline"/></a>
      </xsl:when>
      <xsl:otherwise>
        <xsl:apply-templates mode="inline"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>
  <xsl:template match="h:*" mode="inline">
    <xsl:variable name="name" select="local-name()"/>
    <xsl:element name="{if ($name = ('i', 'b')) then map {'i': 'em', 'b': 'strong'}($name)
                        else if (matches($name, '^(abbr|bdo|br|cite|code|dfn|em|kbd|q|samp|strong|sub|sup|span)$')) then $name else 'span'}">
      <xsl:apply-templates select="@*, node()" mode="inline"/>
    </xsl:element>
  </xsl:template>
</xsl:stylesheet>
