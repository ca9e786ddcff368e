<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:pxi="http://www.fensavia.org/ns/pipeline/xproc/internal" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
           version="1.0">
  <p:documentation>Speech. The speech services are configured by settings: Java system properties tts.*, or
    environment variables TTS_* (TTS_AWS_ENDPOINT for tts.aws.endpoint).</p:documentation>

  <p:import href="http://www.fensavia.org/pipeline/modules/file-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/css-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/html-break-detection/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/tts-helpers/library.xpl"/>

  <p:declare-step type="px:ssml-to-audio">
    <p:documentation>Speaks the sentences (s elements with an id) of the SSML documents, one audio file per
      document in output-dir, with the first speech service that can be used (an error gives the reason of each
      service). result: a d:audio-clips with a d:clip per sentence: @textref (the base URI of its document and
      its id), @src, @clipBegin and @clipEnd (seconds); fileset: the audio files (from a temporary folder).</p:documentation>
    <p:input port="source" sequence="true"/>
    <p:output port="result" primary="true"/>
    <p:output port="fileset"/>
    <p:option name="output-dir" required="true"/>
    <p:option name="audio-file-type" select="'audio/mpeg'"/>
  </p:declare-step>

  <p:declare-step type="px:epub3-tts" name="main">
    <p:documentation>Speaks an EPUB 3 publication (a file set whose xml:base is the root of the container, and the
      documents of it in memory): the sentences of the content documents of the spine are marked (span
      class="sentence" with an id), styled for speech, spoken into one MP3 file per document in the folder audio/
      beside the package document, and a media overlay (SMIL) beside each content document reads them; the package
      document names them. Gives the file set and the documents in memory.</p:documentation>
    <p:input port="source.fileset" primary="true"/>
    <p:input port="source.in-memory" sequence="true"/>
    <p:output port="result.fileset" primary="true">
      <p:pipe step="mo" port="result"/>
    </p:output>
    <p:output port="result.in-memory" sequence="true">
      <p:pipe step="in-memory" port="result"/>
    </p:output>
    <p:variable name="opf" select="(for $f in //d:file[@media-type = 'application/oebps-package+xml'] return resolve-uri($f/@href, base-uri($f)))[1]"/>
    <px:fileset-load-doc name="package">
      <p:input port="in-memory">
        <p:pipe step="main" port="source.in-memory"/>
      </p:input>
      <p:with-option name="href" select="$opf"/>
    </px:fileset-load-doc>
    <p:xslt name="spine-files">
      <p:input port="source">
        <p:pipe step="package" port="result"/>
        <p:pipe step="main" port="source.fileset"/>
      </p:input>
      <p:input port="stylesheet">
        <p:document href="epub3-spine.xsl"/>
      </p:input>
      <p:input port="parameters"><p:empty/></p:input>
    </p:xslt>
    <p:for-each name="spine">
      <p:iteration-source select="//d:file">
        <p:pipe step="spine-files" port="result"/>
      </p:iteration-source>
      <p:output port="result"/>
      <px:fileset-load-doc>
        <p:input port="in-memory">
          <p:pipe step="main" port="source.in-memory"/>
        </p:input>
        <p:with-option name="href" select="/*/@href"/>
        <p:with-option name="original-href" select="/*/@original-href"/>
      </px:fileset-load-doc>
    </p:for-each>
    <p:for-each name="marked">
      <p:iteration-source>
        <p:pipe step="spine" port="result"/>
      </p:iteration-source>
      <p:output port="result"/>
      <px:html-break-detect>
        <p:with-option name="id-prefix" select="concat('s', p:iteration-position(), '-')"/>
      </px:html-break-detect>
    </p:for-each>
    <px:get-tts-lexicons name="lexicons">
      <p:input port="source">
        <p:pipe step="marked" port="result"/>
      </p:input>
    </px:get-tts-lexicons>
    <px:get-tts-annotations name="annotations"/>
    <p:for-each name="ssml">
      <p:iteration-source>
        <p:pipe step="marked" port="result"/>
      </p:iteration-source>
      <p:output port="result"/>
      <px:css-cascade name="styled" medium="speech" content-type="application/xhtml+xml"/>
      <p:xslt>
        <p:input port="source">
          <p:pipe step="styled" port="result"/>
          <p:pipe step="lexicons" port="result"/>
          <p:pipe step="annotations" port="result"/>
        </p:input>
        <p:input port="stylesheet">
          <p:document href="html-to-ssml.xsl"/>
        </p:input>
        <p:input port="parameters"><p:empty/></p:input>
      </p:xslt>
    </p:for-each>
    <px:ssml-to-audio name="audio">
      <p:with-option name="output-dir" select="resolve-uri('audio/', $opf)">
        <p:empty/>
      </p:with-option>
    </px:ssml-to-audio>
    <p:xslt name="mo">
      <p:input port="source">
        <p:pipe step="main" port="source.fileset"/>
        <p:pipe step="audio" port="result"/>
        <p:pipe step="audio" port="fileset"/>
        <p:pipe step="package" port="result"/>
      </p:input>
      <p:input port="stylesheet">
        <p:document href="epub3-media-overlays.xsl"/>
      </p:input>
      <p:input port="parameters"><p:empty/></p:input>
    </p:xslt>
    <p:xslt name="opf" template-name="package">
      <p:input port="source">
        <p:pipe step="main" port="source.fileset"/>
        <p:pipe step="audio" port="result"/>
        <p:pipe step="audio" port="fileset"/>
        <p:pipe step="package" port="result"/>
      </p:input>
      <p:input port="stylesheet">
        <p:document href="epub3-media-overlays.xsl"/>
      </p:input>
      <p:input port="parameters"><p:empty/></p:input>
      <p:with-option name="output-base-uri" select="$opf"/>
    </p:xslt>
    <p:split-sequence name="kept">
      <p:input port="source">
        <p:pipe step="main" port="source.in-memory"/>
      </p:input>
      <p:with-option name="test" select="concat('not(base-uri(/*) = (&quot;', string-join(($opf, //d:file/@href), '&quot;,&quot;'), '&quot;))')">
        <p:pipe step="spine-files" port="result"/>
      </p:with-option>
    </p:split-sequence>
    <p:identity name="in-memory">
      <p:input port="source">
        <p:pipe step="opf" port="result"/>
        <p:pipe step="marked" port="result"/>
        <p:pipe step="mo" port="secondary"/>
        <p:pipe step="kept" port="matched"/>
      </p:input>
    </p:identity>
  </p:declare-step>
</p:library>
