<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:d="http://www.fensavia.org/ns/pipeline/data" version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/file-utils/library.xpl"/>

  <p:declare-step type="px:daisy3-load" name="main">
    <p:documentation>Loads the DAISY 3 book (Z39.86-2002 or 2005) of the package file at the URI opf. fileset: the
      items of its manifest (xml:base: the directory of the package file), the NCX first, then the SMIL files in
      spine order; in-memory: the package file, then the XML files of the file set (NCX, SMIL, DTBook, resources) in
      that order.</p:documentation>
    <p:output port="fileset" primary="true">
      <p:pipe step="fileset" port="result"/>
    </p:output>
    <p:output port="in-memory" sequence="true">
      <p:pipe step="opf" port="result"/>
      <p:pipe step="load" port="result"/>
    </p:output>
    <p:option name="opf" required="true"/>
    <px:load name="opf">
      <p:with-option name="href" select="$opf"/>
    </px:load>
    <p:xslt name="fileset">
      <p:input port="stylesheet">
        <p:document href="daisy3-load.xsl"/>
      </p:input>
      <p:input port="parameters">
        <p:empty/>
      </p:input>
    </p:xslt>
    <p:for-each name="load">
      <p:iteration-source select="//d:file[@load]"/>
      <p:output port="result"/>
      <px:load>
        <p:with-option name="href" select="resolve-uri(/*/@href, base-uri(/*))"/>
      </px:load>
    </p:for-each>
  </p:declare-step>

  <p:declare-step type="px:daisy3-create" name="main">
    <p:documentation>A DAISY 3 (Z39.86-2005) book in output-dir from a DTBook and, for an audio book, the audio
      clips that read its elements (a d:audio-clips, as px:smil-to-audio-clips makes; a clip reads the DTBook
      element whose id is the fragment of its textref): the DTBook, a SMIL file per level1, the NCX (headings of the
      levels, page numbers), the package file (name.opf), the audio files and images. multimedia-type: its
      dtb:multimediaType, when the book says it (otherwise audioFullText with audio clips, textNCX without).</p:documentation>
    <p:input port="source" primary="true"/>
    <p:input port="audio-clips" sequence="true">
      <p:empty/>
    </p:input>
    <p:output port="fileset" primary="true"/>
    <p:output port="in-memory" sequence="true">
      <p:pipe step="create" port="secondary"/>
    </p:output>
    <p:option name="output-dir" required="true"/>
    <p:option name="multimedia-type" select="''"/>
    <p:xslt name="create">
      <p:input port="source">
        <p:pipe step="main" port="source"/>
        <p:pipe step="main" port="audio-clips"/>
      </p:input>
      <p:input port="stylesheet">
        <p:document href="daisy3-create.xsl"/>
      </p:input>
      <p:with-param name="output-dir" select="$output-dir">
        <p:empty/>
      </p:with-param>
      <p:with-param name="multimedia-type" select="$multimedia-type">
        <p:empty/>
      </p:with-param>
    </p:xslt>
  </p:declare-step>

  <p:declare-step type="px:daisy3-upgrade" name="main">
    <p:documentation>The DAISY 3 book of Z39.86-2002 (version 1.1.0) of the package file at the URI opf, upgraded to
      Z39.86-2005 in output-dir: fileset and in-memory (the package file, NCX, SMIL files, DTBook and resource
      file); its other files are copied.</p:documentation>
    <p:output port="fileset" primary="true"/>
    <p:output port="in-memory" sequence="true">
      <p:pipe step="upgrade" port="secondary"/>
    </p:output>
    <p:option name="opf" required="true"/>
    <p:option name="output-dir" required="true"/>
    <px:daisy3-load name="load">
      <p:with-option name="opf" select="$opf"/>
    </px:daisy3-load>
    <p:sink/>
    <p:xslt name="upgrade">
      <p:input port="source">
        <p:pipe step="load" port="in-memory"/>
      </p:input>
      <p:input port="stylesheet">
        <p:document href="upgrade-2002.xsl"/>
      </p:input>
      <p:with-param name="output-dir" select="$output-dir">
        <p:empty/>
      </p:with-param>
    </p:xslt>
  </p:declare-step>

</p:library>
