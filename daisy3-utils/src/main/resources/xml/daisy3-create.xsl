<?xml version="1.0" encoding="UTF-8"?>
<!-- A DAISY 3 (Z39.86-2005) book from a DTBook (first document) and its audio clips (an optional d:audio-clips,
     matched by the id of the text they read): the DTBook with smilref attributes, the SMIL files (one per level1),
     the NCX and the package file, as secondary results; the primary result is the file set. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:d="http://www.fensavia.org/ns/pipeline/data" xmlns:pf="http://www.fensavia.org/ns/pipeline/functions"
                xmlns:dtb="http://www.daisy.org/z3986/2005/dtbook/" xmlns:dc="http://purl.org/dc/elements/1.1/"
                version="2.0" exclude-result-prefixes="#all">
  <xsl:import href="http://www.fensavia.org/pipeline/modules/file-utils/library.xsl"/>
  <xsl:import href="http://www.fensavia.org/pipeline/modules/smil-utils/clock-functions.xsl"/>
  <xsl:param name="output-dir" required="yes"/>
  <xsl:param name="multimedia-type" select="''"/>
  <xsl:key name="clip" match="d:clip" use="substring-after(@textref, '#')"/>

  <xsl:variable name="clips" select="collection()[d:audio-clips]"/>
  <xsl:variable name="name" select="pf:basename(base-uri(collection()[1]/*))"/>
  <xsl:variable name="dir" select="replace(base-uri(collection()[1]/*), '/[^/]*$', '/')"/>
  <xsl:variable name="book">
    <xsl:apply-templates select="collection()[1]/*" mode="ids"/>
  </xsl:variable>
  <xsl:variable name="synced" select="$book//*[@d:sync]"/>
  <xsl:variable name="files" select="distinct-values($synced/d:section(.))"/>
  <xsl:variable name="meta" select="$book/*/dtb:head/dtb:meta"/>
  <xsl:variable name="uid" select="($meta[@name = 'dtb:uid']/@content, $meta[lower-case(@name) = 'dc:identifier']/@content, $name)[1]"/>
  <xsl:variable name="title" select="($meta[lower-case(@name) = 'dc:title']/@content, normalize-space(($book//dtb:doctitle)[1]), $name)[1]"/>
  <xsl:variable name="durations" select="for $f in $files return sum($synced[d:section(.) = $f]/d:duration(.))"/>
  <xsl:variable name="nav" select="$book//*[matches(local-name(), '^level[1-6]?$')]/*[matches(local-name(), '^(h[1-6]|hd)$')][1] | $synced[self::dtb:pagenum]"/>
  <xsl:variable name="targets" select="$nav/d:target(.)"/>

  <xsl:function name="d:clips" as="element(d:clip)*">
    <xsl:param name="e" as="element()"/>
    <xsl:sequence select="for $c in $clips return key('clip', $e/@id, $c)"/>
  </xsl:function>
  <xsl:function name="d:duration" as="xs:double">
    <xsl:param name="e" as="element()"/>
    <xsl:sequence select="sum(d:clips($e)/(@clipEnd - @clipBegin))"/>
  </xsl:function>
  <xsl:function name="d:section" as="xs:string">
    <xsl:param name="e" as="element()"/>
    <xsl:sequence select="generate-id(($e/ancestor-or-self::*[self::dtb:level1 or self::dtb:level[not(ancestor::dtb:level)]],
                                       $e/ancestor::*[self::dtb:frontmatter or self::dtb:bodymatter or self::dtb:rearmatter], root($e))[1])"/>
  </xsl:function>
  <xsl:function name="d:smil" as="xs:string">
    <xsl:param name="e" as="element()"/>
    <xsl:sequence select="concat('mo', index-of($files, d:section($e)), '.smil')"/>
  </xsl:function>
  <xsl:function name="d:target" as="element()?">
    <xsl:param name="e" as="element()"/>
    <xsl:sequence select="($e/descendant-or-self::*[@d:sync], $e/following::*[@d:sync])[1]"/>
  </xsl:function>
  <xsl:function name="d:src" as="xs:string">
    <xsl:param name="e" as="element()"/>
    <xsl:sequence select="concat(d:smil($e), '#p_', $e/@id)"/>
  </xsl:function>
  <xsl:function name="d:audio-type" as="xs:string">
    <xsl:param name="href" as="xs:string"/>
    <xsl:sequence select="(map {'mp3': 'audio/mpeg', 'wav': 'audio/x-wav', 'mp4': 'audio/mp4', 'm4a': 'audio/mp4'}
                           (lower-case(replace($href, '^.*\.', ''))), 'audio/mpeg')[1]"/>
  </xsl:function>

  <xsl:function name="d:image-type" as="xs:string">
    <xsl:param name="href" as="xs:string"/>
    <xsl:sequence select="concat('image/', replace(replace(lower-case(replace($href, '^.*\.', '')), 'jpg', 'jpeg'), 'svg', 'svg+xml'))"/>
  </xsl:function>
  <!-- the path in output-dir of an image: its path from the DTBook, or its name when it is not below it -->
  <xsl:function name="d:img" as="xs:string">
    <xsl:param name="src" as="xs:string"/>
    <xsl:variable name="uri" select="string(resolve-uri($src, $dir))"/>
    <xsl:sequence select="if (starts-with($uri, $dir)) then substring($uri, string-length($dir) + 1) else pf:filename($uri)"/>
  </xsl:function>

  <!-- the DTBook with ids on the elements that need them, and d:sync on those read in a par of their own -->
  <xsl:template match="*" mode="ids">
    <xsl:variable name="sync" select="@id and exists(d:clips(.))
      or matches(local-name(), '^(doctitle|docauthor|h[1-6]|hd|p|li|dt|dd|th|td|caption|line|pagenum)$')
         and (self::dtb:pagenum or not(ancestor::*[matches(local-name(), '^(doctitle|docauthor|h[1-6]|hd|p|li|dt|dd|th|td|caption|line)$')]))
         and not((ancestor::*|descendant::*)[@id and exists(d:clips(.))])"/>
    <xsl:copy>
      <xsl:copy-of select="@*"/>
      <xsl:if test="not(@id) and ($sync or matches(local-name(), '^level[1-6]?$'))">
        <xsl:attribute name="id" select="concat('d', generate-id())"/>
      </xsl:if>
      <xsl:if test="$sync">
        <xsl:attribute name="d:sync" select="true()"/>
      </xsl:if>
      <xsl:apply-templates mode="ids"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="/">
    <xsl:variable name="audio" select="distinct-values($synced/d:clips(.)/@src)"/>
    <xsl:variable name="images" select="distinct-values($book//dtb:img/@src[not(matches(., '^(https?|data):'))]/string(resolve-uri(., $dir)))"/>
    <xsl:variable name="type" select="if ($multimedia-type != '') then $multimedia-type else if (exists($audio)) then 'audioFullText' else 'textNCX'"/>
    <d:fileset>
      <xsl:attribute name="xml:base" select="$output-dir"/>
      <d:file href="{$name}.opf" media-type="text/xml" doctype="&lt;!DOCTYPE package PUBLIC &quot;+//ISBN 0-9673008-1-9//DTD OEB 1.2 Package//EN&quot; &quot;http://openebook.org/dtds/oeb-1.2/oebpkg12.dtd&quot;&gt;"/>
      <d:file href="{$name}.ncx" media-type="application/x-dtbncx+xml" doctype="&lt;!DOCTYPE ncx PUBLIC &quot;-//NISO//DTD ncx 2005-1//EN&quot; &quot;http://www.daisy.org/z3986/2005/ncx-2005-1.dtd&quot;&gt;"/>
      <d:file href="{$name}.xml" media-type="application/x-dtbook+xml" doctype="&lt;!DOCTYPE dtbook PUBLIC &quot;-//NISO//DTD dtbook 2005-3//EN&quot; &quot;http://www.daisy.org/z3986/2005/dtbook-2005-3.dtd&quot;&gt;"/>
      <xsl:for-each select="1 to count($files)">
        <d:file href="mo{.}.smil" media-type="application/smil" doctype="&lt;!DOCTYPE smil PUBLIC &quot;-//NISO//DTD dtbsmil 2005-2//EN&quot; &quot;http://www.daisy.org/z3986/2005/dtbsmil-2005-2.dtd&quot;&gt;"/>
      </xsl:for-each>
      <xsl:for-each select="$audio">
        <d:file href="{pf:filename(.)}" media-type="{d:audio-type(.)}" original-href="{.}"/>
      </xsl:for-each>
      <xsl:for-each select="$images">
        <d:file href="{d:img(.)}" media-type="{d:image-type(.)}" original-href="{.}"/>
      </xsl:for-each>
    </d:fileset>

    <xsl:result-document href="{$output-dir}{$name}.xml">
      <xsl:apply-templates select="$book/*" mode="dtbook"/>
    </xsl:result-document>

    <xsl:for-each select="$files">
      <xsl:variable name="i" select="position()"/>
      <xsl:result-document href="{$output-dir}mo{$i}.smil">
        <smil xmlns="http://www.w3.org/2001/SMIL20/">
          <head>
            <meta name="dtb:uid" content="{$uid}"/>
            <meta name="dtb:generator" content="fensavia pipeline"/>
            <meta name="dtb:totalElapsedTime" content="{pf:smil-full-clock(sum($durations[position() lt $i]))}"/>
          </head>
          <body>
            <seq id="seq" dur="{pf:smil-full-clock($durations[$i])}" fill="remove">
              <xsl:for-each select="$synced[d:section(.) = current()]">
                <par id="p_{@id}" class="{local-name()}">
                  <text id="t_{@id}" src="{$name}.xml#{@id}"/>
                  <xsl:variable name="audio" as="element()*">
                    <xsl:for-each select="d:clips(.)">
                      <audio src="{pf:filename(@src)}" clipBegin="{pf:smil-full-clock(@clipBegin)}" clipEnd="{pf:smil-full-clock(@clipEnd)}"/>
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

    <xsl:result-document href="{$output-dir}{$name}.ncx">
      <ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" version="2005-1" xml:lang="{($book/*/@xml:lang, 'en')[1]}">
        <head>
          <meta name="dtb:uid" content="{$uid}"/>
          <meta name="dtb:depth" content="{max((0, $nav/count(ancestor::*[matches(local-name(), '^level[1-6]?$')][*[matches(local-name(), '^(h[1-6]|hd)$')]])))}"/>
          <meta name="dtb:generator" content="fensavia pipeline"/>
          <meta name="dtb:totalPageCount" content="{count($synced[self::dtb:pagenum])}"/>
          <meta name="dtb:maxPageNumber" content="{max((0, $synced[self::dtb:pagenum][@page = 'normal' or not(@page)][. castable as xs:integer]/xs:integer(.)))}"/>
        </head>
        <docTitle><text><xsl:value-of select="$title"/></text></docTitle>
        <xsl:for-each select="$meta[lower-case(@name) = 'dc:creator']/@content">
          <docAuthor><text><xsl:value-of select="."/></text></docAuthor>
        </xsl:for-each>
        <navMap>
          <xsl:apply-templates select="$book/*/dtb:book/*" mode="ncx"/>
        </navMap>
        <xsl:if test="$synced[self::dtb:pagenum]">
          <pageList>
            <xsl:for-each select="$synced[self::dtb:pagenum]">
              <pageTarget id="pt_{@id}" type="{(@page, 'normal')[1]}" playOrder="{index-of($targets/@id, @id)[1]}">
                <xsl:if test="(@page, 'normal')[1] = 'normal' and . castable as xs:integer">
                  <xsl:attribute name="value" select="xs:integer(.)"/>
                </xsl:if>
                <navLabel><text><xsl:value-of select="normalize-space()"/></text></navLabel>
                <content src="{d:src(.)}"/>
              </pageTarget>
            </xsl:for-each>
          </pageList>
        </xsl:if>
      </ncx>
    </xsl:result-document>

    <xsl:result-document href="{$output-dir}{$name}.opf">
      <package xmlns="http://openebook.org/namespaces/oeb-package/1.0/" unique-identifier="uid">
        <metadata>
          <dc-metadata xmlns:oebpackage="http://openebook.org/namespaces/oeb-package/1.0/">
            <xsl:namespace name="dc" select="'http://purl.org/dc/elements/1.1/'"/>
            <dc:Format>ANSI/NISO Z39.86-2005</dc:Format>
            <dc:Identifier id="uid"><xsl:value-of select="$uid"/></dc:Identifier>
            <dc:Title><xsl:value-of select="$title"/></dc:Title>
            <dc:Language><xsl:value-of select="($meta[lower-case(@name) = 'dc:language']/@content, $book/*/@xml:lang, 'en')[1]"/></dc:Language>
            <dc:Date><xsl:value-of select="($meta[lower-case(@name) = 'dc:date']/@content, format-date(current-date(), '[Y0001]-[M01]-[D01]'))[1]"/></dc:Date>
            <dc:Publisher><xsl:value-of select="($meta[lower-case(@name) = 'dc:publisher']/@content, 'unknown')[1]"/></dc:Publisher>
            <xsl:for-each select="$meta[matches(lower-case(@name), '^dc:(creator|subject|description|contributor|source|rights)$')]">
              <xsl:element name="dc:{upper-case(substring(@name, 4, 1))}{lower-case(substring(@name, 5))}">
                <xsl:value-of select="@content"/>
              </xsl:element>
            </xsl:for-each>
          </dc-metadata>
          <x-metadata>
            <meta name="dtb:multimediaType" content="{$type}"/>
            <meta name="dtb:multimediaContent" content="{if (exists($audio)) then 'audio,text' else 'text'}"/>
            <meta name="dtb:totalTime" content="{pf:smil-full-clock(sum($durations))}"/>
          </x-metadata>
        </metadata>
        <manifest>
          <item id="opf" href="{$name}.opf" media-type="text/xml"/>
          <item id="ncx" href="{$name}.ncx" media-type="application/x-dtbncx+xml"/>
          <item id="dtbook" href="{$name}.xml" media-type="application/x-dtbook+xml"/>
          <xsl:for-each select="1 to count($files)">
            <item id="mo{.}" href="mo{.}.smil" media-type="application/smil"/>
          </xsl:for-each>
          <xsl:for-each select="$audio">
            <item id="audio{position()}" href="{pf:filename(.)}" media-type="{d:audio-type(.)}"/>
          </xsl:for-each>
          <xsl:for-each select="$images">
            <item id="img{position()}" href="{d:img(.)}" media-type="{d:image-type(.)}"/>
          </xsl:for-each>
        </manifest>
        <spine>
          <xsl:for-each select="1 to count($files)">
            <itemref idref="mo{.}"/>
          </xsl:for-each>
        </spine>
      </package>
    </xsl:result-document>
  </xsl:template>

  <xsl:template match="*" mode="ncx">
    <xsl:apply-templates select="*" mode="ncx"/>
  </xsl:template>
  <xsl:template match="*[matches(local-name(), '^level[1-6]?$')][*[matches(local-name(), '^(h[1-6]|hd)$')]]" mode="ncx">
    <xsl:variable name="h" select="*[matches(local-name(), '^(h[1-6]|hd)$')][1]"/>
    <xsl:variable name="target" select="d:target($h)"/>
    <navPoint xmlns="http://www.daisy.org/z3986/2005/ncx/" id="np_{@id}" class="{local-name()}" playOrder="{index-of($targets/@id, $target/@id)[1]}">
      <navLabel><text><xsl:value-of select="normalize-space($h)"/></text></navLabel>
      <content src="{d:src($target)}"/>
      <xsl:apply-templates select="*" mode="ncx"/>
    </navPoint>
  </xsl:template>

  <xsl:template match="dtb:img/@src[not(matches(., '^(https?|data):'))]" mode="dtbook">
    <xsl:attribute name="src" select="d:img(.)"/>
  </xsl:template>
  <xsl:template match="*" mode="dtbook">
    <xsl:copy copy-namespaces="no">
      <xsl:apply-templates select="@* except @d:sync" mode="dtbook"/>
      <xsl:if test="@d:sync">
        <xsl:attribute name="smilref" select="d:src(.)"/>
      </xsl:if>
      <xsl:if test="self::dtb:head">
        <xsl:if test="not(dtb:meta[@name = 'dtb:uid'])"><meta xmlns="http://www.daisy.org/z3986/2005/dtbook/" name="dtb:uid" content="{$uid}"/></xsl:if>
        <xsl:if test="not(dtb:meta[lower-case(@name) = 'dc:title'])"><meta xmlns="http://www.daisy.org/z3986/2005/dtbook/" name="dc:Title" content="{$title}"/></xsl:if>
      </xsl:if>
      <xsl:apply-templates mode="dtbook"/>
    </xsl:copy>
  </xsl:template>
  <xsl:template match="@*|text()|comment()" mode="dtbook">
    <xsl:copy/>
  </xsl:template>
</xsl:stylesheet>
