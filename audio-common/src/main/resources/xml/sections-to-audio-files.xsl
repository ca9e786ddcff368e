<?xml version="1.0" encoding="UTF-8"?>
<!-- The audio files of a book's sections, as a d:audio-clips for px:audio-rearrange: a d:audio-file per d:section
     with clips. A section of a level up to folder-depth is a folder too: its own file first, then the files and
     folders of the sections under it. Entries are numbered in order in each folder. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:d="http://www.fensavia.org/ns/pipeline/data" version="2.0" exclude-result-prefixes="#all">
  <xsl:param name="output-dir" required="yes"/>
  <xsl:param name="folder-depth" as="xs:integer" required="yes"/>
  <xsl:param name="extension" required="yes"/>
  <!-- the folder of an entry: the nearest section before it of a lower level, at most folder-depth -->
  <xsl:key name="in" match="d:section" use="for $h in . return generate-id($h/preceding-sibling::d:section[@level &lt; min(($h/@level, $folder-depth + 1))][1])"/>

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
    <xsl:for-each select="$h[d:clip], key('in', generate-id($h), /)[@level &lt;= $folder-depth or d:clip]">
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
          <d:audio-file href="{$name}.{$extension}">
            <xsl:copy-of select="d:clip"/>
          </d:audio-file>
        </xsl:otherwise>
      </xsl:choose>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
