<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc" version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/daisy3-utils/library.xpl"/>

  <p:declare-step type="px:dtbook-to-daisy3" name="main">
    <p:documentation>A text-only DAISY 3 book in output-dir from a DTBook: the DTBook, SMIL files, NCX and package
      file, and the images of the DTBook.</p:documentation>
    <p:input port="source" primary="true"/>
    <p:output port="fileset" primary="true"/>
    <p:output port="in-memory" sequence="true">
      <p:pipe step="create" port="in-memory"/>
    </p:output>
    <p:option name="output-dir" required="true"/>
    <px:daisy3-create name="create">
      <p:with-option name="output-dir" select="$output-dir"/>
    </px:daisy3-create>
  </p:declare-step>

</p:library>
