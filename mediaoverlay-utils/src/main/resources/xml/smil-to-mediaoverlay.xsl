<?xml version="1.0" encoding="UTF-8"?>
<!-- An EPUB 3 media overlay from a SMIL file of DAISY 2.02 or DAISY 3 (first document): a par per text and clip
     of audio (contiguous clips of a file joined). Text sources are moved as the d:file elements of the other
     documents say (@original-href: the old URI, @href: the new one); sources are relative to output-base-uri. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:d="http://www.fensavia.org/ns/pipeline/data" xmlns:pf="http://www.fensavia.org/ns/pipeline/functions"
                xmlns="http://www.w3.org/ns/SMIL" version="2.0" exclude-result-prefixes="#all">
  <xsl:import href="http://www.fensavia.org/pipeline/modules/file-utils/library.xsl"/>
  <xsl:import href="http://www.fensavia.org/pipeline/modules/smil-utils/clock-functions.xsl"/>
  <xsl:param name="output-base-uri" required="yes"/>

  <xsl:variable name="files" select="collection()//d:file[@original-href]"/>

  <xsl:function name="d:src" as="xs:string">
    <xsl:param name="src" as="attribute()"/>
    <xsl:variable name="uri" select="string(resolve-uri(replace($src, '#.*$', ''), base-uri($src/..)))"/>
    <xsl:variable name="file" select="$files[string(resolve-uri(@original-href, base-uri(.))) = $uri][1]"/>
    <xsl:sequence select="concat(pf:relativize-uri(if ($file) then string(resolve-uri($file/@href, base-uri($file))) else $uri, $output-base-uri),
                                 substring($src, string-length(replace($src, '#.*$', '')) + 1))"/>
  </xsl:function>
  <xsl:function name="d:begin" as="xs:double">
    <xsl:param name="audio" as="element()"/>
    <xsl:sequence select="(pf:smil-clock-seconds(($audio/@clipBegin, $audio/@clip-begin)[1]), 0)[1]"/>
  </xsl:function>
  <xsl:function name="d:end" as="xs:double">
    <xsl:param name="audio" as="element()"/>
    <xsl:sequence select="(pf:smil-clock-seconds(($audio/@clipEnd, $audio/@clip-end)[1]), 0)[1]"/>
  </xsl:function>

  <xsl:template name="main">
    <xsl:result-document href="{$output-base-uri}">
    <smil xmlns:epub="http://www.idpf.org/2007/ops" version="3.0">
      <body>
        <seq id="seq1">
          <xsl:for-each select="collection()[1]//*[local-name() = 'par'][*[local-name() = 'text']]">
            <xsl:variable name="par" select="."/>
            <xsl:variable name="text" select="*[local-name() = 'text'][1]"/>
            <xsl:variable name="audio" select=".//*[local-name() = 'audio']"/>
            <xsl:for-each-group select="$audio" group-starting-with="*[not(for $p in $audio[. &lt;&lt; current()][last()]
                                                                       return $p/@src = @src and abs(d:end($p) - d:begin(.)) lt 0.001)]">
              <par id="{($par/@id, generate-id($par))[1]}{if (position() gt 1) then concat('_', position()) else ''}">
                <text src="{d:src($text/@src)}"/>
                <audio src="{d:src(@src)}" clipBegin="{pf:smil-full-clock(d:begin(.))}" clipEnd="{pf:smil-full-clock(d:end(current-group()[last()]))}"/>
              </par>
            </xsl:for-each-group>
            <xsl:if test="empty($audio)">
              <par id="{($par/@id, generate-id($par))[1]}"><text src="{d:src($text/@src)}"/></par>
            </xsl:if>
          </xsl:for-each>
        </seq>
      </body>
    </smil>
    </xsl:result-document>
  </xsl:template>
</xsl:stylesheet>
