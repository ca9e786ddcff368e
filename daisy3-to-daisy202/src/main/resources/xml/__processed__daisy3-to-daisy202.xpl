<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:daisy3-to-daisy202.script" version="1.0">
  <p:documentation>Transforms an audio-only DAISY 3 book into an audio-only DAISY 2.02 book: the NCC, the SMIL files
    and the audio files go to the result directory.</p:documentation>
  <p:option name="source" required="true" px:type="anyFileURI">
    <p:documentation>The package file (.opf) of the DAISY 3 book.</p:documentation>
  </p:option>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the DAISY 2.02 book.</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/daisy3-to-daisy202/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl"/>

  <px:daisy3-to-daisy202 name="convert">
    <p:with-option name="opf" select="$source"/>
    <p:with-option name="output-dir" select="$result"/>
  </px:daisy3-to-daisy202>
  <px:fileset-store>
    <p:input port="in-memory.in">
      <p:pipe step="convert" port="in-memory"/>
    </p:input>
  </px:fileset-store>
  <p:sink/>
</p:declare-step>
