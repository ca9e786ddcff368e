<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:pxi="http://www.fensavia.org/ns/pipeline/xproc/internal" version="1.0">

  <p:declare-step type="pxi:epubcheck">
    <p:documentation>Checks the EPUB file href with the EPUB checker: a d:validation-report with a d:error (file: the
      path in the EPUB, line, column) for each error.</p:documentation>
    <p:output port="result"/>
    <p:option name="href" required="true"/>
  </p:declare-step>

</p:library>
