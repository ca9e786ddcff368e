<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc" version="1.0">

  <p:declare-step type="px:smil-to-mediaoverlay" name="main">
    <p:documentation>An EPUB 3 media overlay (SMIL 3.0) from a SMIL file of a DAISY 2.02 or DAISY 3 book: a par per
      text and clip of audio, contiguous clips of a file joined. Text and audio sources are moved as the d:file
      elements of the file sets on mapping say (@original-href: the old URI, @href: the new one) and made relative
      to output-base-uri, the URI of the media overlay, which is also its base URI.</p:documentation>
    <p:input port="source" primary="true"/>
    <p:input port="mapping" sequence="true">
      <p:empty/>
    </p:input>
    <p:output port="result">
      <p:pipe step="mo" port="secondary"/>
    </p:output>
    <p:option name="output-base-uri" required="true"/>
    <p:xslt template-name="main" name="mo">
      <p:input port="source">
        <p:pipe step="main" port="source"/>
        <p:pipe step="main" port="mapping"/>
      </p:input>
      <p:input port="stylesheet">
        <p:document href="smil-to-mediaoverlay.xsl"/>
      </p:input>
      <p:with-param name="output-base-uri" select="$output-base-uri">
        <p:empty/>
      </p:with-param>
    </p:xslt>
    <p:sink/>
  </p:declare-step>

</p:library>
