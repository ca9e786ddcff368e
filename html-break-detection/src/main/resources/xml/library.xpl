<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc" version="1.0">
  <p:declare-step type="px:html-break-detect">
    <p:documentation>Wraps each sentence of the HTML document in a span class="sentence" with a new id: id-prefix and a number.</p:documentation>
    <p:input port="source"/>
    <p:output port="result"/>
    <p:option name="id-prefix" select="'s'"/>
  </p:declare-step>
</p:library>
