<?xml version="1.0" encoding="UTF-8"?>
<!-- A DAISY 3 book of Z39.86-2002 (version 1.1.0; its documents as px:daisy3-load gives them, package file first)
     upgraded to Z39.86-2005: the documents in the namespaces and versions of 2005 with the metadata it requires, in
     output-dir, as secondary results; the primary result is the file set. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:d="http://www.fensavia.org/ns/pipeline/data" xmlns:pf="http://www.fensavia.org/ns/pipeline/functions"
                xmlns:opf="http://openebook.org/namespaces/oeb-package/1.0/" xmlns:dc="http://purl.org/dc/elements/1.1/"
                xmlns:map="http://www.w3.org/2005/xpath-functions/map" version="2.0" exclude-result-prefixes="#all">
  <xsl:import href="http://www.fensavia.org/pipeline/modules/smil-utils/clock-functions.xsl"/>
  <xsl:param name="output-dir" required="yes"/>

  <xsl:variable name="opf" select="collection()[1]/opf:package"/>
  <xsl:variable name="dir" select="replace(base-uri($opf), '/[^/]*$', '/')"/>
  <xsl:variable name="uid" select="string($opf//dc:Identifier[@id = $opf/@unique-identifier])"/>
  <xsl:variable name="smils" select="collection()/*[local-name() = 'smil']"/>
  <xsl:variable name="types" select="map {
    'ncx': ('http://www.daisy.org/z3986/2005/ncx/', '2005-1', 'application/x-dtbncx+xml', 'ncx 2005-1', 'ncx-2005-1'),
    'smil': ('http://www.w3.org/2001/SMIL20/', '', 'application/smil', 'dtbsmil 2005-2', 'dtbsmil-2005-2'),
    'dtbook': ('http://www.daisy.org/z3986/2005/dtbook/', '2005-3', 'application/x-dtbook+xml', 'dtbook 2005-3', 'dtbook-2005-3'),
    'resources': ('http://www.daisy.org/z3986/2005/resource/', '2005-1', 'application/x-dtbresource+xml', 'resource 2005-1', 'resource-2005-1')}"/>
  <!-- the targets of the NCX in reading order (the SMIL files in spine order), for the playOrder it lacks -->
  <xsl:variable name="ids" select="for $s in $smils return $s//@id/concat(base-uri(..), '#', .)"/>
  <xsl:variable name="reading" select="map:merge(for $i in 1 to count($ids) return map {$ids[$i]: $i}, map {'duplicates': 'use-first'})"/>
  <xsl:variable name="play" as="xs:string*">
    <xsl:perform-sort select="distinct-values(collection()/*[local-name() = 'ncx']//*[local-name() = 'content']/string(resolve-uri(@src, base-uri(.))))">
      <xsl:sort select="$reading(.)"/>
    </xsl:perform-sort>
  </xsl:variable>

  <xsl:function name="d:duration" as="xs:double">
    <xsl:param name="smil" as="element()"/>
    <xsl:sequence select="sum($smil//*[local-name() = 'audio']/((pf:smil-clock-seconds(@clipEnd), 0)[1] - (pf:smil-clock-seconds(@clipBegin), 0)[1]))"/>
  </xsl:function>
  <xsl:function name="d:meta" as="element()?">
    <xsl:param name="head" as="element()"/>
    <xsl:param name="name" as="xs:string"/>
    <xsl:param name="content"/>
    <xsl:if test="not($head/*[local-name() = 'meta'][@name = $name])">
      <xsl:element name="meta" namespace="{namespace-uri($head)}">
        <xsl:attribute name="name" select="$name"/>
        <xsl:attribute name="content" select="$content"/>
      </xsl:element>
    </xsl:if>
  </xsl:function>

  <xsl:template match="/">
    <d:fileset>
      <xsl:attribute name="xml:base" select="$output-dir"/>
      <xsl:for-each select="$opf/opf:manifest/opf:item">
        <xsl:variable name="doc" select="collection()[base-uri(*) = resolve-uri(current()/@href, $dir)]/*"/>
        <xsl:variable name="type" select="$types(local-name($doc))"/>
        <d:file href="{@href}" media-type="{($type[3], @media-type)[1]}">
          <xsl:if test="exists($type)">
            <xsl:attribute name="doctype" select="concat('&lt;!DOCTYPE ', local-name($doc), ' PUBLIC &quot;-//NISO//DTD ', $type[4],
                                                         '//EN&quot; &quot;http://www.daisy.org/z3986/2005/', $type[5], '.dtd&quot;&gt;')"/>
          </xsl:if>
          <xsl:if test="$doc is $opf">
            <xsl:attribute name="doctype">&lt;!DOCTYPE package PUBLIC "+//ISBN 0-9673008-1-9//DTD OEB 1.2 Package//EN" "http://openebook.org/dtds/oeb-1.2/oebpkg12.dtd"&gt;</xsl:attribute>
          </xsl:if>
          <xsl:if test="not($doc)">
            <xsl:attribute name="original-href" select="resolve-uri(@href, $dir)"/>
          </xsl:if>
        </d:file>
      </xsl:for-each>
    </d:fileset>
    <xsl:for-each select="collection()/*">
      <xsl:result-document href="{$output-dir}{substring(base-uri(.), string-length($dir) + 1)}">
        <xsl:apply-templates select="."/>
      </xsl:result-document>
    </xsl:for-each>
  </xsl:template>

  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>

  <!-- the package file -->
  <xsl:template match="dc:Format/text()">ANSI/NISO Z39.86-2005</xsl:template>
  <xsl:template match="opf:meta[@name = 'dtb:multimediaType']/@content">
    <xsl:attribute name="content" select="replace(replace(., 'Ncc$', 'NCX'), 'NCC$', 'NCX')"/>
  </xsl:template>
  <xsl:template match="opf:x-metadata">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
      <xsl:if test="not(opf:meta[@name = 'dtb:multimediaContent'])">
        <meta xmlns="http://openebook.org/namespaces/oeb-package/1.0/" name="dtb:multimediaContent"
              content="{string-join((if (//opf:item[starts-with(@media-type, 'audio/')]) then 'audio' else (),
                                     if (collection()/*[local-name() = 'dtbook']) then 'text' else (),
                                     if (//opf:item[starts-with(@media-type, 'image/')]) then 'image' else ()), ',')}"/>
      </xsl:if>
      <xsl:if test="not(opf:meta[@name = 'dtb:totalTime'])">
        <meta xmlns="http://openebook.org/namespaces/oeb-package/1.0/" name="dtb:totalTime" content="{pf:smil-full-clock(sum($smils/d:duration(.)))}"/>
      </xsl:if>
    </xsl:copy>
  </xsl:template>
  <xsl:template match="opf:item/@media-type">
    <xsl:variable name="doc" select="collection()[base-uri(*) = resolve-uri(current()/../@href, $dir)]/*"/>
    <xsl:attribute name="media-type" select="($types(local-name($doc))[3], .)[1]"/>
  </xsl:template>

  <!-- the NCX, SMIL files, DTBook and resource file -->
  <xsl:template match="/*[not(self::opf:package)]//*" priority="-0.1">
    <xsl:element name="{local-name()}" namespace="{$types(local-name(/*))[1]}">
      <xsl:apply-templates select="@*|node()"/>
    </xsl:element>
  </xsl:template>
  <xsl:template match="/*[not(self::opf:package)]">
    <xsl:variable name="type" select="$types(local-name())"/>
    <xsl:element name="{local-name()}" namespace="{$type[1]}">
      <xsl:apply-templates select="@* except @version"/>
      <xsl:if test="$type[2]">
        <xsl:attribute name="version" select="$type[2]"/>
      </xsl:if>
      <xsl:apply-templates/>
    </xsl:element>
  </xsl:template>
  <xsl:template match="/*[not(self::opf:package)]//@lang">
    <xsl:attribute name="xml:lang" select="."/>
  </xsl:template>
  <!-- in the NCX, a navList of class pagenum is the pageList; its targets and the others get a playOrder if they lack it -->
  <xsl:template match="*[local-name() = 'navList'][@class = 'pagenum']">
    <xsl:element name="pageList" namespace="{$types('ncx')[1]}">
      <xsl:apply-templates select="@*|node()"/>
    </xsl:element>
  </xsl:template>
  <xsl:template match="*[local-name() = ('navPoint', 'navTarget', 'pageTarget')]">
    <xsl:variable name="page" select="local-name() = 'pageTarget' or local-name() = 'navTarget' and ../@class = 'pagenum'"/>
    <xsl:variable name="label" select="normalize-space(*[local-name() = 'navLabel'])"/>
    <xsl:element name="{if ($page) then 'pageTarget' else local-name()}" namespace="{$types('ncx')[1]}">
      <xsl:apply-templates select="@*"/>
      <xsl:if test="$page and not(@type)">
        <xsl:attribute name="type" select="if ($label castable as xs:integer) then 'normal' else if (matches($label, '^[ivxlcdm]+$', 'i')) then 'front' else 'special'"/>
      </xsl:if>
      <xsl:if test="not(@playOrder)">
        <xsl:attribute name="playOrder" select="index-of($play, string(resolve-uri(*[local-name() = 'content']/@src, base-uri(.))))"/>
      </xsl:if>
      <xsl:apply-templates/>
    </xsl:element>
  </xsl:template>
  <xsl:template match="@clip-begin|@clip-end">
    <xsl:attribute name="{if (name() = 'clip-begin') then 'clipBegin' else 'clipEnd'}" select="."/>
  </xsl:template>
  <xsl:template match="/*[local-name() = ('ncx', 'smil', 'dtbook')]/*[local-name() = 'head']" priority="1">
    <xsl:variable name="root" select="/*"/>
    <xsl:variable name="head">
      <xsl:next-match/>
    </xsl:variable>
    <xsl:for-each select="$head/*">
      <xsl:copy>
        <xsl:sequence select="@*, node(), d:meta(., 'dtb:uid', $uid)"/>
        <xsl:for-each select="index-of($smils/generate-id(), generate-id($root))">
          <xsl:sequence select="d:meta($head/*, 'dtb:totalElapsedTime', pf:smil-full-clock(sum(subsequence($smils, 1, . - 1)/d:duration(.))))"/>
        </xsl:for-each>
        <xsl:if test="local-name($root) = 'ncx'">
          <xsl:variable name="pages" select="$root//*[local-name() = 'pageTarget' or local-name() = 'navTarget' and ../@class = 'pagenum']"/>
          <xsl:sequence select="d:meta(., 'dtb:depth', max((0, $root//*[local-name() = 'navPoint']/count(ancestor-or-self::*[local-name() = 'navPoint'])))),
                                d:meta(., 'dtb:totalPageCount', count($pages)),
                                d:meta(., 'dtb:maxPageNumber', max((0, $pages/xs:integer((@value, normalize-space(*[local-name() = 'navLabel']))[. castable as xs:integer][1]))))"/>
        </xsl:if>
      </xsl:copy>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
