<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc" version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/braille/html-to-pef/html-to-pef.xpl"/>

  <p:declare-step type="px:braille-rendition" name="main">
    <p:documentation>The braille rendition of an HTML content document: px:html-to-pef lays it out in pages of
      page-width cells by page-height rows, and the result is an XHTML document (base URI output-base-uri) with a
      div per page and a p per row of Unicode braille, in the language of the source (that of its root, else
      default-lang) written in braille (xx-Brai).</p:documentation>
    <p:input port="source"/>
    <p:output port="result"/>
    <p:option name="output-base-uri" required="true"/>
    <p:option name="page-width" select="40"/>
    <p:option name="page-height" select="25"/>
    <p:option name="text-transform" select="''"/>
    <p:option name="default-lang" select="''"/>
    <px:html-to-pef>
      <p:with-option name="page-width" select="$page-width"/>
      <p:with-option name="page-height" select="$page-height"/>
      <p:with-option name="text-transform" select="$text-transform"/>
      <p:with-option name="default-lang" select="$default-lang"/>
    </px:html-to-pef>
    <p:xslt>
      <p:input port="stylesheet">
        <p:document href="pef-to-html.xsl"/>
      </p:input>
      <p:with-param name="lang" select="string((/*/@xml:lang, /*/@lang, $default-lang)[1])">
        <p:pipe step="main" port="source"/>
      </p:with-param>
      <p:with-param name="title" select="normalize-space((//*[local-name() = 'title'])[1])">
        <p:pipe step="main" port="source"/>
      </p:with-param>
      <p:with-option name="output-base-uri" select="$output-base-uri"/>
    </p:xslt>
  </p:declare-step>

</p:library>
