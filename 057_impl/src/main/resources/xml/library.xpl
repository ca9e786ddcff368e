<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:c="http://www.w3.org/ns/xproc-step" xmlns:d="http://www.fensavia.org/ns/pipeline/data" version="1.0">

  <p:declare-step type="px:validate-with-relax-ng-report" name="main">
    <p:documentation>Validates source against the RELAX NG schema. result: the source; report: a
      d:validation-report (valid="true|false") with a d:error (file, line, column) for each problem.</p:documentation>
    <p:input port="source" primary="true"/>
    <p:input port="schema"/>
    <p:output port="result" primary="true">
      <p:pipe step="main" port="source"/>
    </p:output>
    <p:output port="report">
      <p:pipe step="try" port="result"/>
    </p:output>
    <p:variable name="file" select="base-uri(/*)"/>
    <p:try name="try">
      <p:group>
        <p:output port="result"/>
        <p:validate-with-relax-ng assert-valid="true">
          <p:input port="schema">
            <p:pipe step="main" port="schema"/>
          </p:input>
        </p:validate-with-relax-ng>
        <p:identity>
          <p:input port="source">
            <p:inline><d:validation-report valid="true"/></p:inline>
          </p:input>
        </p:identity>
      </p:group>
      <p:catch name="catch">
        <p:output port="result"/>
        <p:xslt>
          <p:input port="source">
            <p:pipe step="catch" port="error"/>
          </p:input>
          <p:input port="stylesheet">
            <p:inline>
              <xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" version="2.0">
                <xsl:param name="file"/>
                <xsl:template match="/">
                  <d:validation-report valid="false">
                    <xsl:for-each select="//c:error">
                      <d:error file="{$file}">
                        <xsl:copy-of select="@line, @column"/>
                        <xsl:value-of select="replace(normalize-space(.), '^org.xml.sax.SAXParseException;.*? columnNumber: [0-9]+; ', '')"/>
                      </d:error>
                    </xsl:for-each>
                  </d:validation-report>
                </xsl:template>
              </xsl:stylesheet>
            </p:inline>
          </p:input>
          <p:with-param name="file" select="$file"/>
        </p:xslt>
      </p:catch>
    </p:try>
  </p:declare-step>

  <p:declare-step type="px:merge-validation-reports">
    <p:documentation>One d:validation-report with the errors of all; valid when all are.</p:documentation>
    <p:input port="source" sequence="true"/>
    <p:output port="result"/>
    <p:wrap-sequence wrapper="d:validation-report"/>
    <p:add-attribute match="/*" attribute-name="valid">
      <p:with-option name="attribute-value" select="string(not(/*/*/@valid = 'false'))"/>
    </p:add-attribute>
    <p:unwrap match="/*/d:validation-report"/>
  </p:declare-step>

</p:library>
