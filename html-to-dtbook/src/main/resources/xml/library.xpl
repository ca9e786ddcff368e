<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc" version="1.0">

  <p:declare-step type="px:html-to-dtbook" name="main">
    <p:documentation>One DTBook (2005-3) from (X)HTML documents in reading order (XHTML 1.0, or HTML 5 as in EPUB 3):
      levels from the headings, metadata from the head of the first document; element ids are kept, image sources
      made absolute. Its base URI is that of the first document, with the extension .xml. The metadata come from the
      document on the port metadata, when there is one.</p:documentation>
    <p:input port="source" primary="true" sequence="true"/>
    <p:input port="metadata" sequence="true">
      <p:empty/>
    </p:input>
    <p:output port="result">
      <p:pipe step="dtbook" port="secondary"/>
    </p:output>
    <p:split-sequence name="first" test="position() = 1"/>
    <p:sink/>
    <p:count name="metadata" limit="1">
      <p:input port="source">
        <p:pipe step="main" port="metadata"/>
      </p:input>
    </p:count>
    <p:xslt template-name="main" name="dtbook">
      <p:input port="source">
        <p:pipe step="main" port="metadata"/>
        <p:pipe step="main" port="source"/>
      </p:input>
      <p:input port="stylesheet">
        <p:document href="http://www.fensavia.org/pipeline/modules/html-to-dtbook/epub3-to-dtbook.xsl"/>
      </p:input>
      <p:with-param name="metadata" select="/* = '1'">
        <p:pipe step="metadata" port="result"/>
      </p:with-param>
      <p:with-param name="output-base-uri" select="replace(base-uri(/*), '\.[^./]*$', '.xml')">
        <p:pipe step="first" port="matched"/>
      </p:with-param>
    </p:xslt>
    <p:sink/>
  </p:declare-step>

</p:library>
