<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                xmlns:d="http://www.fensavia.org/ns/pipeline/data" xmlns:pxf="http://exproc.org/proposed/steps/file"
                type="px:epub2-to-epub3.script" name="main" version="1.0">
  <p:documentation>Upgrades an EPUB 2 publication to EPUB 3: NAME.epub in the result directory, with its content
    documents as XHTML 5, a navigation document made from the NCX and an OPF 3 package document.</p:documentation>
  <p:option name="source" required="true" px:type="anyFileURI" px:media-type="application/epub+zip">
    <p:documentation>The EPUB 2 file.</p:documentation>
  </p:option>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the EPUB 3.</p:documentation>
  </p:option>
  <p:option name="validation" select="'off'" px:type="px:epub2-to-epub3.script-validation">
    <p:documentation>Whether to check the input and output EPUBs with the EPUB checker.</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/epub2-to-epub3/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl"/>
  <p:import href="http://xmlcalabash.com/extension/steps/library-1.0.xpl"/>

  <p:variable name="epub" select="concat($result, replace($source, '^.*/', ''))"/>
  <p:choose name="validate">
    <p:when test="$validation = 'off'">
      <p:output port="result" sequence="true"><p:empty/></p:output>
      <p:sink><p:input port="source"><p:empty/></p:input></p:sink>
    </p:when>
    <p:otherwise>
      <p:output port="result" sequence="true"/>
      <px:epub-validate>
        <p:with-option name="href" select="$source"/>
      </px:epub-validate>
    </p:otherwise>
  </p:choose>
  <px:handle-validation-report name="check" what="The input EPUB">
    <p:input port="report"><p:pipe step="validate" port="result"/></p:input>
    <p:with-option name="mode" select="$validation"/>
  </px:handle-validation-report>
  <p:count/>
  <px:epub-load name="load">
    <p:with-option name="href" select="$source"/>
  </px:epub-load>
  <p:group>
    <p:variable name="unzipped" select="base-uri(/*)"/>
    <px:epub2-to-epub3 name="convert">
      <p:input port="in-memory.in"><p:pipe step="load" port="in-memory"/></p:input>
      <p:with-option name="output-dir" select="$unzipped"/>
    </px:epub2-to-epub3>
    <px:epub3-store name="store">
      <p:input port="in-memory.in"><p:pipe step="convert" port="in-memory"/></p:input>
      <p:with-option name="href" select="$epub"/>
    </px:epub3-store>
    <pxf:delete recursive="true" fail-on-error="false">
      <p:with-option name="href" select="$unzipped"><p:pipe step="store" port="result"/></p:with-option>
    </pxf:delete>
    <p:choose>
      <p:xpath-context><p:pipe step="store" port="result"/></p:xpath-context>
      <p:when test="$validation = 'report'">
        <px:epub-validate name="output">
          <p:with-option name="href" select="/*/@href"><p:pipe step="store" port="result"/></p:with-option>
        </px:epub-validate>
        <px:handle-validation-report what="The output EPUB">
          <p:input port="report"><p:pipe step="output" port="result"/></p:input>
        </px:handle-validation-report>
        <p:sink/>
      </p:when>
      <p:otherwise>
        <p:sink><p:input port="source"><p:empty/></p:input></p:sink>
      </p:otherwise>
    </p:choose>
  </p:group>
</p:declare-step>
