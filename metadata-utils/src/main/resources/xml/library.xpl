<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc" version="1.0">

  <p:declare-step type="px:dtbook-to-zedai-meta">
    <p:documentation>The metadata of a DTBook (head/meta, doctitle, xml:lang) as the head of a ZedAI document: the
      book profile and dc:identifier, dc:title, dc:language and the other Dublin Core properties.</p:documentation>
    <p:input port="source"/>
    <p:output port="result"/>
    <p:xslt>
      <p:input port="stylesheet">
        <p:document href="dtbook-to-zedai-meta.xsl"/>
      </p:input>
      <p:input port="parameters">
        <p:empty/>
      </p:input>
    </p:xslt>
  </p:declare-step>

</p:library>
