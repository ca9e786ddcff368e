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
</p:library>
