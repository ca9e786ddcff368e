<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:pxi="http://www.fensavia.org/ns/pipeline/xproc/internal" version="1.0">

  <p:declare-step type="pxi:obfl-to-pef">
    <p:documentation>An OBFL document to a PEF: pages of the size of the layout masters, rows of braille. The text is
      translated by the braille translator for text-transform (a query such as (contraction:full)) and its
      xml:lang. hyphenation-at-page-breaks: auto or prohibit (no broken word at the end of a page).</p:documentation>
    <p:input port="source"/>
    <p:output port="result"/>
    <p:option name="hyphenation-at-page-breaks" select="'auto'"/>
    <p:option name="text-transform" select="''"/>
  </p:declare-step>

</p:library>
