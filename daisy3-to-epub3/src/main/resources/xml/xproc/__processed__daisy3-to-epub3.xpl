<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:daisy3-to-epub3.script" name="main" version="1.0">
  <p:documentation>Transforms a DAISY 3 book into an EPUB 3 publication (NAME.epub in the result directory, NAME that
    of the package file): its DTBooks as HTML with their images, its audio with media overlays from its SMIL files,
    and a navigation document from the headings and pages.</p:documentation>
  <p:option name="source" required="true" px:type="anyFileURI" px:media-type="application/oebps-package+xml">
    <p:documentation>The package file (.opf) of the book.</p:documentation>
  </p:option>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the EPUB.</p:documentation>
  </p:option>
  <p:option name="validation" select="'off'" px:type="px:daisy3-to-epub3.script-validation">
    <p:documentation>Whether to check the EPUB made with the EPUB checker: report logs its errors, abort ends with
      an error when it is not valid.</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/daisy3-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/daisy3-to-epub3/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl"/>

  <p:variable name="name" select="replace(replace($source, '^.*/', ''), '\.[^.]*$', '')"/>
  <px:daisy3-load name="load">
    <p:with-option name="opf" select="$source"/>
  </px:daisy3-load>
  <px:daisy3-to-epub3 name="convert">
    <p:input port="in-memory.in"><p:pipe step="load" port="in-memory"/></p:input>
    <p:with-option name="output-dir" select="concat($result, $name, '/')"/>
  </px:daisy3-to-epub3>
  <px:epub3-store name="store">
    <p:input port="in-memory.in"><p:pipe step="convert" port="in-memory"/></p:input>
    <p:with-option name="href" select="concat($result, $name, '.epub')"/>
  </px:epub3-store>
  <p:choose>
    <p:when test="$validation != 'off'">
      <px:epub-validate name="output">
        <p:with-option name="href" select="/*/@href"/>
      </px:epub-validate>
      <px:handle-validation-report what="The EPUB">
        <p:input port="report"><p:pipe step="output" port="result"/></p:input>
        <p:with-option name="mode" select="$validation"/>
      </px:handle-validation-report>
      <p:sink/>
    </p:when>
    <p:otherwise>
      <p:sink/>
    </p:otherwise>
  </p:choose>
</p:declare-step>
