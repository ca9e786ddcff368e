<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                xmlns:c="http://www.w3.org/ns/xproc-step" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
                type="px:epub-to-daisy.script" version="1.0">
  <p:documentation>Transforms an EPUB 2 or EPUB 3 publication into a DAISY 2.02 book (in daisy202/ of the result
    directory) and a DAISY 3 book (in daisy3/); an EPUB 2 is first upgraded to EPUB 3.</p:documentation>
  <p:option name="source" required="true" px:type="anyFileURI" px:media-type="application/epub+zip">
    <p:documentation>The EPUB publication (.epub).</p:documentation>
  </p:option>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the DAISY books.</p:documentation>
  </p:option>
  <p:option name="validation" select="'off'" px:type="px:epub-to-daisy.script-validation">
    <p:documentation>Whether to check the EPUB first: off, report (log the problems) or abort (stop when it is not
      valid).</p:documentation>
  </p:option>
  <p:option name="tts" select="'false'" px:type="px:epub-to-daisy.script-tts">
    <p:documentation>Whether to speak the text into audio with SMIL timed to it (text-to-speech); without it
      the books get the audio of the EPUB's media overlays, if any.</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/epub2-to-epub3/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/epub3-to-daisy202/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/epub3-to-daisy3/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/epub3-to-epub3/library.xpl"/>

  <p:choose name="check">
    <p:when test="$validation = 'off'">
      <p:output port="result"/>
      <p:identity>
        <p:input port="source"><p:inline><c:result/></p:inline></p:input>
      </p:identity>
    </p:when>
    <p:otherwise>
      <p:output port="result"/>
      <px:epub-validate name="validate">
        <p:with-option name="href" select="$source"/>
      </px:epub-validate>
      <px:handle-validation-report what="The EPUB">
        <p:input port="source"><p:inline><c:result/></p:inline></p:input>
        <p:input port="report"><p:pipe step="validate" port="result"/></p:input>
        <p:with-option name="mode" select="$validation"/>
      </px:handle-validation-report>
    </p:otherwise>
  </p:choose>
  <px:epub-load name="load">
    <p:with-option name="href" select="$source">
      <p:pipe step="check" port="result"/>
    </p:with-option>
  </px:epub-load>
  <p:choose name="epub3">
    <p:xpath-context>
      <p:pipe step="load" port="in-memory"/>
    </p:xpath-context>
    <p:when test="starts-with(/*/@version, '2')">
      <p:output port="result"/>
      <px:epub2-to-epub3 name="upgrade">
        <p:input port="in-memory.in">
          <p:pipe step="load" port="in-memory"/>
        </p:input>
        <p:with-option name="output-dir" select="concat(base-uri(/*), 'epub3/')"/>
      </px:epub2-to-epub3>
      <px:fileset-store>
        <p:input port="in-memory.in">
          <p:pipe step="upgrade" port="in-memory"/>
        </p:input>
      </px:fileset-store>
    </p:when>
    <p:otherwise>
      <p:output port="result"/>
      <p:identity/>
    </p:otherwise>
  </p:choose>
  <p:choose name="spoken">
    <p:when test="$tts = 'true'">
      <p:output port="result"/>
      <px:epub3-tts name="speak">
        <p:input port="source.in-memory"><p:empty/></p:input>
      </px:epub3-tts>
      <px:fileset-store>
        <p:input port="in-memory.in"><p:pipe step="speak" port="result.in-memory"/></p:input>
      </px:fileset-store>
    </p:when>
    <p:otherwise>
      <p:output port="result"/>
      <p:identity/>
    </p:otherwise>
  </p:choose>
  <p:group>
    <p:variable name="opf" select="resolve-uri(/*/d:file[@media-type = 'application/oebps-package+xml']/@href, base-uri(/*))"/>
    <px:epub3-to-daisy202 name="daisy202">
      <p:with-option name="opf" select="$opf"/>
      <p:with-option name="output-dir" select="concat($result, 'daisy202/')"/>
    </px:epub3-to-daisy202>
    <px:fileset-store>
      <p:input port="in-memory.in">
        <p:pipe step="daisy202" port="in-memory"/>
      </p:input>
    </px:fileset-store>
    <p:sink/>
    <px:epub3-to-daisy3 name="daisy3">
      <p:with-option name="opf" select="$opf"/>
      <p:with-option name="output-dir" select="concat($result, 'daisy3/')"/>
    </px:epub3-to-daisy3>
    <px:fileset-store>
      <p:input port="in-memory.in">
        <p:pipe step="daisy3" port="in-memory"/>
      </p:input>
    </px:fileset-store>
    <p:sink/>
  </p:group>
</p:declare-step>
