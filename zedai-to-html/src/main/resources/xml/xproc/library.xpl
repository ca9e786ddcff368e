<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc" version="1.0">

  <p:declare-step type="px:zedai-to-html" name="main">
    <p:documentation>A ZedAI document to an HTML document in output-dir, with the file set of the HTML and the
      resources (images) it refers to.</p:documentation>
    <p:input port="source"/>
    <p:output port="fileset" primary="true">
      <p:pipe step="fileset" port="result"/>
    </p:output>
    <p:output port="in-memory" sequence="true">
      <p:pipe step="html" port="result"/>
    </p:output>
    <p:option name="output-dir" required="true"/>
    <p:variable name="html-uri" select="concat($output-dir, replace(replace(base-uri(/*), '^.*/', ''), '\.[^.]*$', ''), '.xhtml')"/>
    <p:xslt name="html">
      <p:input port="stylesheet">
        <p:document href="zedai-to-html.xsl"/>
      </p:input>
      <p:input port="parameters">
        <p:empty/>
      </p:input>
      <p:with-option name="output-base-uri" select="$html-uri"/>
    </p:xslt>
    <p:xslt name="fileset">
      <p:input port="source">
        <p:pipe step="main" port="source"/>
      </p:input>
      <p:input port="stylesheet">
        <p:document href="zedai-fileset.xsl"/>
      </p:input>
      <p:with-param name="output-dir" select="$output-dir"/>
      <p:with-param name="html-uri" select="$html-uri"/>
    </p:xslt>
  </p:declare-step>

</p:library>
