<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:d="http://www.fensavia.org/ns/pipeline/data" xmlns:h="http://www.w3.org/1999/xhtml" version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/smil-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/daisy202-utils/library.xpl"/>

  <p:declare-step type="px:epub3-to-daisy202" name="main">
    <p:documentation>A DAISY 2.02 book in output-dir from the EPUB 3 publication of the package document at the URI
      opf (unzipped): its content documents, in spine order, become the content files (XHTML 1.0, .html), their
      headings and page breaks the NCC, their media overlays the audio of the SMIL files; the audio files and
      images are copied.</p:documentation>
    <p:output port="fileset" primary="true">
      <p:pipe step="create" port="fileset"/>
    </p:output>
    <p:output port="in-memory" sequence="true">
      <p:pipe step="create" port="in-memory"/>
    </p:output>
    <p:option name="opf" required="true"/>
    <p:option name="output-dir" required="true"/>
    <px:epub3-spine name="spine">
      <p:with-option name="opf" select="$opf"/>
    </px:epub3-spine>
    <p:for-each name="xhtml1">
      <p:output port="result"/>
      <p:xslt>
        <p:input port="source">
          <p:pipe step="xhtml1" port="current"/>
          <p:pipe step="spine" port="metadata"/>
        </p:input>
        <p:input port="stylesheet">
          <p:document href="html5-to-xhtml1.xsl"/>
        </p:input>
        <p:with-param name="first" select="p:iteration-position() = 1">
          <p:empty/>
        </p:with-param>
      </p:xslt>
    </p:for-each>
    <p:sink/>
    <px:smil-to-audio-clips name="clips">
      <p:input port="source">
        <p:pipe step="spine" port="media-overlays"/>
      </p:input>
    </px:smil-to-audio-clips>
    <px:daisy202-create name="create">
      <p:input port="source">
        <p:pipe step="xhtml1" port="result"/>
      </p:input>
      <p:input port="audio-clips">
        <p:pipe step="clips" port="result"/>
      </p:input>
      <p:with-option name="output-dir" select="$output-dir"/>
    </px:daisy202-create>
  </p:declare-step>

</p:library>
