<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:daisy3-to-mp3" name="main" version="1.0">
  <p:documentation>The DAISY 3 book of the package file at the URI opf to MP3 files in output-dir, one per
    navPoint of its NCX with audio, in folders of the navPoints of the levels up to folder-depth. result: a d:audio-clips with a
    d:audio-file[@href, @duration] per file written.</p:documentation>
  <p:output port="result"/>
  <p:option name="opf" required="true"/>
  <p:option name="output-dir" required="true"/>
  <p:option name="folder-depth" select="1"/>

  <p:import href="http://www.fensavia.org/pipeline/modules/daisy3-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/audio-common/library.xpl"/>

  <px:daisy3-load name="load">
    <p:with-option name="opf" select="$opf"/>
  </px:daisy3-load>
  <p:sink/>
  <p:xslt>
    <p:input port="source">
      <p:pipe step="load" port="in-memory"/>
    </p:input>
    <p:input port="stylesheet">
      <p:document href="daisy3-to-mp3.xsl"/>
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
