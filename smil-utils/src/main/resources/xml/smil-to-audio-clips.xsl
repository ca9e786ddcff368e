<?xml version="1.0" encoding="UTF-8"?>
<!-- The audio clips of SMIL documents (DAISY 2.02, DAISY 3 or EPUB 3 media overlays), in order. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
                xmlns:pf="http://www.fensavia.org/ns/pipeline/functions" version="2.0" exclude-result-prefixes="#all">
  <xsl:include href="clock-functions.xsl"/>
  <xsl:template name="main">
    <d:audio-clips>
      <xsl:for-each select="collection()//*[local-name() = 'audio']">
        <xsl:variable name="par" select="ancestor::*[local-name() = 'par'][1]"/>
        <xsl:variable name="text" select="$par/*[local-name() = 'text']"/>
        <xsl:variable name="id" select="($par/@id, $text/@id)[1]"/>
        <d:clip src="{resolve-uri(@src, base-uri(.))}"
                clipBegin="{(pf:smil-clock-seconds((@clipBegin, @clip-begin)[1]), 0)[1]}"
                clipEnd="{pf:smil-clock-seconds((@clipEnd, @clip-end)[1])}">
          <xsl:if test="$id">
            <xsl:attribute name="smilref" select="concat(base-uri(.), '#', $id)"/>
          </xsl:if>
          <xsl:if test="$text/@src">
            <xsl:attribute name="textref" select="resolve-uri($text/@src, base-uri($text))"/>
          </xsl:if>
        </d:clip>
      </xsl:for-each>
    </d:audio-clips>
  </xsl:template>
</xsl:stylesheet>
