<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:pxi="http://www.fensavia.org/ns/pipeline/xproc/internal" xmlns:d="http://www.fensavia.org/ns/pipeline/data" version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/file-utils/library.xpl"/>

  <p:declare-step type="px:daisy202-load" name="main">
    <p:documentation>Loads the DAISY 2.02 book of the NCC at the URI ncc. fileset: the NCC, its SMIL files in order,
      the content and audio files (xml:base: the directory of the NCC); in-memory: the NCC, the SMIL files and the
      content files, in that order.</p:documentation>
    <p:output port="fileset" primary="true">
      <p:pipe step="fileset" port="result"/>
    </p:output>
    <p:output port="in-memory" sequence="true">
      <p:pipe step="ncc" port="result"/>
      <p:pipe step="smil" port="result"/>
      <p:pipe step="content" port="result"/>
    </p:output>
    <p:option name="ncc" required="true"/>
    <px:load name="ncc">
      <p:with-option name="href" select="$ncc"/>
    </px:load>
    <p:xslt>
      <p:input port="stylesheet">
        <p:document href="daisy202-load.xsl"/>
      </p:input>
      <p:input port="parameters">
        <p:empty/>
      </p:input>
    </p:xslt>
    <pxi:daisy202-load-files name="smil"/>
    <p:xslt name="fileset">
      <p:input port="source">
        <p:pipe step="ncc" port="result"/>
        <p:pipe step="smil" port="result"/>
      </p:input>
      <p:input port="stylesheet">
        <p:document href="daisy202-load.xsl"/>
      </p:input>
      <p:input port="parameters">
        <p:empty/>
      </p:input>
    </p:xslt>
    <pxi:daisy202-load-files name="content"/>
  </p:declare-step>

  <p:declare-step type="pxi:daisy202-load-files">
    <p:documentation>Loads the files of a file set that have @load.</p:documentation>
    <p:input port="source"/>
    <p:output port="result" sequence="true"/>
    <p:for-each>
      <p:iteration-source select="//d:file[@load]"/>
      <px:load>
        <p:with-option name="href" select="resolve-uri(/*/@href, base-uri(/*))"/>
      </px:load>
    </p:for-each>
  </p:declare-step>

  <p:declare-step type="px:daisy202-create" name="main">
    <p:documentation>A DAISY 2.02 book in output-dir from XHTML 1.0 documents in reading order and, for an audio book,
      the audio clips that read their elements (a d:audio-clips, as px:smil-to-audio-clips makes; a clip reads the
      element at its textref). The metadata (dc:*) come from the head of the first document. A document named
      ncc.html is the NCC itself (headings and page numbers, no content files); otherwise the documents are the
      content files, and the NCC lists their headings and page numbers (class page-normal, page-front,
      page-special). A SMIL file begins at each heading. fileset: the NCC, SMIL, content, audio and image files;
      in-memory: the NCC, content and SMIL files.</p:documentation>
    <p:input port="source" primary="true" sequence="true"/>
    <p:input port="audio-clips" sequence="true">
      <p:empty/>
    </p:input>
    <p:output port="fileset" primary="true"/>
    <p:output port="in-memory" sequence="true">
      <p:pipe step="create" port="secondary"/>
    </p:output>
    <p:option name="output-dir" required="true"/>
    <p:xslt name="create">
      <p:input port="source">
        <p:pipe step="main" port="source"/>
        <p:pipe step="main" port="audio-clips"/>
      </p:input>
      <p:input port="stylesheet">
        <p:document href="daisy202-create.xsl"/>
      </p:input>
      <p:with-param name="output-dir" select="$output-dir">
        <p:empty/>
      </p:with-param>
    </p:xslt>
  </p:declare-step>

</p:library>
