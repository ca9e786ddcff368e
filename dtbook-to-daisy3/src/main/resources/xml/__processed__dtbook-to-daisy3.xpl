<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:dtbook-to-daisy3.script" version="1.0">
  <p:documentation>Transforms a DTBook into a text-only DAISY 3 book: the DTBook, the SMIL files, the NCX and the
    package file go to the result directory, with the images of the DTBook.</p:documentation>
  <p:input port="source" primary="true" px:media-type="application/x-dtbook+xml">
    <p:documentation>The DTBook.</p:documentation>
  </p:input>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the DAISY 3 book.</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/dtbook-to-daisy3/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl"/>

  <px:dtbook-to-daisy3 name="convert">
    <p:with-option name="output-dir" select="$result"/>
  </px:dtbook-to-daisy3>
  <px:fileset-store>
    <p:input port="in-memory.in">
      <p:pipe step="convert" port="in-memory"/>
    </p:input>
  </px:fileset-store>
  <p:sink/>
</p:declare-step>
