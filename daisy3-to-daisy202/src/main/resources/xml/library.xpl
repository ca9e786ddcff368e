<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc" version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/daisy3-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/daisy202-utils/library.xpl"/>

  <p:declare-step type="px:daisy3-to-daisy202" name="main">
    <p:documentation>An audio-only DAISY 2.02 book in output-dir from the audio-only DAISY 3 book of the package file
      at the URI opf: its NCX becomes the NCC, its audio is read in a SMIL file per heading.</p:documentation>
    <p:output port="fileset" primary="true"/>
    <p:output port="in-memory" sequence="true">
      <p:pipe step="create" port="in-memory"/>
    </p:output>
    <p:option name="opf" required="true"/>
    <p:option name="output-dir" required="true"/>
    <px:daisy3-load name="load">
      <p:with-option name="opf" select="$opf"/>
    </px:daisy3-load>
    <p:sink/>
    <p:xslt name="ncc">
      <p:input port="source">
        <p:pipe step="load" port="in-memory"/>
      </p:input>
      <p:input port="stylesheet">
        <p:document href="daisy3-to-ncc.xsl"/>
      </p:input>
      <p:with-param name="output-dir" select="$output-dir">
        <p:empty/>
      </p:with-param>
    </p:xslt>
    <px:daisy202-create name="create">
      <p:input port="audio-clips">
        <p:pipe step="ncc" port="secondary"/>
      </p:input>
      <p:with-option name="output-dir" select="$output-dir"/>
    </px:daisy202-create>
  </p:declare-step>

</p:library>
