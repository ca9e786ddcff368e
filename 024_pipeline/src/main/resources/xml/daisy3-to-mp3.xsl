<?xml version="1.0" encoding="UTF-8"?>
<!-- The MP3 files of a DAISY 3 book (its NCX and its SMIL files in reading order), as a d:audio-clips for
     px:audio-rearrange: a d:audio-file per navPoint with audio, the clips from its target up to the next
     navPoint's. A navPoint of a level (its depth in the navMap) up to folder-depth is a folder too: its own file
     first, then the files and folders of the navPoints under it. Entries are numbered in order in each folder. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:d="http://www.fensavia.org/ns/pipeline/data" xmlns:f="http://www.fensavia.org/ns/pipeline/daisy3-to-mp3"
                version="2.0" exclude-result-prefixes="#all">
  <xsl:param name="output-dir" required="yes"/>
  <xsl:param name="folder-depth" as="xs:integer" required="yes"/>
  <xsl:variable name="smils" select="collection()[*:smil]"/>
  <xsl:variable name="clips" select="for $s in $smils return $s//*:audio"/>
  <xsl:variable name="ids" select="for $c in $clips return generate-id($c)"/>
  <xsl:variable name="heads">
    <xsl:for-each select="collection()/*:ncx/*:navMap//*:navPoint">
      <xsl:variable name="uri" select="resolve-uri(*:content/@src, base-uri(.))"/>
      <xsl:variable name="t" select="$smils[base-uri(.) = substring-before($uri, '#')]//*[@id = substring-after($uri, '#')]"/>
      <h level="{count(ancestor-or-self::*:navPoint)}" title="{normalize-space(*:navLabel/*:text)}"
         start="{(index-of($ids, generate-id(($t/descendant-or-self::*:audio, $t/following::*:audio)[1])), count($clips) + 1)[1]}"/>
    </xsl:for-each>
  </xsl:variable>
  <!-- the folder of an entry: the nearest heading before it of a lower level, at most folder-depth -->
  <xsl:key name="in" match="h" use="for $h in . return generate-id($h/preceding-sibling::h[@level &lt; min(($h/@level, $folder-depth + 1))][1])"/>

  <xsl:function name="f:clips" as="element()*">
    <xsl:param name="h" as="element()"/>
    <xsl:sequence select="$clips[position() &gt;= $h/@start and position() &lt; ($h/following-sibling::h[1]/@start, count($clips) + 1)[1]]"/>
  </xsl:function>

  <xsl:template match="/">
    <d:audio-clips>
      <xsl:call-template name="folder">
        <xsl:with-param name="dir" select="$output-dir"/>
      </xsl:call-template>
    </d:audio-clips>
  </xsl:template>

  <xsl:template name="folder">
    <xsl:param name="h" as="element()?"/>
    <xsl:param name="dir"/>
    <xsl:for-each select="$h[f:clips(.)], key('in', generate-id($h), $heads)[@level &lt;= $folder-depth or f:clips(.)]">
      <xsl:variable name="name" select="concat($dir, format-number(position(), '00'), '_',
        (substring(replace(replace(@title, '[^\p{L}\p{N}]+', '_'), '^_|_$', ''), 1, 40)[. != ''], 'Section')[1])"/>
      <xsl:choose>
        <xsl:when test="@level &lt;= $folder-depth and not(. is $h)">
          <xsl:call-template name="folder">
            <xsl:with-param name="h" select="."/>
            <xsl:with-param name="dir" select="concat($name, '/')"/>
          </xsl:call-template>
        </xsl:when>
        <xsl:otherwise>
          <d:audio-file href="{$name}.mp3">
            <xsl:for-each select="f:clips(.)">
              <d:clip src="{resolve-uri(@src, base-uri(.))}">
                <xsl:copy-of select="@clipBegin, @clipEnd"/>
              </d:clip>
            </xsl:for-each>
          </d:audio-file>
        </xsl:otherwise>
      </xsl:choose>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
