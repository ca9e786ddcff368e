<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:dtbook-to-epub3.script" name="main" version="1.0">
  <p:documentation>Transforms DTBooks into an EPUB 3 publication: NAME.epub in the result directory, named after the
    first DTBook, with the images they show.</p:documentation>
  <p:input port="source" primary="true" sequence="true" px:media-type="application/x-dtbook+xml">
    <p:documentation>The DTBooks, in reading order.</p:documentation>
  </p:input>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the EPUB.</p:documentation>
  </p:option>
  <p:option name="validation" select="'off'" px:type="px:dtbook-to-epub3.script-validation">
    <p:documentation>Whether to validate the DTBooks (and, with report, the EPUB made).</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/dtbook-to-epub3/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl"/>

  <p:for-each name="valid">
    <p:output port="result"/>
    <px:dtbook-validation>
      <p:with-option name="validation" select="$validation"/>
    </px:dtbook-validation>
  </p:for-each>
  <p:split-sequence test="position() = 1" name="first"/>
  <p:group>
    <p:variable name="name" select="replace(replace(base-uri(/*), '^.*/', ''), '\.[^.]*$', '')"/>
    <px:dtbook-to-epub3 name="convert">
      <p:input port="source">
        <p:pipe step="valid" port="result"/>
      </p:input>
      <p:with-option name="output-dir" select="concat($result, $name, '/')"/>
    </px:dtbook-to-epub3>
    <px:epub3-store name="store">
      <p:input port="in-memory.in">
        <p:pipe step="convert" port="in-memory"/>
      </p:input>
      <p:with-option name="href" select="concat($result, $name, '.epub')"/>
    </px:epub3-store>
    <p:choose>
      <p:when test="$validation = 'report'">
        <px:epub-validate name="output">
          <p:with-option name="href" select="/*/@href"/>
        </px:epub-validate>
        <px:handle-validation-report what="The EPUB">
          <p:input port="report"><p:pipe step="output" port="result"/></p:input>
        </px:handle-validation-report>
        <p:sink/>
      </p:when>
      <p:otherwise>
        <p:sink/>
      </p:otherwise>
    </p:choose>
  </p:group>
</p:declare-step>
