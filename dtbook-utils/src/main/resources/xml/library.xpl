<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:pxi="http://www.fensavia.org/ns/pipeline/xproc/internal" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
           xmlns:rng="http://relaxng.org/ns/structure/1.0" version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/validation-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/common-utils/library.xpl"/>

  <p:declare-step type="px:dtbook-validate" name="main">
    <p:documentation>Validates a DTBook against the DTBook 2005-3 schema, with MathML of mathml-version (3.0 or 2.0).
      result: the DTBook; report: a d:validation-report.</p:documentation>
    <p:input port="source" primary="true"/>
    <p:output port="result" primary="true">
      <p:pipe step="main" port="source"/>
    </p:output>
    <p:output port="report">
      <p:pipe step="report" port="result"/>
    </p:output>
    <p:option name="mathml-version" select="'3.0'"/>
    <p:add-attribute match="rng:include" attribute-name="href" name="schema">
      <p:input port="source">
        <p:document href="dtbook-2005-3.rng"/>
      </p:input>
      <p:with-option name="attribute-value"
                     select="concat('http://www.fensavia.org/pipeline/modules/mathml-utils/mathml',
                                    if ($mathml-version = '2.0') then '2' else '3', '.rng')"/>
    </p:add-attribute>
    <px:validate-with-relax-ng-report name="validate">
      <p:input port="source">
        <p:pipe step="main" port="source"/>
      </p:input>
      <p:input port="schema">
        <p:pipe step="schema" port="result"/>
      </p:input>
    </px:validate-with-relax-ng-report>
    <p:sink/>
    <!-- the idref of a noteref or annoref is a URI (#id): the grammar can't make it an IDREF -->
    <p:xslt name="idrefs">
      <p:input port="source">
        <p:pipe step="main" port="source"/>
      </p:input>
      <p:input port="stylesheet">
        <p:inline>
          <xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:dtb="http://www.daisy.org/z3986/2005/dtbook/"
                          version="2.0">
            <xsl:key name="id" match="*[@id]" use="@id"/>
            <xsl:template match="/">
              <xsl:variable name="errors" select="//(dtb:noteref|dtb:annoref)[@idref and not(contains(replace(@idref, '^#', ''), '#'))
                                                                            and not(key('id', replace(@idref, '^#', '')))]"/>
              <d:validation-report valid="{empty($errors)}">
                <xsl:for-each select="$errors">
                  <d:error file="{base-uri(/*)}">idref "<xsl:value-of select="@idref"/>" of <xsl:value-of select="local-name()"/> points at no id</d:error>
                </xsl:for-each>
              </d:validation-report>
            </xsl:template>
          </xsl:stylesheet>
        </p:inline>
      </p:input>
      <p:input port="parameters">
        <p:empty/>
      </p:input>
    </p:xslt>
    <px:merge-validation-reports name="report">
      <p:input port="source">
        <p:pipe step="validate" port="report"/>
        <p:pipe step="idrefs" port="result"/>
      </p:input>
    </px:merge-validation-reports>
  </p:declare-step>

  <p:declare-step type="px:dtbook-validation" name="main">
    <p:documentation>Validates a DTBook as the validation option of a script says: off (no validation), report (log
      each problem as a warning) or abort (stop with an error when it is not valid). result: the DTBook.</p:documentation>
    <p:input port="source" primary="true"/>
    <p:output port="result" primary="true">
      <p:pipe step="main" port="source"/>
    </p:output>
    <p:option name="validation" select="'off'"/>
    <p:option name="mathml-version" select="'3.0'"/>
    <p:choose>
      <p:when test="$validation = 'off'">
        <p:sink/>
      </p:when>
      <p:otherwise>
        <px:dtbook-validate name="validate">
          <p:with-option name="mathml-version" select="$mathml-version"/>
        </px:dtbook-validate>
        <p:sink/>
        <p:string-replace match="d:error/text()" name="report"
                          replace="concat(../@file, ../@line/concat(' line ', ., ', column ', ../@column), ': ', .)">
          <p:input port="source">
            <p:pipe step="validate" port="report"/>
          </p:input>
        </p:string-replace>
        <p:choose>
          <p:when test="/*/@valid = 'true'">
            <p:sink/>
          </p:when>
          <p:when test="$validation = 'abort'">
            <pxi:error code="PEDTB01" message="The DTBook is not valid: $1 ($2 problems)">
              <p:with-option name="param1" select="string((//d:error)[1])"/>
              <p:with-option name="param2" select="count(//d:error)"/>
            </pxi:error>
          </p:when>
          <p:otherwise>
            <px:log-error severity="WARN">
              <p:input port="source"><p:empty/></p:input>
              <p:input port="error">
                <p:pipe step="report" port="result"/>
              </p:input>
            </px:log-error>
            <p:sink/>
          </p:otherwise>
        </p:choose>
      </p:otherwise>
    </p:choose>
  </p:declare-step>

</p:library>
