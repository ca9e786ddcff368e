<?xml version="1.0" encoding="UTF-8"?>
<!-- Media overlays for a publication file set (first document) from the audio clips of SMIL files (second, a
     d:audio-clips): one per content document that clips refer to (by @original-href), beside it with the extension
     .smil, as secondary results. The result is the file set with the media overlays (@duration: their seconds)
     and the content documents' @media-overlay. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:d="http://www.fensavia.org/ns/pipeline/data" xmlns:pf="http://www.fensavia.org/ns/pipeline/functions"
                xmlns:f="urn:f" version="2.0" exclude-result-prefixes="#all">
  <xsl:import href="http://www.fensavia.org/pipeline/modules/file-utils/library.xsl"/>
  <xsl:import href="http://www.fensavia.org/pipeline/modules/smil-utils/clock-functions.xsl"/>
  <xsl:variable name="files" select="/d:fileset/d:file"/>
  <xsl:variable name="clips" select="collection()[2]//d:clip[@textref]"/>

  <xsl:template match="/d:fileset">
    <xsl:variable name="base" select="base-uri(.)"/>
    <xsl:variable name="mos" as="element()*">
      <xsl:for-each-group select="$clips" group-by="replace(@textref, '#.*$', '')">
        <xsl:variable name="doc" select="$files[f:original(.) = current-grouping-key()][1]"/>
        <d:file href="{concat(replace($doc/@href, '\.[^./]*$', ''), '.smil')}" media-type="application/smil+xml"
                duration="{sum(current-group()/(xs:double(@clipEnd) - xs:double(@clipBegin)))}"
                for="{$doc/@href}" text="{current-grouping-key()}"/>
      </xsl:for-each-group>
    </xsl:variable>
    <xsl:for-each select="$mos[@for != '']">
      <xsl:variable name="uri" select="string(resolve-uri(@href, $base))"/>
      <xsl:result-document href="{$uri}">
        <smil xmlns="http://www.w3.org/ns/SMIL" version="3.0">
          <body>
            <xsl:for-each select="$clips[replace(@textref, '#.*$', '') = current()/@text]">
              <par id="par_{position()}">
                <text src="{f:moved(@textref, $uri)}"/>
                <audio src="{f:moved(@src, $uri)}" clipBegin="{pf:smil-timecount(@clipBegin)}" clipEnd="{pf:smil-timecount(@clipEnd)}"/>
              </par>
            </xsl:for-each>
          </body>
        </smil>
      </xsl:result-document>
    </xsl:for-each>
    <xsl:copy>
      <xsl:copy-of select="@*"/>
      <xsl:for-each select="d:file">
        <xsl:copy>
          <xsl:copy-of select="@*"/>
          <xsl:for-each select="$mos[@for = current()/@href]">
            <xsl:attribute name="media-overlay" select="@href"/>
          </xsl:for-each>
        </xsl:copy>
      </xsl:for-each>
      <xsl:for-each select="$mos[@for != '']">
        <xsl:copy><xsl:copy-of select="@* except (@for, @text)"/></xsl:copy>
      </xsl:for-each>
    </xsl:copy>
  </xsl:template>

  <xsl:function name="f:original" as="xs:string">
    <xsl:param name="file" as="element()"/>
    <xsl:sequence select="string(resolve-uri(($file/@original-href, $file/@href)[1], base-uri($file)))"/>
  </xsl:function>

  <!-- a reference to an original file as one to where the file set puts it, relative to $base -->
  <xsl:function name="f:moved" as="xs:string">
    <xsl:param name="ref" as="xs:string"/>
    <xsl:param name="base" as="xs:string"/>
    <xsl:variable name="file" select="$files[f:original(.) = replace($ref, '#.*$', '')][1]"/>
    <xsl:sequence select="concat(pf:relativize-uri(if ($file) then string(resolve-uri($file/@href, base-uri($file))) else $ref, $base),
                                 if (contains($ref, '#')) then concat('#', substring-after($ref, '#')) else '')"/>
  </xsl:function>
</xsl:stylesheet>
