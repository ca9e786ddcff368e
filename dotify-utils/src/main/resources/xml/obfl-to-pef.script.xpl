<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                xmlns:pxi="http://www.fensavia.org/ns/pipeline/xproc/internal"
                type="px:obfl-to-pef.script" version="1.0">
  <p:documentation>Lays an OBFL document out into braille pages: a PEF in the result directory and, when asked, a
    file in an embosser's file format beside it.</p:documentation>
  <p:input port="source" primary="true" px:media-type="application/x-obfl+xml">
    <p:documentation>The OBFL document.</p:documentation>
  </p:input>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the PEF (and the file in the output file format).</p:documentation>
  </p:option>
  <p:option name="hyphenation-at-page-breaks" select="'auto'" px:type="px:obfl-to-pef.script-hyphenation-at-page-breaks">
    <p:documentation>Whether a word may be broken at the end of a page.</p:documentation>
  </p:option>
  <p:option name="text-transform" select="''">
    <p:documentation>The braille translation, a query: (contraction:full) for contracted braille, or a liblouis table
      list such as (liblouis-table:"en-us-g2.ctb"); the language is the document's xml:lang.</p:documentation>
  </p:option>
  <p:option name="output-file-format" select="''">
    <p:documentation>A file format to write the pages in too, as a media query: (format: brf) for a braille ASCII
      file.</p:documentation>
  </p:option>
  <p:option name="table" select="''" px:type="px:pef-table">
    <p:documentation>The braille table of the output file format; by default the table for the document's
      language.</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/dotify-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/braille/pef-utils/library.xpl"/>

  <p:variable name="name" select="replace(replace(base-uri(/*), '^.*/', ''), '\.[^.]*$', '')"/>
  <p:variable name="lang" select="string(/*/@xml:lang)"/>
  <pxi:obfl-to-pef>
    <p:with-option name="hyphenation-at-page-breaks" select="$hyphenation-at-page-breaks"/>
    <p:with-option name="text-transform" select="$text-transform"/>
  </pxi:obfl-to-pef>
  <px:pef-store>
    <p:with-option name="href" select="concat($result, $name, '.pef')"/>
    <p:with-option name="output-file-format" select="$output-file-format"/>
    <p:with-option name="table" select="$table"/>
    <p:with-option name="locale" select="$lang"/>
  </px:pef-store>
  <p:sink/>
</p:declare-step>
