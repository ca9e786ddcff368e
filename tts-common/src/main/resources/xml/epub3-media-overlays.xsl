<?xml version="1.0" encoding="UTF-8"?>
<!-- A publication with spoken audio: the inputs are its file set, the audio clips (px:ssml-to-audio), the file set
     of the audio files and the package document. Gives the file set with the audio and media overlay files and,
     as secondary results, a media overlay (SMIL) beside each spoken content document; the template "package"
     gives the package document with them (manifest items, media-overlay, media:duration). -->
<xsl:stylesheet xmlns:pf="http://www.fensavia.org/ns/pipeline/functions" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
                xmlns:opf="http://www.idpf.org/2007/opf" xmlns:smil="http://www.w3.org/ns/SMIL"
                xmlns:epub="http://www.idpf.org/2007/ops"
                xmlns:xs="http://www.w3.org/2001/XMLSchema" version="2.0" exclude-result-prefixes="#all">
  <xsl:import href="http://www.fensavia.org/pipeline/modules/smil-utils/clock-functions.xsl"/>
  <xsl:variable name="fileset" select="collection()[1]/d:fileset"/>
  <xsl:variable name="clips" select="collection()[2]//d:clip"/>
  <xsl:variable name="audio" select="collection()[3]//d:file"/>
  <xsl:variable name="package" select="collection()[4]"/>
  <xsl:variable name="opf" select="base-uri($package/*)"/>
  <xsl:variable name="spoken" select="$package//opf:manifest/opf:item[resolve-uri(@href, $opf) = $clips/substring-before(@textref, '#')]"/>

  <xsl:template match="/">
    <d:fileset>
      <xsl:copy-of select="$fileset/@*"/>
      <xsl:for-each select="$fileset/d:file">
        <xsl:copy>
          <xsl:copy-of select="@*"/>
          <xsl:variable name="item" select="$spoken[resolve-uri(@href, $opf) = resolve-uri(current()/@href, base-uri(current()))]"/>
          <xsl:if test="$item">
            <xsl:attribute name="media-overlay" select="d:relative(d:smil($item), base-uri(.))"/>
          </xsl:if>
        </xsl:copy>
      </xsl:for-each>
      <xsl:for-each select="$spoken">
        <d:file href="{d:relative(d:smil(.), base-uri($fileset))}" media-type="application/smil+xml"/>
      </xsl:for-each>
      <xsl:for-each select="$audio">
        <d:file href="{d:relative(resolve-uri(@href, base-uri(.)), base-uri($fileset))}" original-href="{@original-href}" media-type="{@media-type}"/>
      </xsl:for-each>
    </d:fileset>
    <xsl:for-each select="$spoken">
      <xsl:variable name="smil" select="d:smil(.)"/>
      <xsl:variable name="doc" select="resolve-uri(@href, $opf)"/>
      <xsl:result-document href="{$smil}">
        <smil xmlns="http://www.w3.org/ns/SMIL" version="3.0">
          <body>
            <xsl:for-each select="$clips[substring-before(@textref, '#') = $doc]">
              <par id="par{position()}">
                <text src="{d:relative(@textref, $smil)}"/>
                <audio src="{d:relative(@src, $smil)}" clipBegin="{pf:smil-full-clock(@clipBegin)}" clipEnd="{pf:smil-full-clock(@clipEnd)}"/>
              </par>
            </xsl:for-each>
          </body>
        </smil>
      </xsl:result-document>
    </xsl:for-each>
  </xsl:template>

  <xsl:template name="package">
    <xsl:apply-templates select="$package/node()"/>
  </xsl:template>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="opf:metadata">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
      <xsl:for-each select="$spoken">
        <meta xmlns="http://www.idpf.org/2007/opf" property="media:duration" refines="#mo-{@id}">
          <xsl:value-of select="pf:smil-full-clock(max($clips[substring-before(@textref, '#') = resolve-uri(current()/@href, $opf)]/xs:decimal(@clipEnd)))"/>
        </meta>
      </xsl:for-each>
      <meta xmlns="http://www.idpf.org/2007/opf" property="media:duration">
        <xsl:value-of select="pf:smil-full-clock(sum(for $s in distinct-values($clips/@src) return max($clips[@src = $s]/xs:decimal(@clipEnd))))"/>
      </meta>
      <meta xmlns="http://www.idpf.org/2007/opf" property="media:active-class">-epub-media-overlay-active</meta>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="opf:manifest">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
      <xsl:for-each select="$spoken">
        <item xmlns="http://www.idpf.org/2007/opf" id="mo-{@id}" href="{d:relative(d:smil(.), $opf)}" media-type="application/smil+xml"/>
      </xsl:for-each>
      <xsl:for-each select="$audio">
        <item xmlns="http://www.idpf.org/2007/opf" id="audio-{position()}" href="{d:relative(resolve-uri(@href, base-uri(.)), $opf)}" media-type="{@media-type}"/>
      </xsl:for-each>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="opf:item[some $i in $spoken satisfies $i is current()]">
    <xsl:copy>
      <xsl:apply-templates select="@*"/>
      <xsl:attribute name="media-overlay" select="concat('mo-', @id)"/>
    </xsl:copy>
  </xsl:template>

  <!-- the media overlay of a content document: beside it, with the extension smil -->
  <xsl:function name="d:smil" as="xs:string">
    <xsl:param name="item"/>
    <xsl:sequence select="replace(resolve-uri($item/@href, $opf), '\.[^./]*$', '.smil')"/>
  </xsl:function>

  <xsl:function name="d:relative" as="xs:string">
    <xsl:param name="uri"/>
    <xsl:param name="base"/>
    <xsl:variable name="u" select="tokenize(string($uri), '/')"/>
    <xsl:variable name="b" select="tokenize(string($base), '/')"/>
    <xsl:variable name="common" select="(for $i in 1 to count($b) return if ($u[$i] = $b[$i]) then () else $i, count($b) + 1)[1] - 1"/>
    <xsl:sequence select="string-join((for $i in ($common + 1) to (count($b) - 1) return '..', $u[position() > $common]), '/')"/>
  </xsl:function>

</xsl:stylesheet>
