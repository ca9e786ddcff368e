<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc" version="1.0">
  <!-- Cuts clips out of audio files and joins them into new files. Input: a d:audio-clips
       document: d:audio-file[@href] elements (the new files, of the type their extension tells),
       each with its d:clip[@src, @clipBegin?, @clipEnd?] elements in order (clock values as
       seconds or SMIL clock values). Output: d:audio-clips with an empty
       d:audio-file[@href, @duration (seconds)] per new file. -->
  <p:declare-step type="px:audio-rearrange">
    <p:input port="source"/>
    <p:output port="result"/>
  </p:declare-step>

  <!-- The sections of a book, in reading order, to audio files in output-dir, one per section with clips, in
       folders of the sections of the levels up to folder-depth. Input: a d:sections document: d:section[@level,
       @title] elements, each with the d:clip[@src, @clipBegin, @clipEnd] elements it reads. Output: that of
       px:audio-rearrange. -->
  <p:declare-step type="px:sections-to-audio-files">
    <p:input port="source"/>
    <p:output port="result"/>
    <p:option name="output-dir" required="true"/>
    <p:option name="folder-depth" select="1"/>
    <p:option name="extension" select="'mp3'"/>
    <p:xslt>
      <p:input port="stylesheet">
        <p:document href="sections-to-audio-files.xsl"/>
      </p:input>
      <p:with-param name="output-dir" select="$output-dir"/>
      <p:with-param name="folder-depth" select="$folder-depth"/>
      <p:with-param name="extension" select="$extension"/>
    </p:xslt>
    <px:audio-rearrange/>
  </p:declare-step>
</p:library>
