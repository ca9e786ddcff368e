<?xml version="1.0" encoding="UTF-8"?>
<!-- The navigation document of the content documents (the sequence on source, in reading order). -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns="http://www.w3.org/1999/xhtml" xmlns:h="http://www.w3.org/1999/xhtml"
                xmlns:epub="http://www.idpf.org/2007/ops" xmlns:pf="http://www.fensavia.org/ns/pipeline/functions"
                xmlns:f="urn:f" version="2.0" exclude-result-prefixes="#all">
  <xsl:import href="http://www.fensavia.org/pipeline/modules/file-utils/library.xsl"/>
  <xsl:param name="output-base-uri" required="yes"/>
  <xsl:variable name="docs" select="collection()"/>

  <xsl:template match="/">
    <xsl:variable name="lang" select="($docs/*/(@xml:lang, @lang))[1]"/>
    <html>
      <xsl:namespace name="epub" select="'http://www.idpf.org/2007/ops'"/>
      <xsl:if test="$lang">
        <xsl:attribute name="lang" select="$lang"/>
        <xsl:attribute name="xml:lang" select="$lang"/>
      </xsl:if>
      <head>
        <meta charset="UTF-8"/>
        <title><xsl:value-of select="f:text(($docs//h:title)[1])"/></title>
      </head>
      <body>
        <nav epub:type="toc" id="toc">
          <xsl:variable name="headings" select="$docs//(h:h1|h:h2|h:h3|h:h4|h:h5|h:h6)"/>
          <xsl:sequence select="if ($headings) then f:list($headings) else f:list($docs//h:title)"/>
        </nav>
        <xsl:variable name="pages" select="$docs//*[tokenize(@epub:type, '\s+') = 'pagebreak']"/>
        <xsl:if test="$pages">
          <nav epub:type="page-list" hidden="">
            <ol>
              <xsl:for-each select="$pages">
                <li><a href="{f:href(.)}"><xsl:value-of select="(@title, @aria-label, normalize-space())[. != ''][1]"/></a></li>
              </xsl:for-each>
            </ol>
          </nav>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

  <!-- nested by heading level: each entry holds the following headings of a higher level -->
  <xsl:function name="f:list">
    <xsl:param name="headings" as="element()*"/>
    <xsl:variable name="top" select="min($headings/f:level(.))"/>
    <ol>
      <xsl:for-each-group select="$headings" group-starting-with="*[f:level(.) = $top]">
        <li>
          <a href="{f:href(.)}"><xsl:value-of select="f:text(.)"/></a>
          <xsl:if test="current-group()[2]">
            <xsl:sequence select="f:list(current-group()[position() gt 1])"/>
          </xsl:if>
        </li>
      </xsl:for-each-group>
    </ol>
  </xsl:function>

  <xsl:function name="f:level" as="xs:integer">
    <xsl:param name="e" as="element()"/>
    <xsl:sequence select="if (matches(local-name($e), '^h[1-6]$')) then xs:integer(substring(local-name($e), 2)) else 1"/>
  </xsl:function>

  <xsl:function name="f:text" as="xs:string">
    <xsl:param name="e" as="element()?"/>
    <xsl:sequence select="(normalize-space(string-join($e//text(), '')), $e//h:img/@alt[. != ''], $e/(@title, @aria-label), 'Untitled')[. != ''][1]"/>
  </xsl:function>

  <xsl:function name="f:href" as="xs:string">
    <xsl:param name="e" as="element()"/>
    <xsl:variable name="id" select="($e/@id, $e[not(preceding-sibling::*)]/parent::h:section/@id)[1]"/>
    <xsl:sequence select="concat(pf:relativize-uri(base-uri($e), $output-base-uri), if ($id) then concat('#', $id) else '')"/>
  </xsl:function>
</xsl:stylesheet>
