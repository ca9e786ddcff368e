<?xml version="1.0" encoding="UTF-8"?>
<!-- The sections of a DAISY 3 book (its NCX and its SMIL files in reading order), as a d:sections for
     px:sections-to-audio-files: a d:section per navPoint (its level: its depth in the navMap), with the clips
     from its target up to the next navPoint's. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:d="http://www.fensavia.org/ns/pipeline/data" xmlns:f="http://www.fensavia.org/ns/pipeline/daisy3-to-mp3"
                version="2.0" exclude-result-prefixes="#all">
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
  <xsl:function name="f:clips" as="element()*">
    <xsl:param name="h" as="element()"/>
    <xsl:sequence select="$clips[position() &gt;= $h/@start and position() &lt; ($h/following-sibling::h[1]/@start, count($clips) + 1)[1]]"/>
  </xsl:function>

  <xsl:template match="/">
    <d:sections>
      <xsl:for-each select="$heads/h">
        <d:section level="{@level}" title="{@title}">
          <xsl:for-each select="f:clips(.)">
            <d:clip src="{resolve-uri(@src, base-uri(.))}">
              <xsl:copy-of select="@clipBegin, @clipEnd"/>
            </d:clip>
          </xsl:for-each>
        </d:section>
      </xsl:for-each>
    </d:sections>
  </xsl:template>
</xsl:stylesheet>
