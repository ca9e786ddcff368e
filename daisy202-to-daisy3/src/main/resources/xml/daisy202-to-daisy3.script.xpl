<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                xmlns:h="http://www.w3.org/1999/xhtml" type="px:daisy202-to-daisy3.script" name="main" version="1.0">
  <p:documentation>Transforms a DAISY 2.02 book into a DAISY 3 book: its content files (or, in a book without
    them, its NCC) become the DTBook, its SMIL files the SMIL files, NCX and package file of DAISY 3; the audio files
    are copied. All go to the result directory.</p:documentation>
  <p:option name="source" required="true" px:type="anyFileURI">
    <p:documentation>The NCC of the DAISY 2.02 book (ncc.html).</p:documentation>
  </p:option>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the DAISY 3 book.</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/daisy202-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/html-to-dtbook/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/smil-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/daisy3-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl"/>

  <px:daisy202-load name="load">
    <p:with-option name="ncc" select="$source"/>
  </px:daisy202-load>
  <p:sink/>
  <p:split-sequence name="ncc" test="position() = 1">
    <p:input port="source">
      <p:pipe step="load" port="in-memory"/>
    </p:input>
  </p:split-sequence>
  <p:sink/>
  <p:split-sequence name="content" test="/h:html">
    <p:input port="source">
      <p:pipe step="load" port="in-memory"/>
    </p:input>
  </p:split-sequence>
  <p:count/>
  <p:split-sequence name="text">
    <p:with-option name="test" select="if (/* = '1') then 'true()' else 'position() gt 1'"/>
    <p:input port="source">
      <p:pipe step="content" port="matched"/>
    </p:input>
  </p:split-sequence>
  <px:html-to-dtbook>
    <p:input port="metadata">
      <p:pipe step="ncc" port="matched"/>
    </p:input>
  </px:html-to-dtbook>
  <px:daisy3-create name="create">
    <p:input port="audio-clips">
      <p:pipe step="clips" port="result"/>
    </p:input>
    <p:with-option name="output-dir" select="$result"/>
    <p:with-option name="multimedia-type" select="replace((//h:meta[lower-case(@name) = 'ncc:multimediatype']/@content)[1], 'Ncc$', 'NCX')">
      <p:pipe step="ncc" port="matched"/>
    </p:with-option>
  </px:daisy3-create>
  <px:fileset-store>
    <p:input port="in-memory.in">
      <p:pipe step="create" port="in-memory"/>
    </p:input>
  </px:fileset-store>
  <p:sink/>
  <px:smil-to-audio-clips name="clips">
    <p:input port="source">
      <p:pipe step="content" port="not-matched"/>
    </p:input>
  </px:smil-to-audio-clips>
  <p:sink/>
</p:declare-step>
