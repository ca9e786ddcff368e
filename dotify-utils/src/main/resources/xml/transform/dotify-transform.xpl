<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:pxi="http://www.fensavia.org/ns/pipeline/xproc/internal"
                type="pxi:dotify-transform" version="1.0">
  <p:documentation>The transform (input:css)(output:pef): a document styled with braille CSS (style attributes) to
    OBFL, then to PEF through the formatting engine. The query names the medium, text-transform and
    hyphenation-at-page-breaks.</p:documentation>
  <p:input port="source"/>
  <p:output port="result"/>
  <p:option name="query" select="''"/>

  <p:import href="http://www.fensavia.org/pipeline/modules/dotify-utils/library.xpl"/>

  <p:xslt>
    <p:input port="stylesheet">
      <p:document href="css-to-obfl.xsl"/>
    </p:input>
    <p:with-param name="query" select="$query"/>
  </p:xslt>
  <pxi:obfl-to-pef>
    <p:with-option name="hyphenation-at-page-breaks" select="Q{java:org.fensavia.pipeline.braille.common.Query}get($query, 'hyphenation-at-page-breaks')"/>
    <p:with-option name="text-transform" select="Q{java:org.fensavia.pipeline.braille.common.Query}get($query, 'text-transform')"/>
  </pxi:obfl-to-pef>
</p:declare-step>
