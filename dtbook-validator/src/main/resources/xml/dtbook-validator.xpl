<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                xmlns:d="http://www.fensavia.org/ns/pipeline/data" type="px:dtbook-validator" name="main" version="1.0">
  <p:documentation>Validates DTBook documents; report: one d:validation-report with the errors of all.</p:documentation>
  <p:input port="source" primary="true" sequence="true"/>
  <p:output port="report" primary="true"/>
  <p:option name="mathml-version" select="'3.0'"/>

  <p:import href="http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl"/>

  <p:for-each>
    <p:output port="report">
      <p:pipe step="validate" port="report"/>
    </p:output>
    <px:dtbook-validate name="validate">
      <p:with-option name="mathml-version" select="$mathml-version"/>
    </px:dtbook-validate>
    <p:sink/>
  </p:for-each>
  <p:wrap-sequence wrapper="d:validation-report"/>
  <p:add-attribute match="/*" attribute-name="valid">
    <p:with-option name="attribute-value" select="string(not(/*/*/@valid = 'false'))"/>
  </p:add-attribute>
  <p:unwrap match="/*/d:validation-report"/>
</p:declare-step>
