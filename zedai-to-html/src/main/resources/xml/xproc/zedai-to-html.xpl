<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:zedai-to-html.script" version="1.0">
  <p:documentation>Transforms a ZedAI document into HTML: the HTML document and the images it shows go to the
    result directory.</p:documentation>
  <p:input port="source" primary="true" px:media-type="application/z3998-auth+xml">
    <p:documentation>The ZedAI document.</p:documentation>
  </p:input>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the HTML and its resources.</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/zedai-to-html/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl"/>

  <px:zedai-to-html name="convert">
    <p:with-option name="output-dir" select="$result"/>
  </px:zedai-to-html>
  <px:fileset-store>
    <p:input port="in-memory.in">
      <p:pipe step="convert" port="in-memory"/>
    </p:input>
  </px:fileset-store>
  <p:sink/>
</p:declare-step>
