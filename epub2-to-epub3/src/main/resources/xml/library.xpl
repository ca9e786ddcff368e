<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:d="http://www.fensavia.org/ns/pipeline/data" xmlns:pxp="http://exproc.org/proposed/steps" version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/html-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl"/>

  <p:declare-step type="px:epub2-to-epub3" name="main">
    <p:documentation>An EPUB 2 publication (as px:epub-load gives it: its file set on source and its package document
      on in-memory.in) to EPUB 3 with container root output-dir: the content documents as XHTML 5, a navigation document
      from the NCX (nav.xhtml beside it), an OPF 3 package document at the place of the old one (manifest without
      the NCX, the EPUB 2 cover meta as cover-image). The fileset output is the file set of the new publication,
      in-memory its new documents.</p:documentation>
    <p:input port="source" primary="true"/>
    <p:input port="in-memory.in" sequence="true"/>
    <p:output port="fileset" primary="true">
      <p:pipe step="fileset" port="result"/>
    </p:output>
    <p:output port="in-memory" sequence="true">
      <p:pipe step="content" port="result"/>
      <p:pipe step="nav" port="result"/>
      <p:pipe step="opf" port="result"/>
    </p:output>
    <p:option name="output-dir" required="true"/>
    <p:split-sequence name="opf2" test="/*[local-name() = 'package']">
      <p:input port="source"><p:pipe step="main" port="in-memory.in"/></p:input>
    </p:split-sequence>
    <p:xslt name="fileset">
      <p:input port="source">
        <p:pipe step="main" port="source"/>
        <p:pipe step="opf2" port="matched"/>
      </p:input>
      <p:input port="stylesheet"><p:document href="fileset.xsl"/></p:input>
      <p:with-param name="output-dir" select="$output-dir"/>
    </p:xslt>
    <p:for-each name="content">
      <p:iteration-source select="/*/d:file[@media-type = 'application/xhtml+xml'][@original-href]"/>
      <p:output port="result" primary="true"/>
      <p:variable name="href" select="resolve-uri(/*/@href, base-uri(/*))"/>
      <px:load>
        <p:with-option name="href" select="resolve-uri(/*/@original-href, base-uri(/*))"/>
      </px:load>
      <px:html-upgrade/>
      <pxp:set-base-uri>
        <p:with-option name="uri" select="$href"/>
      </pxp:set-base-uri>
    </p:for-each>
    <p:group name="nav">
      <p:output port="result"/>
      <p:variable name="nav" select="resolve-uri(/*/d:file[@properties = 'nav']/@href, base-uri(/*))">
        <p:pipe step="fileset" port="result"/>
      </p:variable>
      <p:choose>
        <p:xpath-context><p:pipe step="main" port="source"/></p:xpath-context>
        <p:when test="/*/d:file[@media-type = 'application/x-dtbncx+xml']">
          <px:load>
            <p:with-option name="href" select="resolve-uri(/*/d:file[@media-type = 'application/x-dtbncx+xml'][1]/@href, base-uri(/*))">
              <p:pipe step="main" port="source"/>
            </p:with-option>
          </px:load>
          <p:xslt>
            <p:input port="stylesheet"><p:document href="ncx-to-nav.xsl"/></p:input>
            <p:with-param name="lang" select="string((//*[local-name() = 'language'])[1])">
              <p:pipe step="opf2" port="matched"/>
            </p:with-param>
            <p:with-option name="output-base-uri" select="$nav"/>
          </p:xslt>
        </p:when>
        <p:otherwise>
          <px:epub3-create-nav>
            <p:input port="source"><p:pipe step="content" port="result"/></p:input>
            <p:with-option name="output-base-uri" select="$nav"><p:empty/></p:with-option>
          </px:epub3-create-nav>
        </p:otherwise>
      </p:choose>
    </p:group>
    <p:xslt name="metadata">
      <p:input port="source"><p:pipe step="opf2" port="matched"/></p:input>
      <p:input port="stylesheet"><p:document href="metadata.xsl"/></p:input>
      <p:input port="parameters"><p:empty/></p:input>
    </p:xslt>
    <px:epub3-create-package-doc name="opf">
      <p:input port="source"><p:pipe step="fileset" port="result"/></p:input>
      <p:input port="in-memory">
        <p:pipe step="content" port="result"/>
        <p:pipe step="nav" port="result"/>
      </p:input>
      <p:input port="metadata"><p:pipe step="metadata" port="result"/></p:input>
      <p:with-option name="output-base-uri" select="resolve-uri(/*/d:file[@media-type = 'application/oebps-package+xml']/@href, base-uri(/*))">
        <p:pipe step="fileset" port="result"/>
      </p:with-option>
    </px:epub3-create-package-doc>
  </p:declare-step>

</p:library>
