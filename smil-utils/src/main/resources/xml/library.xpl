<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc" version="1.0">

  <p:declare-step type="px:smil-to-audio-clips">
    <p:documentation>The audio clips of SMIL documents (DAISY 2.02, DAISY 3, EPUB 3 media overlays), in order:
      a d:audio-clips with one d:clip per audio element: @src (absolute URI), @clipBegin and @clipEnd (seconds),
      @textref (the absolute URI of the text of its par) and @smilref (the SMIL URI with the id of the par, or of
      its text).</p:documentation>
    <p:input port="source" sequence="true"/>
    <p:output port="result"/>
    <p:xslt template-name="main">
      <p:input port="stylesheet">
        <p:document href="smil-to-audio-clips.xsl"/>
      </p:input>
      <p:input port="parameters">
        <p:empty/>
      </p:input>
    </p:xslt>
  </p:declare-step>

</p:library>
