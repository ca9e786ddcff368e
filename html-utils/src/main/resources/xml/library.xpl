<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc" version="1.0">

  <p:declare-step type="px:html-to-fileset">
    <p:documentation>The file set of the local resources (images, style sheets, scripts, audio, video, objects)
      that an HTML document refers to: xml:base the folder of the document, each d:file with the reference as
      href and the absolute original-href.</p:documentation>
    <p:input port="source"/>
    <p:output port="result"/>
    <p:xslt>
      <p:input port="stylesheet"><p:document href="html-to-fileset.xsl"/></p:input>
      <p:input port="parameters"><p:empty/></p:input>
    </p:xslt>
  </p:declare-step>

  <p:declare-step type="px:html-upgrade">
    <p:documentation>An XHTML 1.x (or namespace-less HTML) document as XHTML 5: in the XHTML namespace, lang
      beside xml:lang, meta charset, obsolete elements and presentational attributes replaced or dropped; its base URI kept.</p:documentation>
    <p:input port="source"/>
    <p:output port="result"/>
    <p:xslt>
      <p:input port="stylesheet"><p:document href="html-upgrade.xsl"/></p:input>
      <p:input port="parameters"><p:empty/></p:input>
      <p:with-option name="output-base-uri" select="base-uri(/*)"/>
    </p:xslt>
  </p:declare-step>

</p:library>
