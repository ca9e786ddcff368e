<?xml version="1.0" encoding="UTF-8"?>
<!-- The package document of a publication: collection() is the file set, the opf:metadata, then the documents in memory. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns="http://www.idpf.org/2007/opf" xmlns:opf="http://www.idpf.org/2007/opf"
                xmlns:dc="http://purl.org/dc/elements/1.1/" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
                xmlns:h="http://www.w3.org/1999/xhtml" xmlns:pf="http://www.fensavia.org/ns/pipeline/functions"
                xmlns:f="urn:f" version="2.0" exclude-result-prefixes="#all">
  <xsl:import href="http://www.fensavia.org/pipeline/modules/file-utils/library.xsl"/>
  <xsl:import href="http://www.fensavia.org/pipeline/modules/smil-utils/clock-functions.xsl"/>
  <xsl:param name="output-base-uri" required="yes"/>
  <xsl:variable name="memory" select="collection()[position() gt 2]"/>

  <xsl:template match="/d:fileset">
    <xsl:variable name="meta" select="collection()[2]/*"/>
    <xsl:variable name="files" select="d:file[not(@media-type = 'application/oebps-package+xml' or @href = 'mimetype'
                                                   or starts-with(@href, 'META-INF/'))]"/>
    <xsl:variable name="docs" select="$files[@media-type = 'application/xhtml+xml'][not(f:props(.) = 'nav')]/f:doc(.)"/>
    <xsl:variable name="id" select="($meta/dc:identifier[1]/@id, 'pub-id')[1]"/>
    <package version="3.0" unique-identifier="{$id}">
      <xsl:namespace name="dc" select="'http://purl.org/dc/elements/1.1/'"/>
      <metadata>
        <xsl:for-each select="$meta/dc:identifier[1]">
          <dc:identifier id="{$id}"><xsl:value-of select="."/></dc:identifier>
        </xsl:for-each>
        <xsl:if test="not($meta/dc:identifier)">
          <dc:identifier id="pub-id">UUID</dc:identifier>
        </xsl:if>
        <xsl:if test="not($meta/dc:title)">
          <dc:title><xsl:value-of select="(($docs//h:title)[normalize-space()][1], 'Untitled')[1]"/></dc:title>
        </xsl:if>
        <xsl:if test="not($meta/dc:language)">
          <dc:language><xsl:value-of select="($docs/*/(@xml:lang, @lang), 'und')[1]"/></dc:language>
        </xsl:if>
        <xsl:copy-of select="$meta/*[not(self::dc:identifier[1] or @property = 'dcterms:modified')]"/>
        <xsl:for-each select="$files[@duration]">
          <meta property="media:duration" refines="#{f:id(.)}"><xsl:value-of select="pf:smil-full-clock(@duration)"/></meta>
        </xsl:for-each>
        <xsl:if test="$files[@duration]">
          <meta property="media:duration"><xsl:value-of select="pf:smil-full-clock(sum($files/@duration))"/></meta>
        </xsl:if>
        <meta property="dcterms:modified">
          <xsl:value-of select="format-dateTime(adjust-dateTime-to-timezone(current-dateTime(), xs:dayTimeDuration('PT0S')),
                                '[Y0001]-[M01]-[D01]T[H01]:[m01]:[s01]Z')"/>
        </meta>
      </metadata>
      <manifest>
        <xsl:for-each select="$files">
          <item id="{f:id(.)}" href="{pf:relativize-uri(f:uri(.), $output-base-uri)}" media-type="{@media-type}">
            <xsl:if test="exists(f:props(.))">
              <xsl:attribute name="properties" select="f:props(.)"/>
            </xsl:if>
            <xsl:if test="@media-overlay">
              <xsl:attribute name="media-overlay" select="f:id($files[f:uri(.) = resolve-uri(current()/@media-overlay, base-uri(.))])"/>
            </xsl:if>
          </item>
        </xsl:for-each>
      </manifest>
      <spine>
        <xsl:for-each select="$files[@media-type = 'application/xhtml+xml'][not(f:props(.) = 'nav')]">
          <itemref idref="{f:id(.)}"/>
        </xsl:for-each>
      </spine>
    </package>
  </xsl:template>

  <xsl:function name="f:id" as="xs:string">
    <xsl:param name="file" as="element()"/>
    <xsl:sequence select="concat('item_', count($file/preceding-sibling::d:file) + 1)"/>
  </xsl:function>

  <xsl:function name="f:uri" as="xs:string">
    <xsl:param name="file" as="element()"/>
    <xsl:sequence select="string(resolve-uri($file/@href, base-uri($file)))"/>
  </xsl:function>

  <xsl:function name="f:doc" as="document-node()?">
    <xsl:param name="file" as="element()"/>
    <xsl:variable name="src" select="resolve-uri(($file/@original-href, $file/@href)[1], base-uri($file))"/>
    <xsl:sequence select="($memory[base-uri(*) = f:uri($file)], if (doc-available($src)) then doc($src) else ())[1]"/>
  </xsl:function>

  <!-- the properties given, and those that the content shows -->
  <xsl:function name="f:props" as="xs:string*">
    <xsl:param name="file" as="element()"/>
    <xsl:variable name="doc" select="if ($file/@media-type = 'application/xhtml+xml') then f:doc($file) else ()"/>
    <xsl:sequence select="distinct-values((tokenize($file/@properties, '\s+')[. != ''],
      if ($doc//*:math[namespace-uri() = 'http://www.w3.org/1998/Math/MathML']) then 'mathml' else (),
      if ($doc//*:svg[namespace-uri() = 'http://www.w3.org/2000/svg']) then 'svg' else (),
      if ($doc//(h:script|h:form)) then 'scripted' else (),
      if ($doc//h:*[local-name() = ('audio', 'video', 'source', 'iframe')]/@src[matches(., '^https?:')]) then 'remote-resources' else ()))"/>
  </xsl:function>
</xsl:stylesheet>
