<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:html-to-dtbook.script" version="1.0">
  <p:documentation>Transforms (X)HTML documents into one DTBook.</p:documentation>
  <p:input port="source" primary="true" sequence="true" px:media-type="application/xhtml+xml">
    <p:documentation>The (X)HTML documents, in reading order.</p:documentation>
  </p:input>
  <p:output port="result" px:media-type="application/x-dtbook+xml">
    <p:documentation>The DTBook.</p:documentation>
  </p:output>
  <p:import href="http://www.fensavia.org/pipeline/modules/html-to-dtbook/library.xpl"/>
  <px:html-to-dtbook/>
</p:declare-step>
