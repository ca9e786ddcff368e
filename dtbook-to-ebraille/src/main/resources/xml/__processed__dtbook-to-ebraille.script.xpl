<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:dtbook-to-ebraille.script" version="1.0">
  <p:documentation>Converts a DTBook to an eBraille publication: an EPUB 3 packaged file set whose content documents
    hold the text in braille, written as NAME.ebrl in the result directory.</p:documentation>
  <p:input port="source" primary="true" px:media-type="application/x-dtbook+xml">
    <p:documentation>The DTBook.</p:documentation>
  </p:input>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the eBraille publication.</p:documentation>
  </p:option>
  <p:option name="validation" select="'off'" px:type="px:dtbook-to-ebraille.script-validation">
    <p:documentation>Whether to validate the DTBook.</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/dtbook-to-ebraille/dtbook-to-ebraille.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl"/>

  <p:variable name="name" select="replace(replace(base-uri(/*), '^.*/', ''), '\.[^.]*$', '')"/>
  <px:dtbook-to-ebraille name="convert">
    <p:with-option name="output-dir" select="concat($result, $name, '/')"/>
    <p:with-option name="validation" select="$validation"/>
  </px:dtbook-to-ebraille>
  <px:epub3-store>
    <p:input port="in-memory.in">
      <p:pipe step="convert" port="in-memory"/>
    </p:input>
    <p:with-option name="href" select="concat($result, $name, '.ebrl')"/>
  </px:epub3-store>
  <p:sink/>
</p:declare-step>
