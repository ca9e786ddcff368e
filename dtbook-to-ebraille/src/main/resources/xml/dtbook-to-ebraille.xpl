<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:pxi="http://www.fensavia.org/ns/pipeline/xproc/internal" version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/dtbook-to-epub3/library.xpl"/>

  <p:declare-step type="pxi:dtbook-insert-sync-points">
    <p:documentation>Gives each element of the book that holds text of its own and has no id an id.</p:documentation>
    <p:input port="source"/>
    <p:output port="result"/>
  </p:declare-step>

  <p:declare-step type="px:dtbook-to-ebraille" name="main">
    <p:documentation>A DTBook to an eBraille publication whose container root is output-dir: the EPUB 3 file set
      that px:dtbook-to-epub3 makes, with the text of its content documents translated to braille in their language
      (contracted where the style says text-transform: contracted) and the eBraille format in its package
      document. fileset: the file set; in-memory: its documents. validation: off, report or abort (of the
      DTBook).</p:documentation>
    <p:input port="source"/>
    <p:output port="fileset" primary="true">
      <p:pipe step="epub" port="fileset"/>
    </p:output>
    <p:output port="in-memory" sequence="true">
      <p:pipe step="braille" port="result"/>
    </p:output>
    <p:option name="output-dir" required="true"/>
    <p:option name="validation" select="'off'"/>
    <px:dtbook-validation>
      <p:with-option name="validation" select="$validation"/>
    </px:dtbook-validation>
    <pxi:dtbook-insert-sync-points/>
    <px:dtbook-to-epub3 name="epub">
      <p:with-option name="output-dir" select="$output-dir"/>
    </px:dtbook-to-epub3>
    <p:for-each name="braille">
      <p:iteration-source>
        <p:pipe step="epub" port="in-memory"/>
      </p:iteration-source>
      <p:output port="result"/>
      <p:xslt>
        <p:input port="stylesheet">
          <p:document href="ebraille.xsl"/>
        </p:input>
        <p:input port="parameters"><p:empty/></p:input>
        <p:with-option name="output-base-uri" select="base-uri(/*)"/>
      </p:xslt>
    </p:for-each>
  </p:declare-step>

</p:library>
