<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:daisy202-validator.script" version="1.0">
  <p:documentation>Validates a DAISY 2.02 book: the NCC, SMIL and content files against the DAISY 2.02 schemas,
    that the files they refer to exist and that the SMIL clock values are sound.</p:documentation>
  <p:output port="report" primary="true" px:media-type="application/vnd.pipeline.report+xml">
    <p:documentation>The validation report: a d:validation-report with one d:error per problem.</p:documentation>
  </p:output>
  <p:option name="source" required="true" px:type="anyFileURI">
    <p:documentation>The NCC of the book (ncc.html).</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/daisy202-validator/library.xpl"/>

  <px:daisy202-validate>
    <p:with-option name="ncc" select="$source"/>
  </px:daisy202-validate>
</p:declare-step>
