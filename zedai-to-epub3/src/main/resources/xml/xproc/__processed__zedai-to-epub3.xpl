<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:zedai-to-epub3.script" version="1.0">
  <p:documentation>Transforms a ZedAI document into an EPUB 3 publication: NAME.epub in the result directory, with
    the images the document shows.</p:documentation>
  <p:input port="source" primary="true" px:media-type="application/z3998-auth+xml">
    <p:documentation>The ZedAI document.</p:documentation>
  </p:input>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the EPUB.</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/zedai-to-epub3/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl"/>

  <p:variable name="name" select="replace(replace(base-uri(/*), '^.*/', ''), '\.[^.]*$', '')"/>
  <px:zedai-to-epub3 name="convert">
    <p:with-option name="output-dir" select="concat($result, $name, '/')"/>
  </px:zedai-to-epub3>
  <px:epub3-store>
    <p:input port="in-memory.in">
      <p:pipe step="convert" port="in-memory"/>
    </p:input>
    <p:with-option name="href" select="concat($result, $name, '.epub')"/>
  </px:epub3-store>
  <p:sink/>
</p:declare-step>
