<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc" version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/dtbook-to-zedai/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/zedai-to-html/library.xpl"/>

  <p:declare-step type="px:dtbook-to-html" name="main">
    <p:documentation>A DTBook to an HTML document in output-dir, through ZedAI; fileset: the HTML and the images it
      shows; in-memory: the HTML.</p:documentation>
    <p:input port="source"/>
    <p:output port="fileset" primary="true">
      <p:pipe step="html" port="fileset"/>
    </p:output>
    <p:output port="in-memory" sequence="true">
      <p:pipe step="html" port="in-memory"/>
    </p:output>
    <p:option name="output-dir" required="true"/>
    <!-- the ZedAI stays in memory, beside the DTBook, so that the images are found where they are -->
    <px:dtbook-to-zedai name="zedai">
      <p:with-option name="output-dir" select="replace(base-uri(/*), '[^/]+$', '')"/>
    </px:dtbook-to-zedai>
    <p:sink/>
    <px:zedai-to-html name="html">
      <p:input port="source">
        <p:pipe step="zedai" port="in-memory"/>
      </p:input>
      <p:with-option name="output-dir" select="$output-dir"/>
    </px:zedai-to-html>
  </p:declare-step>

</p:library>
