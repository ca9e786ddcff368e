<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:pxi="http://www.fensavia.org/ns/pipeline/xproc/internal" version="1.0">

  <p:declare-step type="pxi:ace">
    <p:documentation>Checks the accessibility of the EPUB file href with the accessibility checker (the command
      of the setting ace.cli, a Java system property, or the environment variable ACE_CLI; else "ace"): a d:validation-report with a d:error (file: the path in the EPUB) for each failed check. When the
      checker can not be run, the step fails with the reason.</p:documentation>
    <p:output port="result"/>
    <p:option name="href" required="true"/>
  </p:declare-step>

</p:library>
