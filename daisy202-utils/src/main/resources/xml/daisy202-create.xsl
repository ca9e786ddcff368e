<?xml version="1.0" encoding="UTF-8"?>
<!-- A DAISY 2.02 book from XHTML 1.0 documents in reading order and their audio clips (an optional d:audio-clips;
     a clip reads the element at its textref). The metadata come from the head of the first document. A document
     named ncc.html is the NCC itself (a book without content files); otherwise the documents are the content files
     and the NCC lists their headings and page numbers. A SMIL file begins at each heading. The secondary results
     are the documents, the primary result the file set. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:d="http://www.fensavia.org/ns/pipeline/data" xmlns:pf="http://www.fensavia.org/ns/pipeline/functions"
                xmlns="http://www.w3.org/1999/xhtml" xmlns:h="http://www.w3.org/1999/xhtml"
                version="2.0" exclude-result-prefixes="#all">
  <xsl:import href="http://www.fensavia.org/pipeline/modules/file-utils/library.xsl"/>
  <xsl:import href="http://www.fensavia.org/pipeline/modules/smil-utils/clock-functions.xsl"/>
  <xsl:param name="output-dir" required="yes"/>
  <xsl:key name="clip" match="d:clip" use="@textref"/>

  <xsl:variable name="clips" select="collection()[d:audio-clips]"/>
  <xsl:variable name="docs" as="document-node()*">
    <xsl:for-each select="collection()[h:html]">
      <xsl:document><xsl:apply-templates select="*" mode="ids"><xsl:with-param name="uri" select="if (*/@xml:base) then base-uri(*) else base-uri(.)" tunnel="yes"/></xsl:apply-templates></xsl:document>
    </xsl:for-each>
  </xsl:variable>
  <xsl:variable name="ncc-only" select="exists($docs/*[d:name(.) = 'ncc'])"/>
  <xsl:variable name="S" select="$docs//*[@d:sync]"/>
  <xsl:variable name="items" select="$S[self::h:h1 or self::h:h2 or self::h:h3 or self::h:h4 or self::h:h5 or self::h:h6 or d:page(.)]"/>
  <xsl:variable name="groups" as="element()*">
    <xsl:for-each-group select="$S" group-starting-with="h:h1|h:h2|h:h3|h:h4|h:h5|h:h6">
      <d:group file="s{position()}.smil" dur="{sum(current-group()/d:clips(.)/(@clipEnd - @clipBegin))}">
        <xsl:for-each select="current-group()"><d:sync id="{generate-id()}"/></xsl:for-each>
      </d:group>
    </xsl:for-each-group>
  </xsl:variable>
  <xsl:variable name="head" select="collection()[h:html][1]/*/h:head"/>
  <xsl:variable name="meta" select="$head/h:meta[starts-with(lower-case(@name), 'dc:')]"/>
  <xsl:variable name="title" select="($meta[lower-case(@name) = 'dc:title']/@content, $head/h:title, 'untitled')[1]"/>
  <xsl:variable name="audio" select="distinct-values($S/d:clips(.)/@src)"/>
  <xsl:variable name="images" select="$docs[not($ncc-only)]//h:img/@src[not(matches(., '^(https?|data):'))]"/>

  <!-- the URI of the document of an element -->
  <xsl:function name="d:uri" as="xs:string">
    <xsl:param name="e" as="element()"/>
    <xsl:sequence select="($e/ancestor-or-self::*[last()]/@d:uri, if ($e/ancestor-or-self::*[last()]/@xml:base) then base-uri($e) else base-uri(root($e)))[1]"/>
  </xsl:function>
  <xsl:function name="d:name" as="xs:string">
    <xsl:param name="e" as="element()"/>
    <xsl:sequence select="lower-case(pf:basename(d:uri($e)))"/>
  </xsl:function>
  <xsl:function name="d:page" as="xs:boolean">
    <xsl:param name="e" as="element()"/>
    <xsl:sequence select="matches($e/@class, '^page-(front|normal|special)$')"/>
  </xsl:function>
  <xsl:function name="d:clips" as="element(d:clip)*">
    <xsl:param name="e" as="element()"/>
    <xsl:sequence select="for $c in $clips, $x in ($e, $e[matches(local-name(), '^h[1-6]$')]//*[@id])
                          return key('clip', concat(d:uri($x), '#', $x/@id), $c)"/>
  </xsl:function>
  <xsl:function name="d:hms" as="xs:string">
    <xsl:param name="seconds" as="xs:double"/>
    <xsl:sequence select="substring-before(concat('0', pf:smil-full-clock(round($seconds))), '.')
                          ! (if (string-length(.) gt 8) then substring(., 2) else .)"/>
  </xsl:function>
  <!-- the path in output-dir of an image: its path from its document, or its name when it is not below it -->
  <xsl:function name="d:img" as="xs:string">
    <xsl:param name="src" as="attribute()"/>
    <xsl:variable name="dir" select="replace(d:uri($src/..), '/[^/]*$', '/')"/>
    <xsl:variable name="uri" select="string(resolve-uri($src, $dir))"/>
    <xsl:sequence select="if (starts-with($uri, $dir)) then substring($uri, string-length($dir) + 1) else pf:filename($uri)"/>
  </xsl:function>
  <xsl:function name="d:group" as="element(d:group)">
    <xsl:param name="e" as="element()"/>
    <xsl:sequence select="$groups[d:sync/@id = generate-id($e)]"/>
  </xsl:function>
  <xsl:function name="d:file" as="xs:string">
    <xsl:param name="e" as="element()"/>
    <xsl:sequence select="if ($ncc-only) then 'ncc.html' else concat(d:name($e), '.html')"/>
  </xsl:function>

  <!-- the documents with ids on the elements that need them and d:sync on those read in a par of their own -->
  <xsl:template match="*" mode="ids">
    <xsl:param name="uri" tunnel="yes"/>
    <xsl:variable name="block" select="'^(h[1-6]|p|li|dt|dd|th|td|caption)$'"/>
    <!-- a heading is read as one, with the clips of what it holds -->
    <xsl:variable name="sync" select="not(ancestor::*[matches(local-name(), '^h[1-6]$')])
      and ((@id or matches(local-name(), '^h[1-6]$')) and exists(d:clips(.))
        or (matches(local-name(), $block) and not(ancestor::*[matches(local-name(), $block)]) or d:page(.))
           and not((ancestor::*|descendant::*)[@id and exists(d:clips(.))]))"/>
    <xsl:copy>
      <xsl:copy-of select="@*"/>
      <xsl:if test="$sync and not(@id)">
        <xsl:attribute name="id" select="concat('d', generate-id())"/>
      </xsl:if>
      <xsl:if test="$sync">
        <xsl:attribute name="d:sync" select="true()"/>
      </xsl:if>
      <xsl:if test="not(parent::*)">
        <xsl:attribute name="d:uri" select="$uri"/>
      </xsl:if>
      <xsl:apply-templates mode="ids"/>
    </xsl:copy>
  </xsl:template>

  <!-- the first document begins with the title of the book (the NCC's first heading) unless its first heading is it -->
  <xsl:template match="h:body[. is collection()[h:html][1]/*/h:body]" mode="ids">
    <xsl:variable name="first" select="descendant::*[matches(local-name(), '^h[1-6]$')][1]"/>
    <xsl:copy>
      <xsl:copy-of select="@*"/>
      <xsl:if test="not($first/self::h:h1 and normalize-space($first) = $title)">
        <h1 class="title" id="d{generate-id()}" d:sync="true"><xsl:value-of select="$title"/></h1>
      </xsl:if>
      <xsl:apply-templates mode="ids"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="/">
    <xsl:variable name="xhtml">&lt;!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.0 Transitional//EN" "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd"&gt;</xsl:variable>
    <xsl:variable name="smil">&lt;!DOCTYPE smil PUBLIC "-//W3C//DTD SMIL 1.0//EN" "http://www.w3.org/TR/REC-smil/SMIL10.dtd"&gt;</xsl:variable>
    <xsl:variable name="fileset">
      <d:fileset>
        <xsl:attribute name="xml:base" select="$output-dir"/>
        <d:file href="ncc.html" media-type="application/xhtml+xml" doctype="{$xhtml}"/>
        <xsl:for-each select="$groups">
          <d:file href="{@file}" media-type="application/smil" doctype="{$smil}"/>
        </xsl:for-each>
        <xsl:for-each select="$docs[not($ncc-only)]">
          <d:file href="{d:file(*)}" media-type="application/xhtml+xml" doctype="{$xhtml}"/>
        </xsl:for-each>
        <xsl:for-each select="$audio">
          <d:file href="{pf:filename(.)}" media-type="{if (ends-with(lower-case(.), '.wav')) then 'audio/x-wav' else 'audio/mpeg'}" original-href="{.}"/>
        </xsl:for-each>
        <xsl:for-each-group select="$images" group-by="resolve-uri(., d:uri(..))">
          <d:file href="{d:img(.)}" original-href="{current-grouping-key()}"/>
        </xsl:for-each-group>
      </d:fileset>
    </xsl:variable>
    <xsl:sequence select="$fileset"/>

    <xsl:result-document href="{$output-dir}ncc.html">
      <html>
        <xsl:copy-of select="$docs[1]/*/(@xml:lang, @lang)"/>
        <head>
          <meta http-equiv="Content-type" content="text/html; charset=utf-8"/>
          <title><xsl:value-of select="$title"/></title>
          <xsl:for-each select="$meta[not(lower-case(@name) = ('dc:format', 'dc:title'))]">
            <meta name="{lower-case(@name)}" content="{@content}"/>
          </xsl:for-each>
          <meta name="dc:title" content="{$title}"/>
          <meta name="dc:format" content="Daisy 2.02"/>
          <xsl:for-each select="('identifier', 'language', 'date', 'publisher')[not(concat('dc:', .) = $meta/lower-case(@name))]">
            <meta name="dc:{.}" content="{if (. = 'identifier') then $title else if (. = 'language') then ($docs[1]/*/@xml:lang, 'en')[1]
                                           else if (. = 'date') then format-date(current-date(), '[Y0001]-[M01]-[D01]') else 'unknown'}"/>
          </xsl:for-each>
          <meta name="ncc:charset" content="utf-8"/>
          <meta name="ncc:generator" content="fensavia pipeline"/>
          <meta name="ncc:multimediaType" content="{if (exists($audio)) then (if ($ncc-only) then 'audioNcc' else 'audioFullText') else 'textNcc'}"/>
          <xsl:for-each select="'front', 'normal', 'special'">
            <meta name="ncc:page{upper-case(substring(., 1, 1))}{substring(., 2)}" content="{count($items[@class = concat('page-', current())])}"/>
          </xsl:for-each>
          <meta name="ncc:maxPageNormal" content="{max((0, $items[@class = 'page-normal'][. castable as xs:integer]/xs:integer(.)))}"/>
          <meta name="ncc:tocItems" content="{count($items)}"/>
          <meta name="ncc:depth" content="{max((0, $items[not(d:page(.))]/xs:integer(substring(local-name(), 2))))}"/>
          <meta name="ncc:totalTime" content="{d:hms(sum($groups/@dur))}"/>
          <meta name="ncc:files" content="{count($fileset/*/d:file)}"/>
          <meta name="ncc:footnotes" content="0"/>
          <meta name="ncc:prodNotes" content="0"/>
          <meta name="ncc:sidebars" content="0"/>
          <meta name="ncc:setInfo" content="1 of 1"/>
        </head>
        <body>
          <xsl:for-each select="$items">
            <xsl:element name="{if (d:page(.)) then 'span' else local-name()}">
              <xsl:attribute name="id" select="if ($ncc-only) then @id else concat('n', position())"/>
              <xsl:copy-of select="@class"/>
              <xsl:if test="position() = 1 and self::h:h1">
                <xsl:attribute name="class" select="'title'"/>
              </xsl:if>
              <a href="{d:group(.)/@file}#t_{generate-id()}"><xsl:value-of select="normalize-space()"/></a>
            </xsl:element>
          </xsl:for-each>
        </body>
      </html>
    </xsl:result-document>

    <xsl:for-each select="$docs[not($ncc-only)]">
      <xsl:result-document href="{$output-dir}{d:file(*)}">
        <xsl:apply-templates select="*" mode="content"/>
      </xsl:result-document>
    </xsl:for-each>

    <xsl:for-each select="$groups">
      <xsl:variable name="i" select="position()"/>
      <xsl:result-document href="{$output-dir}{@file}">
        <smil xmlns="">
          <head>
            <meta name="dc:format" content="Daisy 2.02"/>
            <meta name="dc:title" content="{$title}"/>
            <meta name="ncc:generator" content="fensavia pipeline"/>
            <meta name="ncc:totalElapsedTime" content="{d:hms(sum($groups[position() lt $i]/@dur))}"/>
            <meta name="ncc:timeInThisSmil" content="{d:hms(@dur)}"/>
            <layout><region id="txtView"/></layout>
          </head>
          <body>
            <seq dur="{pf:smil-timecount(@dur)}">
              <xsl:for-each select="$S[generate-id() = current()/d:sync/@id]">
                <par endsync="last" id="p_{generate-id()}">
                  <text src="{d:file(.)}#{@id}" id="t_{generate-id()}"/>
                  <xsl:variable name="audio" as="element()*">
                    <xsl:for-each select="d:clips(.)">
                      <audio src="{pf:filename(@src)}" clip-begin="npt={pf:smil-timecount(@clipBegin)}" clip-end="npt={pf:smil-timecount(@clipEnd)}"/>
                    </xsl:for-each>
                  </xsl:variable>
                  <xsl:choose>
                    <xsl:when test="count($audio) gt 1"><seq><xsl:sequence select="$audio"/></seq></xsl:when>
                    <xsl:otherwise><xsl:sequence select="$audio"/></xsl:otherwise>
                  </xsl:choose>
                </par>
              </xsl:for-each>
            </seq>
          </body>
        </smil>
      </xsl:result-document>
    </xsl:for-each>
  </xsl:template>

  <xsl:template match="*" mode="content">
    <xsl:copy copy-namespaces="no">
      <xsl:apply-templates select="@* except @d:*, node()" mode="content"/>
    </xsl:copy>
  </xsl:template>
  <xsl:template match="h:img/@src[not(matches(., '^(https?|data):'))]" mode="content">
    <xsl:attribute name="src" select="d:img(.)"/>
  </xsl:template>
  <xsl:template match="@*|text()|comment()" mode="content">
    <xsl:copy/>
  </xsl:template>
</xsl:stylesheet>
