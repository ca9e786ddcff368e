<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:pxi="http://www.fensavia.org/ns/pipeline/xproc/internal" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
           xmlns:opf="http://www.idpf.org/2007/opf" version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/file-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/tts-common/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/braille/css-utils/library.xpl"/>

  <p:declare-step type="px:epub3-ensure-pagenum-text" name="main">
    <p:documentation>The content documents of a publication file set (source) in which each page break marker
      (epub:type pagebreak or role doc-pagebreak) without text that can hold text gets its page number (title,
      aria-label or the label of its entry in the page-list of the navigation document) as text; the result is
      the sequence of these documents, to be stored with the file set.</p:documentation>
    <p:input port="source"/>
    <p:output port="result" sequence="true"/>
    <p:for-each>
      <p:iteration-source select="/*/d:file[@media-type = 'application/xhtml+xml']"/>
      <px:load>
        <p:with-option name="href" select="resolve-uri((/*/@original-href, /*/@href)[1], base-uri(/*))"/>
      </px:load>
      <p:xslt>
        <p:input port="stylesheet">
          <p:inline>
            <xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:epub="http://www.idpf.org/2007/ops"
                            xmlns:h="http://www.w3.org/1999/xhtml" version="2.0">
              <xsl:param name="opf"/>
              <xsl:variable name="page-list" select="doc($opf)//opf:item[tokenize(@properties, '\s+') = 'nav']/doc(resolve-uri(@href, base-uri(.)))
                                                     //h:nav[tokenize(@epub:type, '\s+') = 'page-list']//h:a"/>
              <xsl:template match="@*|node()">
                <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
              </xsl:template>
              <xsl:template match="*[(tokenize(@epub:type, '\s+') = 'pagebreak' or @role = 'doc-pagebreak') and not(normalize-space())
                                     and not(local-name() = ('area', 'base', 'br', 'col', 'embed', 'hr', 'img', 'input', 'link', 'meta', 'param', 'source', 'track', 'wbr'))]">
                <xsl:variable name="uri" select="concat(base-uri(.), '#', @id)"/>
                <xsl:copy>
                  <xsl:apply-templates select="@*|node()"/>
                  <xsl:value-of select="(@title, @aria-label, $page-list[resolve-uri(@href, base-uri(.)) = $uri])[1]"/>
                </xsl:copy>
              </xsl:template>
            </xsl:stylesheet>
          </p:inline>
        </p:input>
        <p:input port="parameters"><p:empty/></p:input>
        <p:with-param name="opf" select="(for $f in //d:file[@media-type = 'application/oebps-package+xml'] return resolve-uri(($f/@original-href, $f/@href)[1], base-uri($f)))[1]">
          <p:pipe step="main" port="source"/>
        </p:with-param>
      </p:xslt>
    </p:for-each>
  </p:declare-step>

  <p:declare-step type="px:epub3-braille-rendition" name="main">
    <p:documentation>Adds a braille rendition to an EPUB 3 publication (a file set whose xml:base is the root of
      the container, and the documents of it in memory): the braille rendition (px:braille-rendition) of each
      content document of the spine, a navigation document and a package document, in the folder braille/ beside
      the package document. The package document's d:file has the rendition attributes of its rootfile. Gives
      the file set and the documents in memory.</p:documentation>
    <p:input port="source.fileset" primary="true"/>
    <p:input port="source.in-memory" sequence="true"/>
    <p:output port="result.fileset" primary="true"/>
    <p:output port="result.in-memory" sequence="true">
      <p:pipe step="main" port="source.in-memory"/>
      <p:pipe step="braille" port="result"/>
      <p:pipe step="nav" port="result"/>
      <p:pipe step="opf" port="result"/>
    </p:output>
    <p:variable name="opf" select="(for $f in //d:file[@media-type = 'application/oebps-package+xml'] return resolve-uri($f/@href, base-uri($f)))[1]"/>
    <px:fileset-load-doc name="package">
      <p:input port="in-memory"><p:pipe step="main" port="source.in-memory"/></p:input>
      <p:with-option name="href" select="$opf"/>
    </px:fileset-load-doc>
    <p:for-each name="braille">
      <p:iteration-source select="//opf:itemref"/>
      <p:output port="result"/>
      <p:variable name="idref" select="/*/@idref"/>
      <p:variable name="href" select="(//opf:item[@id = $idref]/resolve-uri(@href, base-uri(.)))[1]">
        <p:pipe step="package" port="result"/>
      </p:variable>
      <px:fileset-load-doc>
        <p:input port="in-memory"><p:pipe step="main" port="source.in-memory"/></p:input>
        <p:with-option name="href" select="$href"/>
      </px:fileset-load-doc>
      <px:braille-rendition>
        <p:with-option name="output-base-uri" select="resolve-uri(concat('braille/', replace($href, '^.*/', '')), $opf)"/>
        <p:with-option name="default-lang" select="string((//dc:language)[1])" xmlns:dc="http://purl.org/dc/elements/1.1/">
          <p:pipe step="package" port="result"/>
        </p:with-option>
      </px:braille-rendition>
    </p:for-each>
    <px:epub3-create-nav name="create-nav">
      <p:with-option name="output-base-uri" select="resolve-uri('braille/nav.xhtml', $opf)"><p:empty/></p:with-option>
    </px:epub3-create-nav>
    <p:xslt name="nav">
      <p:input port="source">
        <p:pipe step="create-nav" port="result"/>
        <p:pipe step="braille" port="result"/>
      </p:input>
      <p:input port="stylesheet">
        <p:inline>
          <xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:h="http://www.w3.org/1999/xhtml"
                          xmlns:t="java:org.fensavia.pipeline.braille.css.xpath.StyledText" version="2.0" exclude-result-prefixes="#all">
            <xsl:param name="title"/>
            <xsl:template match="@*|node()">
              <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
            </xsl:template>
            <xsl:template match="h:head/h:title">
              <xsl:copy><xsl:value-of select="$title"/></xsl:copy>
            </xsl:template>
            <!-- an entry in the braille of the content document it links to, in that document's language -->
            <xsl:template match="h:a/text()">
              <xsl:variable name="href" select="resolve-uri(substring-before(concat(../@href, '#'), '#'), base-uri(..))"/>
              <xsl:value-of select="t:translate(., '', replace(collection()[base-uri(*) = $href]/*/@xml:lang, '-Brai', ''))"/>
            </xsl:template>
          </xsl:stylesheet>
        </p:inline>
      </p:input>
      <p:with-param name="title" select="string((//dc:title)[1])" xmlns:dc="http://purl.org/dc/elements/1.1/">
        <p:pipe step="package" port="result"/>
      </p:with-param>
      <p:with-option name="output-base-uri" select="resolve-uri('braille/nav.xhtml', $opf)"><p:empty/></p:with-option>
    </p:xslt>
    <p:xslt name="fileset">
      <p:input port="source">
        <p:pipe step="main" port="source.fileset"/>
        <p:pipe step="package" port="result"/>
        <p:pipe step="nav" port="result"/>
        <p:pipe step="braille" port="result"/>
      </p:input>
      <p:input port="stylesheet">
        <p:inline>
          <xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:dc="http://purl.org/dc/elements/1.1/"
                          xmlns:rendition="http://www.idpf.org/2013/rendition" version="2.0" exclude-result-prefixes="#all">
            <xsl:param name="opf"/>
            <xsl:template match="/d:fileset">
              <xsl:variable name="base" select="base-uri(.)"/>
              <xsl:variable name="lang" select="string(collection()[3]/*/@lang)"/>
              <xsl:copy>
                <xsl:copy-of select="@*"/>
                <d:file href="{substring-after(resolve-uri('braille/package.opf', $opf), $base)}" media-type="application/oebps-package+xml"
                        rendition:accessMode="tactile" rendition:label="Braille" rendition:language="{$lang}"/>
                <xsl:for-each select="collection()[position() gt 2]">
                  <d:file href="{substring-after(base-uri(*), $base)}" media-type="application/xhtml+xml">
                    <xsl:if test="position() = 1">
                      <xsl:attribute name="properties" select="'nav'"/>
                    </xsl:if>
                  </d:file>
                </xsl:for-each>
              </xsl:copy>
              <xsl:result-document href="{resolve-uri('braille/metadata.xml', $opf)}">
                <xsl:variable name="package" select="collection()[2]/opf:package"/>
                <opf:metadata>
                  <xsl:copy-of select="$package/opf:metadata/dc:identifier[@id = $package/@unique-identifier], $package/opf:metadata/dc:title[1]"/>
                  <dc:language><xsl:value-of select="$lang"/></dc:language>
                </opf:metadata>
              </xsl:result-document>
            </xsl:template>
          </xsl:stylesheet>
        </p:inline>
      </p:input>
      <p:with-param name="opf" select="$opf"/>
    </p:xslt>
    <px:epub3-create-package-doc name="opf">
      <p:input port="in-memory"><p:pipe step="braille" port="result"/></p:input>
      <p:input port="metadata"><p:pipe step="fileset" port="secondary"/></p:input>
      <p:with-option name="output-base-uri" select="resolve-uri('braille/package.opf', $opf)"/>
    </px:epub3-create-package-doc>
    <p:insert match="/*" position="last-child">
      <p:input port="source"><p:pipe step="main" port="source.fileset"/></p:input>
      <p:input port="insertion" select="/*/*"><p:pipe step="fileset" port="result"/></p:input>
    </p:insert>
  </p:declare-step>

</p:library>
