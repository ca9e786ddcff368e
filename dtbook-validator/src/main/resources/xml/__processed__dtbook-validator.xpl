<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:dtbook-validator.script" version="1.0">
  <p:documentation>Validates DTBook documents against the DTBook 2005-3 RELAX NG schema, with MathML; reports
    each error with its file, line and column.</p:documentation>
  <p:input port="source" primary="true" sequence="true" px:media-type="application/x-dtbook+xml">
    <p:documentation>The DTBook documents.</p:documentation>
  </p:input>
  <p:option name="mathml-version" select="'3.0'" px:type="px:dtbook-validator.script-mathml-version">
    <p:documentation>The MathML version that MathML in the DTBook is validated against.</p:documentation>
  </p:option>
  <p:output port="report" primary="true" px:media-type="application/vnd.pipeline.report+xml">
    <p:documentation>The validation report: d:validation-report, valid="true" or "false", a d:error for each problem.</p:documentation>
  </p:output>

  <p:import href="dtbook-validator.xpl"/>

  <px:dtbook-validator>
    <p:with-option name="mathml-version" select="$mathml-version">
      <p:empty/>
    </p:with-option>
  </px:dtbook-validator>
</p:declare-step>
