<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                xmlns:c="http://www.w3.org/ns/xproc-step" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
                type="px:daisy202-to-epub3.script" name="main" version="1.0">
  <p:documentation>Transforms a DAISY 2.02 book into an EPUB 3 publication (NAME.epub in the result directory, NAME
    the folder of the book): its content documents as XHTML 5 (the NCC when it has none), their images and audio,
    media overlays from its SMIL files, and a navigation document from the headings and pages.</p:documentation>
  <p:option name="source" required="true" px:type="anyFileURI" px:media-type="application/xhtml+xml">
    <p:documentation>The NCC (ncc.html) of the book.</p:documentation>
  </p:option>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the EPUB.</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/daisy202-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/smil-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/html-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl"/>

  <p:variable name="name" select="replace($source, '^.*/([^/]+)/[^/]*$', '$1')"/>
  <p:variable name="out" select="concat($result, $name, '/')"/>
  <p:variable name="dir" select="replace($source, '[^/]+$', '')"/>
  <px:daisy202-load name="load">
    <p:with-option name="ncc" select="$source"/>
  </px:daisy202-load>
  <p:split-sequence name="texts" test="/*[local-name() = 'html']">
    <p:input port="source"><p:pipe step="load" port="in-memory"/></p:input>
  </p:split-sequence>
  <p:split-sequence name="content">
    <p:input port="source"><p:pipe step="texts" port="matched"/></p:input>
    <p:with-option name="test" select="concat('base-uri(/*) != &quot;', $source, '&quot;')"><p:empty/></p:with-option>
  </p:split-sequence>
  <p:count/>
  <p:choose name="originals">
    <p:when test="/c:result = '0'">
      <p:output port="result" sequence="true"/>
      <p:identity><p:input port="source"><p:pipe step="content" port="not-matched"/></p:input></p:identity>
    </p:when>
    <p:otherwise>
      <p:output port="result" sequence="true"/>
      <p:identity><p:input port="source"><p:pipe step="content" port="matched"/></p:input></p:identity>
    </p:otherwise>
  </p:choose>
  <p:for-each name="upgraded">
    <p:output port="result"/>
    <px:html-upgrade/>
    <p:xslt>
      <p:input port="stylesheet"><p:document href="content.xsl"/></p:input>
      <p:input port="parameters"><p:empty/></p:input>
      <p:with-option name="output-base-uri" select="concat($out, 'EPUB/', substring-after(base-uri(/*), $dir))"/>
    </p:xslt>
  </p:for-each>
  <p:xslt name="fileset">
    <p:input port="source">
      <p:pipe step="load" port="fileset"/>
      <p:pipe step="originals" port="result"/>
    </p:input>
    <p:input port="stylesheet"><p:document href="fileset.xsl"/></p:input>
    <p:with-param name="out" select="$out"><p:empty/></p:with-param>
  </p:xslt>
  <px:smil-to-audio-clips name="clips">
    <p:input port="source"><p:pipe step="texts" port="not-matched"/></p:input>
  </px:smil-to-audio-clips>
  <px:epub3-create-mediaoverlays name="mo">
    <p:input port="source"><p:pipe step="fileset" port="result"/></p:input>
    <p:input port="clips"><p:pipe step="clips" port="result"/></p:input>
  </px:epub3-create-mediaoverlays>
  <px:epub3-create-nav name="nav">
    <p:input port="source"><p:pipe step="upgraded" port="result"/></p:input>
    <p:with-option name="output-base-uri" select="concat($out, 'EPUB/nav.xhtml')"><p:empty/></p:with-option>
  </px:epub3-create-nav>
  <p:xslt name="metadata">
    <p:input port="source"><p:pipe step="texts" port="matched"/></p:input>
    <p:input port="stylesheet"><p:document href="metadata.xsl"/></p:input>
    <p:input port="parameters"><p:empty/></p:input>
  </p:xslt>
  <px:epub3-create-package-doc name="opf">
    <p:input port="source"><p:pipe step="mo" port="result"/></p:input>
    <p:input port="in-memory">
      <p:pipe step="upgraded" port="result"/>
      <p:pipe step="nav" port="result"/>
    </p:input>
    <p:input port="metadata"><p:pipe step="metadata" port="result"/></p:input>
    <p:with-option name="output-base-uri" select="concat($out, 'EPUB/package.opf')"><p:empty/></p:with-option>
  </px:epub3-create-package-doc>
  <p:insert match="/*" position="first-child">
    <p:input port="source"><p:pipe step="mo" port="result"/></p:input>
    <p:input port="insertion"><p:inline><d:file href="EPUB/package.opf" media-type="application/oebps-package+xml"/></p:inline></p:input>
  </p:insert>
  <px:epub3-store>
    <p:input port="in-memory.in">
      <p:pipe step="upgraded" port="result"/>
      <p:pipe step="nav" port="result"/>
      <p:pipe step="mo" port="in-memory"/>
      <p:pipe step="opf" port="result"/>
    </p:input>
    <p:with-option name="href" select="concat($result, $name, '.epub')"/>
  </px:epub3-store>
  <p:sink/>
</p:declare-step>
