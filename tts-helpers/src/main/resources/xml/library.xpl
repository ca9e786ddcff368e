<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc" version="1.0">
  <p:documentation>Speech configuration: the file that the setting tts.config (system property, or environment
    variable TTS_CONFIG) names, a root element with PLS lexicon elements and tts:annotations elements
    (xmlns:tts="http://www.fensavia.org/ns/pipeline/tts").</p:documentation>
  <p:declare-step type="px:get-tts-lexicons">
    <p:documentation>The PLS lexicons that the documents link to (link rel="pronunciation"), then those of the configuration.</p:documentation>
    <p:input port="source" sequence="true"/>
    <p:output port="result" sequence="true"/>
  </p:declare-step>
  <p:declare-step type="px:get-tts-annotations">
    <p:documentation>The tts:annotations of the configuration for the content type: tts:annotation element="NAME"
      before="TEXT" after="TEXT" says what to speak before and after the elements of that name.</p:documentation>
    <p:output port="result" sequence="true"/>
    <p:option name="content-type" select="'application/xhtml+xml'"/>
  </p:declare-step>
</p:library>
