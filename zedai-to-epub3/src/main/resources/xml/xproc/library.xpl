<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc" version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/zedai-to-html/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/html-to-epub3/library.xpl"/>

  <p:declare-step type="px:zedai-to-epub3" name="main">
    <p:documentation>ZedAI documents (one or more, in reading order) to an EPUB 3 publication whose container root is
      output-dir (through HTML, see px:zedai-to-html and px:html-to-epub3): fileset, the file set of the publication;
      in-memory, its new documents.</p:documentation>
    <p:input port="source" sequence="true"/>
    <p:output port="fileset" primary="true"/>
    <p:output port="in-memory" sequence="true">
      <p:pipe step="epub" port="in-memory"/>
    </p:output>
    <p:option name="output-dir" required="true"/>
    <p:for-each name="html">
      <p:output port="result" sequence="true">
        <p:pipe step="zedai-to-html" port="in-memory"/>
      </p:output>
      <px:zedai-to-html name="zedai-to-html">
        <p:with-option name="output-dir" select="replace(base-uri(/*), '[^/]+$', '')"/>
      </px:zedai-to-html>
      <p:sink/>
    </p:for-each>
    <px:html-to-epub3 name="epub">
      <p:input port="source">
        <p:pipe step="html" port="result"/>
      </p:input>
      <p:with-option name="output-dir" select="$output-dir"><p:empty/></p:with-option>
    </px:html-to-epub3>
  </p:declare-step>

</p:library>
