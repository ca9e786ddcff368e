<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:dtbook-to-zedai.script" version="1.0">
  <p:documentation>Transforms a DTBook document into a ZedAI document: the ZedAI (with the metadata of the DTBook)
    and the images it shows go to the result directory.</p:documentation>
  <p:input port="source" primary="true" px:media-type="application/x-dtbook+xml">
    <p:documentation>The DTBook document.</p:documentation>
  </p:input>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the ZedAI document and its resources.</p:documentation>
  </p:option>
  <p:option name="validation" select="'report'" px:type="px:dtbook-to-zedai.script-validation">
    <p:documentation>Whether to validate the DTBook, and what to do when it is not valid.</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/dtbook-to-zedai/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl"/>

  <px:dtbook-validation>
    <p:with-option name="validation" select="$validation"/>
  </px:dtbook-validation>
  <px:dtbook-to-zedai name="convert">
    <p:with-option name="output-dir" select="$result"/>
  </px:dtbook-to-zedai>
  <px:fileset-store>
    <p:input port="in-memory.in">
      <p:pipe step="convert" port="in-memory"/>
    </p:input>
  </px:fileset-store>
  <p:sink/>
</p:declare-step>
