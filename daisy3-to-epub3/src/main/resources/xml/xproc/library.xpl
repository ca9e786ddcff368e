<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:d="http://www.fensavia.org/ns/pipeline/data" version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/dtbook-to-html/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/smil-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl"/>

  <p:declare-step type="px:daisy3-to-epub3" name="main">
    <p:documentation>A DAISY 3 book (as px:daisy3-load gives it: its file set on source and its documents on
      in-memory.in) to an EPUB 3 publication whose container root is output-dir: its DTBooks as HTML (see
      px:dtbook-to-html) with their images, its audio, media overlays from its SMIL files, a navigation document
      from the headings and pages, and a package document with its Dublin Core metadata. fileset: the file set of
      the publication; in-memory: its new documents.</p:documentation>
    <p:input port="source" primary="true"/>
    <p:input port="in-memory.in" sequence="true"/>
    <p:output port="fileset" primary="true"/>
    <p:output port="in-memory" sequence="true">
      <p:pipe step="html" port="in-memory"/>
      <p:pipe step="nav" port="result"/>
      <p:pipe step="mo" port="in-memory"/>
      <p:pipe step="opf" port="result"/>
    </p:output>
    <p:option name="output-dir" required="true"/>
    <p:split-sequence name="dtbooks" test="/*[local-name() = 'dtbook']">
      <p:input port="source"><p:pipe step="main" port="in-memory.in"/></p:input>
    </p:split-sequence>
    <p:for-each name="html">
      <p:output port="in-memory" primary="true">
        <p:pipe step="dtbook-to-html" port="in-memory"/>
      </p:output>
      <p:output port="fileset">
        <p:pipe step="html-fileset" port="result"/>
      </p:output>
      <p:variable name="dtbook" select="base-uri(/*)"/>
      <px:dtbook-to-html name="dtbook-to-html">
        <p:with-option name="output-dir" select="concat($output-dir, 'EPUB/')"/>
      </px:dtbook-to-html>
      <p:add-attribute match="d:file[@media-type = 'application/xhtml+xml']" attribute-name="original-href" name="html-fileset">
        <p:with-option name="attribute-value" select="$dtbook"/>
      </p:add-attribute>
    </p:for-each>
    <p:split-sequence name="smils" test="/*[local-name() = 'smil']">
      <p:input port="source"><p:pipe step="main" port="in-memory.in"/></p:input>
    </p:split-sequence>
    <px:smil-to-audio-clips name="clips"/>
    <p:xslt name="fileset">
      <p:input port="source">
        <p:pipe step="main" port="source"/>
        <p:pipe step="html" port="fileset"/>
      </p:input>
      <p:input port="stylesheet"><p:document href="fileset.xsl"/></p:input>
      <p:with-param name="output-dir" select="$output-dir"><p:empty/></p:with-param>
    </p:xslt>
    <px:epub3-create-mediaoverlays name="mo">
      <p:input port="clips"><p:pipe step="clips" port="result"/></p:input>
    </px:epub3-create-mediaoverlays>
    <px:epub3-create-nav name="nav">
      <p:input port="source"><p:pipe step="html" port="in-memory"/></p:input>
      <p:with-option name="output-base-uri" select="concat($output-dir, 'EPUB/nav.xhtml')"><p:empty/></p:with-option>
    </px:epub3-create-nav>
    <p:xslt name="metadata">
      <p:input port="source"><p:pipe step="main" port="in-memory.in"/></p:input>
      <p:input port="stylesheet"><p:document href="metadata.xsl"/></p:input>
      <p:input port="parameters"><p:empty/></p:input>
    </p:xslt>
    <px:epub3-create-package-doc name="opf">
      <p:input port="source"><p:pipe step="mo" port="result"/></p:input>
      <p:input port="in-memory">
        <p:pipe step="html" port="in-memory"/>
        <p:pipe step="nav" port="result"/>
      </p:input>
      <p:input port="metadata"><p:pipe step="metadata" port="result"/></p:input>
      <p:with-option name="output-base-uri" select="concat($output-dir, 'EPUB/package.opf')"><p:empty/></p:with-option>
    </px:epub3-create-package-doc>
    <p:insert match="/*" position="first-child">
      <p:input port="source"><p:pipe step="mo" port="result"/></p:input>
      <p:input port="insertion"><p:inline><d:file href="EPUB/package.opf" media-type="application/oebps-package+xml"/></p:inline></p:input>
    </p:insert>
  </p:declare-step>

</p:library>
