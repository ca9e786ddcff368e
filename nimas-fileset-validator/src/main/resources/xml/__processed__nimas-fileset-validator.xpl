<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                xmlns:opf="http://openebook.org/namespaces/oeb-package/1.0/" xmlns:pf="http://www.fensavia.org/ns/pipeline/functions"
                type="px:nimas-fileset-validator.script" name="main" version="1.0">
  <p:documentation>Validates a NIMAS fileset: its package file (OPF), the DTBook it names (with MathML, and the
    package's required metadata in its head) and that the files it lists exist.</p:documentation>
  <p:option name="source" required="true" px:type="anyFileURI" px:media-type="application/oebps-package+xml">
    <p:documentation>The package file (OPF) of the fileset.</p:documentation>
  </p:option>
  <p:option name="mathml-version" select="'3.0'" px:type="px:nimas-fileset-validator.script-mathml-version">
    <p:documentation>The MathML version that MathML in the DTBook is validated against.</p:documentation>
  </p:option>
  <p:output port="report" primary="true" px:media-type="application/vnd.pipeline.report+xml">
    <p:documentation>The validation report: d:validation-report, valid="true" or "false", a d:error for each problem.</p:documentation>
  </p:output>

  <p:import href="http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/validation-utils/library.xpl"/>
  <!-- px:load, of file-utils, through fileset-utils -->
  <p:import href="http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl"/>

  <px:load name="opf">
    <p:with-option name="href" select="$source"/>
  </px:load>
  <p:xslt name="opf-report">
    <p:input port="stylesheet">
      <p:document href="opf-check.xsl"/>
    </p:input>
    <p:input port="parameters">
      <p:empty/>
    </p:input>
  </p:xslt>
  <p:for-each name="dtbooks">
    <p:iteration-source select="//opf:item[@media-type = ('application/x-dtbook+xml', 'text/xml') and not(ends-with(@href, '.opf'))
                                           and pf:file-exists(resolve-uri(@href, base-uri(.)))]">
      <p:pipe step="opf" port="result"/>
    </p:iteration-source>
    <p:output port="report" sequence="true">
      <p:pipe step="validate" port="report"/>
      <p:pipe step="metadata" port="result"/>
    </p:output>
    <px:load>
      <p:with-option name="href" select="resolve-uri(/*/@href, base-uri(/*))"/>
    </px:load>
    <px:dtbook-validate name="validate">
      <p:with-option name="mathml-version" select="$mathml-version"/>
    </px:dtbook-validate>
    <p:xslt name="metadata" initial-mode="dtbook">
      <p:input port="stylesheet">
        <p:document href="opf-check.xsl"/>
      </p:input>
      <p:input port="parameters">
        <p:empty/>
      </p:input>
    </p:xslt>
    <p:sink/>
  </p:for-each>
  <px:merge-validation-reports>
    <p:input port="source">
      <p:pipe step="opf-report" port="result"/>
      <p:pipe step="dtbooks" port="report"/>
    </p:input>
  </px:merge-validation-reports>
</p:declare-step>
