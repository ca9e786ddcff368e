<?xml version="1.0" encoding="UTF-8"?>
<!-- The NCC (ncc.html in output-dir) of an audio-only DAISY 3 book (its documents as px:daisy3-load gives them): the
     navigation points of its NCX as headings and its page targets as page numbers, in play order; and, as a
     secondary result, the audio clips of each, from its target in the SMIL files up to the next one's. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:d="http://www.fensavia.org/ns/pipeline/data" xmlns:pf="http://www.fensavia.org/ns/pipeline/functions"
                xmlns:dc="http://purl.org/dc/elements/1.1/" xmlns="http://www.w3.org/1999/xhtml"
                version="2.0" exclude-result-prefixes="#all">
  <xsl:import href="http://www.fensavia.org/pipeline/modules/smil-utils/clock-functions.xsl"/>
  <xsl:param name="output-dir" required="yes"/>

  <xsl:variable name="ncc" select="concat($output-dir, 'ncc.html')"/>
  <xsl:variable name="audio" select="collection()/*[local-name() = 'smil']//*[local-name() = 'audio']"/>
  <xsl:variable name="items" as="element()*">
    <xsl:perform-sort select="collection()/*[local-name() = 'ncx']//*[local-name() = ('navPoint', 'pageTarget')]">
      <xsl:sort select="xs:integer(@playOrder)"/>
    </xsl:perform-sort>
  </xsl:variable>
  <xsl:variable name="starts" select="for $i in $items return d:start($i)"/>

  <!-- the index of the first audio clip at or after the target of a navigation point or page target -->
  <xsl:function name="d:start" as="xs:integer">
    <xsl:param name="item" as="element()"/>
    <xsl:variable name="src" select="resolve-uri($item/*[local-name() = 'content']/@src, base-uri($item))"/>
    <xsl:variable name="smil" select="collection()[base-uri(*) = replace($src, '#.*$', '')]"/>
    <xsl:variable name="target" select="($smil//*[@id = substring-after($src, '#')], $smil/*)[1]"/>
    <xsl:variable name="first" select="($target/descendant-or-self::*[local-name() = 'audio'], $target/following::*[local-name() = 'audio'])[1]"/>
    <xsl:sequence select="(for $i in 1 to count($audio) return $i[$audio[$i] is $first], count($audio) + 1)[1]"/>
  </xsl:function>

  <xsl:template match="/">
    <xsl:variable name="opf" select="collection()[1]/*"/>
    <html>
      <xsl:attribute name="xml:base" select="$ncc"/>
      <xsl:for-each select="($opf//dc:Language)[1]">
        <xsl:attribute name="xml:lang" select="."/>
        <xsl:attribute name="lang" select="."/>
      </xsl:for-each>
      <head>
        <title><xsl:value-of select="$opf//dc:Title"/></title>
        <xsl:for-each select="$opf//dc:*">
          <meta name="dc:{lower-case(local-name())}" content="{.}"/>
        </xsl:for-each>
      </head>
      <body>
        <xsl:for-each select="$items">
          <xsl:element name="{if (local-name() = 'pageTarget') then 'span' else concat('h', min((6, count(ancestor-or-self::*[local-name() = 'navPoint']))))}">
            <xsl:attribute name="id" select="@id"/>
            <xsl:if test="local-name() = 'pageTarget'">
              <xsl:attribute name="class" select="concat('page-', (@type, 'normal')[1])"/>
            </xsl:if>
            <xsl:value-of select="normalize-space(*[local-name() = 'navLabel'])"/>
          </xsl:element>
        </xsl:for-each>
      </body>
    </html>
    <xsl:result-document href="{$output-dir}audio-clips.xml">
      <d:audio-clips>
        <xsl:for-each select="$items">
          <xsl:variable name="i" select="position()"/>
          <xsl:variable name="from" select="if ($i = 1) then 1 else $starts[$i]"/>
          <xsl:for-each select="$audio[position() ge $from and position() lt ($starts[$i + 1], count($audio) + 1)[1]]">
            <d:clip textref="{$ncc}#{$items[$i]/@id}" src="{resolve-uri(@src, base-uri(.))}"
                    clipBegin="{(pf:smil-clock-seconds(@clipBegin), 0)[1]}" clipEnd="{pf:smil-clock-seconds(@clipEnd)}"/>
          </xsl:for-each>
        </xsl:for-each>
      </d:audio-clips>
    </xsl:result-document>
  </xsl:template>
</xsl:stylesheet>
