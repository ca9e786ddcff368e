<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:daisy202-to-mp3" name="main" version="1.0">
  <p:documentation>The DAISY 2.02 book of the NCC at the URI ncc to MP3 files in output-dir, one per NCC heading
    with audio, in folders of the headings of the levels up to folder-depth. result: a d:audio-clips with a
    d:audio-file[@href, @duration] per file written.</p:documentation>
  <p:output port="result"/>
  <p:option name="ncc" required="true"/>
  <p:option name="output-dir" required="true"/>
  <p:option name="folder-depth" select="1"/>

  <p:import href="http://www.fensavia.org/pipeline/modules/daisy202-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/audio-common/library.xpl"/>

  <px:daisy202-load name="load">
    <p:with-option name="ncc" select="$ncc"/>
  </px:daisy202-load>
  <p:sink/>
  <p:xslt>
    <p:input port="source">
      <p:pipe step="load" port="in-memory"/>
    </p:input>
    <p:input port="stylesheet">
      <p:document href="daisy202-to-mp3.xsl"/>
    </p:input>
    <p:input port="parameters">
      <p:empty/>
    </p:input>
  </p:xslt>
  <px:sections-to-audio-files>
    <p:with-option name="output-dir" select="$output-dir"/>
    <p:with-option name="folder-depth" select="$folder-depth"/>
  </px:sections-to-audio-files>
</p:declare-step>
