<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:z="http://www.daisy.org/ns/z3998/authoring/" version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/metadata-utils/library.xpl"/>

  <p:declare-step type="px:dtbook-to-zedai" name="main">
    <p:documentation>A DTBook to a ZedAI document in output-dir (named as the DTBook), with its metadata; fileset: the
      ZedAI and the images it shows; in-memory: the ZedAI.</p:documentation>
    <p:input port="source"/>
    <p:output port="fileset" primary="true">
      <p:pipe step="fileset" port="result"/>
    </p:output>
    <p:output port="in-memory" sequence="true">
      <p:pipe step="zedai" port="result"/>
    </p:output>
    <p:option name="output-dir" required="true"/>
    <p:variable name="zedai-uri" select="concat($output-dir, replace(replace(base-uri(/*), '^.*/', ''), '\.[^.]*$', ''), '.xml')"/>
    <px:dtbook-to-zedai-meta name="meta"/>
    <p:xslt>
      <p:input port="source">
        <p:pipe step="main" port="source"/>
      </p:input>
      <p:input port="stylesheet">
        <p:document href="dtbook-to-zedai.xsl"/>
      </p:input>
      <p:input port="parameters">
        <p:empty/>
      </p:input>
      <p:with-option name="output-base-uri" select="$zedai-uri"/>
    </p:xslt>
    <p:replace match="/z:document/z:head" name="zedai">
      <p:input port="replacement">
        <p:pipe step="meta" port="result"/>
      </p:input>
    </p:replace>
    <p:xslt name="fileset">
      <p:input port="source">
        <p:pipe step="main" port="source"/>
      </p:input>
      <p:input port="stylesheet">
        <p:document href="zedai-fileset.xsl"/>
      </p:input>
      <p:with-param name="output-dir" select="$output-dir"/>
      <p:with-param name="zedai-uri" select="$zedai-uri"/>
    </p:xslt>
  </p:declare-step>

</p:library>
