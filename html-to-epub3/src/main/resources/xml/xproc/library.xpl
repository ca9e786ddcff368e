<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:d="http://www.fensavia.org/ns/pipeline/data" version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/html-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl"/>

  <p:declare-step type="px:html-to-epub3" name="main">
    <p:documentation>(X)HTML documents, in reading order, to an EPUB 3 publication whose container root is output-dir:
      the content documents (EPUB/PATH.xhtml, PATH their path from the folder that holds them all, ids given to headings
      and page breaks), the resources they refer to (beside them as in their folders),
      a navigation document from their headings and page breaks (EPUB/nav.xhtml), and the package document
      (EPUB/package.opf) with the metadata of the first document (title, lang, meta name="dc:*" or "author").
      The fileset output is the file set of the publication (see px:epub3-store), in-memory its new documents.</p:documentation>
    <p:input port="source" primary="true" sequence="true"/>
    <p:output port="fileset" primary="true">
      <p:pipe step="fileset" port="result"/>
    </p:output>
    <p:output port="in-memory" sequence="true">
      <p:pipe step="content" port="content"/>
      <p:pipe step="nav" port="result"/>
      <p:pipe step="opf" port="result"/>
    </p:output>
    <p:option name="output-dir" required="true"/>
    <p:xslt name="hrefs">
      <p:input port="stylesheet"><p:document href="hrefs.xsl"/></p:input>
      <p:input port="parameters"><p:empty/></p:input>
    </p:xslt>
    <p:for-each name="content">
      <p:iteration-source><p:pipe step="main" port="source"/></p:iteration-source>
      <p:output port="content" primary="true"/>
      <p:output port="fileset">
        <p:pipe step="resources" port="result"/>
      </p:output>
      <p:variable name="href" select="/*/d:file[p:iteration-position()]/@href"><p:pipe step="hrefs" port="result"/></p:variable>
      <px:html-to-fileset/>
      <p:xslt name="resources">
        <p:input port="stylesheet"><p:document href="resources.xsl"/></p:input>
        <p:with-param name="href" select="$href"/>
        <p:with-param name="output-dir" select="$output-dir"/>
      </p:xslt>
      <px:html-upgrade>
        <p:input port="source"><p:pipe step="content" port="current"/></p:input>
      </px:html-upgrade>
      <p:xslt>
        <p:input port="stylesheet"><p:document href="content.xsl"/></p:input>
        <p:input port="parameters"><p:empty/></p:input>
        <p:with-option name="output-base-uri" select="resolve-uri($href, $output-dir)"/>
      </p:xslt>
    </p:for-each>
    <px:epub3-create-nav name="nav">
      <p:with-option name="output-base-uri" select="resolve-uri('EPUB/nav.xhtml', $output-dir)"><p:empty/></p:with-option>
    </px:epub3-create-nav>
    <p:wrap-sequence wrapper="d:fileset">
      <p:input port="source">
        <p:inline><d:fileset><d:file href="EPUB/nav.xhtml" properties="nav" media-type="application/xhtml+xml"/></d:fileset></p:inline>
        <p:pipe step="content" port="fileset"/>
      </p:input>
    </p:wrap-sequence>
    <p:xslt name="publication">
      <p:input port="stylesheet">
        <p:inline>
          <xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" version="2.0">
            <xsl:param name="output-dir"/>
            <xsl:template match="/*">
              <d:fileset>
                <xsl:attribute name="xml:base" select="$output-dir"/>
                <xsl:for-each-group select="*/d:file[@media-type]" group-by="@href"><xsl:sequence select="."/></xsl:for-each-group>
                <xsl:for-each-group select="*/d:file" group-by="@href"><xsl:sequence select=".[not(@media-type)]"/></xsl:for-each-group>
              </d:fileset>
            </xsl:template>
          </xsl:stylesheet>
        </p:inline>
      </p:input>
      <p:with-param name="output-dir" select="$output-dir"/>
    </p:xslt>
    <p:xslt name="metadata">
      <p:input port="source">
        <p:pipe step="main" port="source"/>
      </p:input>
      <p:input port="stylesheet"><p:document href="metadata.xsl"/></p:input>
      <p:input port="parameters"><p:empty/></p:input>
    </p:xslt>
    <px:epub3-create-package-doc name="opf">
      <p:input port="source">
        <p:pipe step="publication" port="result"/>
      </p:input>
      <p:input port="in-memory">
        <p:pipe step="content" port="content"/>
        <p:pipe step="nav" port="result"/>
      </p:input>
      <p:input port="metadata">
        <p:pipe step="metadata" port="result"/>
      </p:input>
      <p:with-option name="output-base-uri" select="resolve-uri('EPUB/package.opf', $output-dir)"/>
    </px:epub3-create-package-doc>
    <p:insert match="/*" position="first-child" name="fileset">
      <p:input port="source">
        <p:pipe step="publication" port="result"/>
      </p:input>
      <p:input port="insertion">
        <p:inline><d:file href="EPUB/package.opf" media-type="application/oebps-package+xml"/></p:inline>
      </p:input>
    </p:insert>
  </p:declare-step>

</p:library>
