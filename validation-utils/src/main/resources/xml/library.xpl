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
        <p:validate-with-relax-ng assert-valid="true" dtd-id-idref-warnings="true">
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
                <!-- the copy was validated without the prolog and the line breaks inside tags: for each of its lines, the
                     line breaks of the file that it lacks (marked &#xE000;) -->
                <xsl:variable name="text">
                  <xsl:analyze-string select="if (unparsed-text-available($file)) then replace(unparsed-text($file), '\r\n?', '&#10;') else ''"
                                      flags="s" regex="(^(\s|&lt;\?.*?\?&gt;|&lt;!--.*?--&gt;|&lt;!DOCTYPE[^\[&gt;]*(\[.*?\]\s*)?&gt;)*&lt;[^&gt;]*&gt;)|&lt;!--.*?--&gt;|&lt;!\[CDATA\[.*?\]\]&gt;|&lt;[^&gt;]*&gt;">
                    <xsl:matching-substring>
                      <xsl:value-of select="if (regex-group(1) = '' and starts-with(., '&lt;!')) then . else translate(., '&#10;', '&#xE000;')"/>
                    </xsl:matching-substring>
                    <xsl:non-matching-substring><xsl:value-of select="."/></xsl:non-matching-substring>
                  </xsl:analyze-string>
                </xsl:variable>
                <xsl:variable name="lacks" select="for $l in tokenize($text, '&#10;') return string-length($l) - string-length(translate($l, '&#xE000;', ''))"/>
                <xsl:template match="/">
                  <d:validation-report valid="false">
                    <xsl:for-each select="//c:error">
                      <d:error file="{$file}">
                        <xsl:copy-of select="@line, @column"/>
                        <xsl:for-each select="@line[. castable as xs:integer]" xmlns:xs="http://www.w3.org/2001/XMLSchema">
                          <xsl:attribute name="line" select="xs:integer(.) + sum(subsequence($lacks, 1, xs:integer(.)))"/>
                        </xsl:for-each>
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
