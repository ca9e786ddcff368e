<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc" version="1.0">

  <p:declare-step type="px:pef-store">
    <p:documentation>Stores the PEF at href and, when output-file-format is a media query such as "(format: brf)",
      its pages in that file format beside it (same name, the format's extension), through the braille table whose
      identifier is table, or else the table for locale. The result is a c:result with the URIs written.</p:documentation>
    <p:input port="source"/>
    <p:output port="result"/>
    <p:option name="href" required="true"/>
    <p:option name="output-file-format" select="''"/>
    <p:option name="table" select="''"/>
    <p:option name="locale" select="''"/>
  </p:declare-step>

</p:library>
