<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:dtbook-to-odt.script" version="1.0">
  <p:documentation>Transforms a DTBook document into an ODT (OpenDocument Text) in the result directory.</p:documentation>
  <p:input port="source" primary="true" px:media-type="application/x-dtbook+xml">
    <p:documentation>The DTBook document.</p:documentation>
  </p:input>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the ODT (and, with images LINK, its images).</p:documentation>
  </p:option>
  <p:option name="asciimath" select="'ASCIIMATH'" px:type="px:dtbook-to-odt.script-asciimath">
    <p:documentation>How MathML is shown: as its ASCIIMath text (its alttext), as formula objects, or both.</p:documentation>
  </p:option>
  <p:option name="images" select="'EMBED'" px:type="px:dtbook-to-odt.script-images">
    <p:documentation>Whether images are stored in the ODT or linked.</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/dtbook-to-odt/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/odf-utils/library.xpl"/>

  <px:dtbook-to-odt name="convert">
    <p:with-option name="output-dir" select="$result"/>
    <p:with-option name="asciimath" select="$asciimath"/>
    <p:with-option name="images" select="$images"/>
  </px:dtbook-to-odt>
  <px:odf-store>
    <p:input port="in-memory.in">
      <p:pipe step="convert" port="in-memory"/>
    </p:input>
    <p:with-option name="href" select="replace(base-uri(/*), '/$', '')"/>
  </px:odf-store>
  <p:sink/>
</p:declare-step>
