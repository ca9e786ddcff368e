<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:pxi="http://www.fensavia.org/ns/pipeline/xproc/internal" version="1.0">
  <p:documentation>File steps, implemented in Java.</p:documentation>

  <p:declare-step type="pxi:copy-resource">
    <p:documentation>Copies the resource href (a file or a resource of a module) to the file target; c:result holds target.</p:documentation>
    <p:output port="result"/>
    <p:option name="href" required="true"/>
    <p:option name="target" required="true"/>
  </p:declare-step>

  <p:declare-step type="px:load">
    <p:documentation>Loads the document at href.</p:documentation>
    <p:output port="result"/>
    <p:option name="href" required="true"/>
    <p:option name="content-type" select="''"/>
  </p:declare-step>

  <p:declare-step type="pxi:normalize-uri">
    <p:output port="result"/>
    <p:option name="href" required="true"/>
  </p:declare-step>

  <p:declare-step type="pxi:file-peek">
    <p:documentation>The first bytes of a file, in hexadecimal.</p:documentation>
    <p:output port="result"/>
    <p:option name="href" required="true"/>
    <p:option name="offset" select="0"/>
    <p:option name="length" select="16"/>
  </p:declare-step>

  <p:declare-step type="pxi:file-xml-peek">
    <p:documentation>The XML declaration, document type declaration and root element of an XML file.</p:documentation>
    <p:output port="result"/>
    <p:option name="href" required="true"/>
  </p:declare-step>

  <p:declare-step type="px:set-doctype">
    <p:documentation>Puts the document type declaration (empty: none) in a stored file.</p:documentation>
    <p:output port="result"/>
    <p:option name="href" required="true"/>
    <p:option name="doctype" select="''"/>
  </p:declare-step>

  <p:declare-step type="px:set-xml-declaration">
    <p:documentation>Puts the XML declaration (empty: none) in a stored file.</p:documentation>
    <p:output port="result"/>
    <p:option name="href" required="true"/>
    <p:option name="xml-declaration" select="''"/>
  </p:declare-step>

</p:library>
