<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                xmlns:pxi="http://www.fensavia.org/ns/pipeline/xproc/internal" xmlns:pxf="http://exproc.org/proposed/steps/file"
                type="px:epub3-to-epub3.script" name="main" version="1.0">
  <p:documentation>Transforms an EPUB 3 publication into an EPUB 3 publication (same name, in the result directory):
    a copy, with page numbers given to empty page break markers when asked, and spoken audio with media overlays
    (text-to-speech) and a braille rendition when asked.</p:documentation>
  <p:option name="source" required="true" px:type="anyFileURI" px:media-type="application/epub+zip">
    <p:documentation>The EPUB 3 file.</p:documentation>
  </p:option>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the EPUB.</p:documentation>
  </p:option>
  <p:option name="ensure-pagenum-text" select="'false'" px:type="px:epub3-to-epub3.script-ensure-pagenum-text">
    <p:documentation>Whether page break markers without text get their page number as text.</p:documentation>
  </p:option>
  <p:option name="audio" select="'false'" px:type="px:epub3-to-epub3.script-audio">
    <p:documentation>Whether to add spoken audio with media overlays (text-to-speech).</p:documentation>
  </p:option>
  <p:option name="braille" select="'false'" px:type="boolean">
    <p:documentation>Whether to add a braille rendition (EPUB Multiple-Rendition Publications): each content document of the
      spine laid out in pages of 40 cells by 25 rows of braille.</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/epub3-to-epub3/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl"/>
  <p:import href="http://xmlcalabash.com/extension/steps/library-1.0.xpl"/>

  <px:epub-load name="load">
    <p:with-option name="href" select="$source"/>
  </px:epub-load>
  <p:group>
    <p:variable name="unzipped" select="base-uri(/*)"/>
    <p:choose name="content">
      <p:when test="$ensure-pagenum-text = 'true'">
        <p:output port="result" sequence="true"/>
        <px:epub3-ensure-pagenum-text/>
      </p:when>
      <p:otherwise>
        <p:output port="result" sequence="true"/>
        <p:identity><p:input port="source"><p:empty/></p:input></p:identity>
      </p:otherwise>
    </p:choose>
    <p:choose name="tts">
      <p:xpath-context><p:empty/></p:xpath-context>
      <p:when test="$audio = 'true'">
        <p:output port="fileset" primary="true"><p:pipe step="speak" port="result.fileset"/></p:output>
        <p:output port="in-memory" sequence="true"><p:pipe step="speak" port="result.in-memory"/></p:output>
        <px:epub3-tts name="speak">
          <p:input port="source.fileset"><p:pipe step="load" port="fileset"/></p:input>
          <p:input port="source.in-memory">
            <p:pipe step="load" port="in-memory"/>
            <p:pipe step="content" port="result"/>
          </p:input>
        </px:epub3-tts>
      </p:when>
      <p:otherwise>
        <p:output port="fileset" primary="true"><p:pipe step="load" port="fileset"/></p:output>
        <p:output port="in-memory" sequence="true">
          <p:pipe step="load" port="in-memory"/>
          <p:pipe step="content" port="result"/>
        </p:output>
        <p:identity><p:input port="source"><p:empty/></p:input></p:identity>
        <p:sink/>
      </p:otherwise>
    </p:choose>
    <p:choose name="braille">
      <p:xpath-context><p:empty/></p:xpath-context>
      <p:when test="$braille = 'true'">
        <p:output port="fileset" primary="true"><p:pipe step="rendition" port="result.fileset"/></p:output>
        <p:output port="in-memory" sequence="true"><p:pipe step="rendition" port="result.in-memory"/></p:output>
        <px:epub3-braille-rendition name="rendition">
          <p:input port="source.fileset"><p:pipe step="tts" port="fileset"/></p:input>
          <p:input port="source.in-memory"><p:pipe step="tts" port="in-memory"/></p:input>
        </px:epub3-braille-rendition>
      </p:when>
      <p:otherwise>
        <p:output port="fileset" primary="true"><p:pipe step="tts" port="fileset"/></p:output>
        <p:output port="in-memory" sequence="true"><p:pipe step="tts" port="in-memory"/></p:output>
        <p:identity><p:input port="source"><p:empty/></p:input></p:identity>
        <p:sink/>
      </p:otherwise>
    </p:choose>
    <px:epub3-store name="store">
      <p:input port="fileset.in"><p:pipe step="braille" port="fileset"/></p:input>
      <p:input port="in-memory.in"><p:pipe step="braille" port="in-memory"/></p:input>
      <p:with-option name="href" select="concat($result, replace($source, '^.*/', ''))"><p:empty/></p:with-option>
    </px:epub3-store>
    <pxf:delete recursive="true" fail-on-error="false">
      <p:with-option name="href" select="$unzipped"><p:pipe step="store" port="result"/></p:with-option>
    </pxf:delete>
  </p:group>
</p:declare-step>
