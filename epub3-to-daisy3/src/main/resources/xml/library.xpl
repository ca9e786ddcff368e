<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:d="http://www.fensavia.org/ns/pipeline/data" xmlns:h="http://www.w3.org/1999/xhtml" version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/html-to-dtbook/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/smil-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/daisy3-utils/library.xpl"/>

  <p:declare-step type="px:epub3-to-daisy3" name="main">
    <p:documentation>A DAISY 3 book in output-dir from the EPUB 3 publication of the package document at the URI opf
      (unzipped): its content documents, in spine order, become the DTBook, its media overlays the audio of the
      SMIL files; the audio files and images are copied.</p:documentation>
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
    <px:html-to-dtbook>
      <p:input port="metadata">
        <p:pipe step="spine" port="metadata"/>
      </p:input>
    </px:html-to-dtbook>
    <px:daisy3-create name="create">
      <p:input port="audio-clips">
        <p:pipe step="clips" port="result"/>
      </p:input>
      <p:with-option name="output-dir" select="$output-dir"/>
    </px:daisy3-create>
    <px:smil-to-audio-clips name="clips">
      <p:input port="source">
        <p:pipe step="spine" port="media-overlays"/>
      </p:input>
    </px:smil-to-audio-clips>
    <p:sink/>
  </p:declare-step>

</p:library>
