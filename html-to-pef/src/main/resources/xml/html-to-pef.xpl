<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:html-to-pef" name="main" version="1.0">
  <p:documentation>An HTML document to a PEF: styled by the user agent stylesheet for embossed media (and the user
    stylesheet), laid out in pages of page-width cells by page-height rows, its text translated to braille in its
    language (that of its root, else default-lang) by text-transform (a query such as (contraction:full)).</p:documentation>
  <p:input port="source"/>
  <p:output port="result"/>
  <p:option name="page-width" select="40"/>
  <p:option name="page-height" select="25"/>
  <p:option name="hyphenation-at-page-breaks" select="'auto'"/>
  <p:option name="text-transform" select="''"/>
  <p:option name="stylesheet" select="''"/>
  <p:option name="default-lang" select="''"/>

  <p:import href="http://www.fensavia.org/pipeline/modules/css-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/braille/common-utils/library.xpl"/>

  <p:variable name="medium" select="concat('embossed and (width: ', $page-width, ') and (height: ', $page-height, ')')"/>
  <p:variable name="lang" select="string((/*/@xml:lang, /*/@lang, $default-lang)[1])"/>
  <px:css-cascade content-type="application/xhtml+xml">
    <p:with-option name="medium" select="$medium"/>
    <p:with-option name="user-stylesheet" select="$stylesheet"/>
  </px:css-cascade>
  <px:transform>
    <p:with-option name="query" select="concat('(input:css)(output:pef)(medium:&quot;', $medium,
      '&quot;)(hyphenation-at-page-breaks:', $hyphenation-at-page-breaks, ')(text-transform:''', $text-transform, ''')',
      if ($lang) then concat('(locale:', $lang, ')') else '')"/>
  </px:transform>
</p:declare-step>
