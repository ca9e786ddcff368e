<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:daisy202-to-mp3.script" version="1.0">
  <p:documentation>Transforms a DAISY 2.02 audio book into a folder structure of MP3 files: one file per NCC heading,
    in reading order, with the audio from that heading to the next; the headings of the top levels are folders
    too.</p:documentation>
  <p:option name="source" required="true" px:type="anyFileURI">
    <p:documentation>The NCC (ncc.html) of the book.</p:documentation>
  </p:option>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the MP3 files.</p:documentation>
  </p:option>
  <p:option name="folder-depth" select="'1'" px:type="px:daisy202-to-mp3.script-folder-depth">
    <p:documentation>How many levels of headings are folders.</p:documentation>
  </p:option>

  <p:import href="daisy202-to-mp3.script.xpl"/>

  <px:daisy202-to-mp3>
    <p:with-option name="ncc" select="$source"/>
    <p:with-option name="output-dir" select="$result"/>
    <p:with-option name="folder-depth" select="$folder-depth"/>
  </px:daisy202-to-mp3>
  <p:sink/>
</p:declare-step>
