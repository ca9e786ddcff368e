<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:c="http://www.w3.org/ns/xproc-step" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
           xmlns:pxp="http://exproc.org/proposed/steps" xmlns:cx="http://xmlcalabash.com/ns/extensions" version="1.0">

  <p:import href="http://xmlcalabash.com/extension/steps/library-1.0.xpl"/>

  <p:declare-step type="px:unzip-fileset" name="main">
    <p:documentation>Unzips the archive href into the directory unzip-dir (a URI ending with '/'); the result
      is the file set of the files written (xml:base unzip-dir), in the order of the archive.</p:documentation>
    <p:output port="result"/>
    <p:option name="href" required="true"/>
    <p:option name="unzip-dir" required="true"/>
    <pxp:unzip name="list">
      <p:with-option name="href" select="$href"/>
    </pxp:unzip>
    <p:for-each>
      <p:iteration-source select="/c:zipfile/c:file"/>
      <p:output port="result">
        <p:pipe step="store" port="result"/>
      </p:output>
      <p:variable name="name" select="/*/@name"/>
      <pxp:unzip content-type="application/octet-stream">
        <p:with-option name="href" select="$href"/>
        <p:with-option name="file" select="$name"/>
      </pxp:unzip>
      <p:store name="store" cx:decode="true">
        <p:with-option name="href" select="resolve-uri(iri-to-uri($name), $unzip-dir)"/>
      </p:store>
    </p:for-each>
    <p:wrap-sequence wrapper="d:fileset"/>
    <p:xslt>
      <p:input port="stylesheet">
        <p:inline>
          <xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" version="2.0">
            <xsl:param name="dir"/>
            <xsl:template match="/*">
              <d:fileset>
                <xsl:attribute name="xml:base" select="$dir"/>
                <xsl:for-each select="c:result">
                  <d:file href="{substring-after(., $dir)}"/>
                </xsl:for-each>
              </d:fileset>
            </xsl:template>
          </xsl:stylesheet>
        </p:inline>
      </p:input>
      <p:with-param name="dir" select="$unzip-dir"/>
    </p:xslt>
  </p:declare-step>

</p:library>
