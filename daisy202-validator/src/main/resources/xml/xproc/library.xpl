<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:pxi="http://www.fensavia.org/ns/pipeline/xproc/internal" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
           version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/validation-utils/library.xpl"/>

  <p:declare-step type="px:daisy202-validate" name="main">
    <p:documentation>Validates the DAISY 2.02 book of the NCC at the URI ncc: the NCC, the SMIL files and the master
      SMIL against their schemas, the content files (well-formed XHTML), that the files it refers to exist and that
      its SMIL clock values are sound. The report is a d:validation-report.</p:documentation>
    <p:output port="report"/>
    <p:option name="ncc" required="true"/>
    <pxi:daisy202-files name="ncc" template="ncc">
      <p:input port="source"><p:inline><d:files/></p:inline></p:input>
      <p:with-option name="ncc" select="$ncc"><p:empty/></p:with-option>
    </pxi:daisy202-files>
    <pxi:daisy202-files name="smil" template="smil">
      <p:with-option name="ncc" select="$ncc"><p:empty/></p:with-option>
    </pxi:daisy202-files>
    <pxi:daisy202-files name="content" template="content">
      <p:with-option name="ncc" select="$ncc"><p:empty/></p:with-option>
    </pxi:daisy202-files>
    <p:sink/>
    <p:xslt template-name="report">
      <p:input port="source">
        <p:pipe step="ncc" port="all"/>
        <p:pipe step="smil" port="all"/>
        <p:pipe step="content" port="all"/>
      </p:input>
      <p:input port="stylesheet"><p:document href="daisy202-validate.xsl"/></p:input>
      <p:with-param name="ncc" select="$ncc"><p:empty/></p:with-param>
    </p:xslt>
  </p:declare-step>

  <p:declare-step type="pxi:daisy202-files" name="main">
    <p:documentation>Lists the files of the next round (template) from the documents of the last, then loads and
      checks each against its schema; result: the loaded documents and d:errors; all: those of every round.</p:documentation>
    <p:input port="source" sequence="true"/>
    <p:output port="result" primary="true" sequence="true"/>
    <p:output port="all" sequence="true">
      <p:pipe step="list" port="result"/>
      <p:pipe step="load" port="result"/>
    </p:output>
    <p:option name="template" required="true"/>
    <p:option name="ncc" required="true"/>
    <p:xslt name="list">
      <p:with-option name="template-name" select="$template"><p:empty/></p:with-option>
      <p:input port="stylesheet"><p:document href="daisy202-validate.xsl"/></p:input>
      <p:with-param name="ncc" select="$ncc"><p:empty/></p:with-param>
    </p:xslt>
    <p:for-each name="load">
      <p:iteration-source select="//d:file"/>
      <p:output port="result" sequence="true"/>
      <p:variable name="href" select="/*/@href"/>
      <p:variable name="schema" select="/*/@schema"/>
      <p:try>
        <p:group>
          <p:output port="result" sequence="true"/>
          <px:load name="doc"><p:with-option name="href" select="$href"><p:empty/></p:with-option></px:load>
          <p:choose>
            <p:when test="$schema = ''">
              <p:output port="result" sequence="true"/>
              <p:identity/>
            </p:when>
            <p:otherwise>
              <p:output port="result" sequence="true">
                <p:pipe step="doc" port="result"/>
                <p:pipe step="check" port="report"/>
              </p:output>
              <p:load name="schema">
                <p:with-option name="href" select="concat('http://www.fensavia.org/pipeline/modules/daisy202-utils/d202', $schema, '.rng')"/>
              </p:load>
              <px:validate-with-relax-ng-report name="check">
                <p:input port="source"><p:pipe step="doc" port="result"/></p:input>
                <p:input port="schema"><p:pipe step="schema" port="result"/></p:input>
              </px:validate-with-relax-ng-report>
              <p:sink/>
            </p:otherwise>
          </p:choose>
        </p:group>
        <p:catch name="unreadable">
          <p:output port="result" sequence="true"/>
          <p:xslt>
            <p:input port="source"><p:pipe step="unreadable" port="error"/></p:input>
            <p:input port="stylesheet"><p:document href="daisy202-validate.xsl"/></p:input>
            <p:with-param name="href" select="$href"><p:empty/></p:with-param>
          </p:xslt>
        </p:catch>
      </p:try>
    </p:for-each>
  </p:declare-step>

</p:library>
