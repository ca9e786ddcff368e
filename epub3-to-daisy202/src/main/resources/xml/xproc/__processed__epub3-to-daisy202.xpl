<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                xmlns:c="http://www.w3.org/ns/xproc-step" type="px:epub3-to-daisy202.script" version="1.0">
  <p:documentation>Transforms an EPUB 3 publication into a DAISY 2.02 book: the NCC, the content files and the SMIL
    files (with the audio of the media overlays, when there are any) go to the result directory, with the audio
    files and images.</p:documentation>
  <p:option name="source" required="true" px:type="anyFileURI" px:media-type="application/epub+zip">
    <p:documentation>The EPUB 3 publication (.epub).</p:documentation>
  </p:option>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the DAISY 2.02 book.</p:documentation>
  </p:option>
  <p:option name="validation" select="'off'" px:type="px:epub3-to-daisy202.script-validation">
    <p:documentation>Whether to check the EPUB first: off, report (log the problems) or abort (stop when it is not
      valid).</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/epub3-to-daisy202/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl"/>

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
  <p:sink/>
  <px:epub3-to-daisy202 name="convert">
    <p:with-option name="opf" select="base-uri(/*)">
      <p:pipe step="load" port="in-memory"/>
    </p:with-option>
    <p:with-option name="output-dir" select="$result"/>
  </px:epub3-to-daisy202>
  <px:fileset-store>
    <p:input port="in-memory.in">
      <p:pipe step="convert" port="in-memory"/>
    </p:input>
  </px:fileset-store>
  <p:sink/>
</p:declare-step>
