<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:pxi="http://www.fensavia.org/ns/pipeline/xproc/internal" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
           version="1.0">
  <p:documentation>
    File sets: a d:fileset lists files (d:file/@href, relative to the xml:base of the d:fileset) with their
    @media-type; a file held in memory is a document whose base URI is the file's URI, a file still elsewhere
    has its @original-href. A d:file/@doctype is the document type declaration to write in the stored file.
  </p:documentation>

  <p:import href="http://www.fensavia.org/pipeline/modules/file-utils/library.xpl"/>

  <p:declare-step type="px:fileset-store" name="main">
    <p:documentation>Stores the documents of the file set that are in memory and copies the others from their
      original-href; the result is the file set.</p:documentation>
    <p:input port="fileset.in" primary="true"/>
    <p:input port="in-memory.in" sequence="true"/>
    <p:output port="result">
      <p:pipe step="main" port="fileset.in"/>
    </p:output>
    <p:for-each>
      <p:iteration-source select="/d:fileset/d:file"/>
      <p:variable name="target" select="resolve-uri(/*/@href, base-uri(/*))"/>
      <p:variable name="original" select="if (/*/@original-href) then resolve-uri(/*/@original-href, base-uri(/*)) else ''"/>
      <p:variable name="doctype" select="string(/*/@doctype)"/>
      <p:split-sequence name="doc">
        <p:input port="source">
          <p:pipe step="main" port="in-memory.in"/>
        </p:input>
        <p:with-option name="test" select="concat('base-uri(/*) = &quot;', $target, '&quot;')"/>
      </p:split-sequence>
      <p:count limit="1"/>
      <p:choose>
        <p:when test="/c:result = '1'" xmlns:c="http://www.w3.org/ns/xproc-step">
          <p:split-sequence test="position() = 1">
            <p:input port="source">
              <p:pipe step="doc" port="matched"/>
            </p:input>
          </p:split-sequence>
          <p:store name="store" encoding="UTF-8" omit-xml-declaration="false">
            <p:with-option name="href" select="$target"/>
          </p:store>
          <p:choose>
            <p:when test="$doctype != ''">
              <px:set-doctype>
                <p:with-option name="href" select="string(/*)">
                  <p:pipe step="store" port="result"/>
                </p:with-option>
                <p:with-option name="doctype" select="$doctype"/>
              </px:set-doctype>
              <p:sink/>
            </p:when>
            <p:otherwise>
              <p:identity><p:input port="source"><p:empty/></p:input></p:identity>
              <p:sink/>
            </p:otherwise>
          </p:choose>
        </p:when>
        <p:when test="$original != '' and $original != $target">
          <pxi:copy-resource>
            <p:with-option name="href" select="$original"/>
            <p:with-option name="target" select="$target"/>
          </pxi:copy-resource>
          <p:sink/>
        </p:when>
        <p:otherwise>
          <p:sink/>
        </p:otherwise>
      </p:choose>
    </p:for-each>
  </p:declare-step>

  <p:declare-step type="px:fileset-load-doc" name="main">
    <p:documentation>The document of the file set at href: the one in memory with that base URI, else the one loaded
      from original-href (by default href).</p:documentation>
    <p:input port="in-memory" sequence="true"/>
    <p:output port="result"/>
    <p:option name="href" required="true"/>
    <p:option name="original-href" select="''"/>
    <p:split-sequence name="memory">
      <p:with-option name="test" select="concat('base-uri(/*) = &quot;', $href, '&quot;')"><p:empty/></p:with-option>
    </p:split-sequence>
    <p:count limit="1"/>
    <p:choose>
      <p:when test=". = '1'">
        <p:split-sequence test="position() = 1">
          <p:input port="source">
            <p:pipe step="memory" port="matched"/>
          </p:input>
        </p:split-sequence>
      </p:when>
      <p:otherwise>
        <px:load>
          <p:with-option name="href" select="if ($original-href != '') then $original-href else $href"/>
        </px:load>
        <p:xslt>
          <p:input port="stylesheet">
            <p:inline><xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" version="2.0"><xsl:template match="/"><xsl:copy-of select="."/></xsl:template></xsl:stylesheet></p:inline>
          </p:input>
          <p:input port="parameters"><p:empty/></p:input>
          <p:with-option name="output-base-uri" select="$href"/>
        </p:xslt>
      </p:otherwise>
    </p:choose>
  </p:declare-step>

</p:library>
