<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:epub3-validator.script" version="1.0">
  <p:documentation>Validates an EPUB with the EPUB checker and the accessibility checker: the report lists each
    error.</p:documentation>
  <p:output port="report" primary="true">
    <p:documentation>A d:validation-report: valid="true|false" and a d:error (file, line, column) for each
      error.</p:documentation>
  </p:output>
  <p:option name="source" required="true" px:type="anyFileURI" px:media-type="application/epub+zip">
    <p:documentation>The EPUB file.</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl"/>

  <px:epub-validate accessibility-check="true">
    <p:with-option name="href" select="$source"/>
  </px:epub-validate>
</p:declare-step>
