<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:pxi="http://www.fensavia.org/ns/pipeline/xproc/internal" xmlns:pxp="http://exproc.org/proposed/steps"
           xmlns:d="http://www.fensavia.org/ns/pipeline/data" xmlns:c="http://www.w3.org/ns/xproc-step" version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/file-utils/library.xpl"/>
  <p:import href="http://xmlcalabash.com/extension/steps/library-1.0.xpl"/>

  <p:declare-step type="px:odf-store" name="odf-store">
    <p:documentation>Stores an ODF package: the files of the file set (whose xml:base is the package, as a folder)
      in the zip href, mimetype first and stored, with META-INF/manifest.xml made from their media types; files
      of the file set outside the package (../) are copied beside it. result: the zip manifest.</p:documentation>
    <p:input port="fileset.in" primary="true"/>
    <p:input port="in-memory.in" sequence="true"/>
    <p:output port="result">
      <p:pipe step="zip" port="result"/>
    </p:output>
    <p:option name="href" required="true"/>
    <p:option name="media-type" select="'application/vnd.oasis.opendocument.text'"/>
    <p:xslt name="parts">
      <p:input port="stylesheet">
        <p:inline>
          <xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" version="2.0" exclude-result-prefixes="#all"
                          xmlns:manifest="urn:oasis:names:tc:opendocument:xmlns:manifest:1.0">
            <xsl:param name="media-type"/>
            <xsl:template match="/">
              <xsl:variable name="base" select="base-uri(/*)"/>
              <xsl:variable name="files" select="/*/d:file[not(starts-with(@href, '../'))]"/>
              <c:zip-manifest>
                <c:entry name="mimetype" href="{$base}mimetype" compression-method="stored"/>
                <c:entry name="META-INF/manifest.xml" href="{$base}META-INF/manifest.xml"/>
                <xsl:for-each select="$files[not(ends-with(@href, '/'))]">
                  <c:entry name="{@href}" href="{resolve-uri((@original-href, @href)[1], $base)}"/>
                </xsl:for-each>
              </c:zip-manifest>
              <xsl:result-document href="{$base}mimetype">
                <c:result content-type="text/plain"><xsl:value-of select="$media-type"/></c:result>
              </xsl:result-document>
              <xsl:result-document href="{$base}META-INF/manifest.xml">
                <manifest:manifest manifest:version="1.2">
                  <manifest:file-entry manifest:full-path="/" manifest:version="1.2" manifest:media-type="{$media-type}"/>
                  <xsl:for-each select="$files">
                    <manifest:file-entry manifest:full-path="{@href}" manifest:media-type="{@media-type}"/>
                  </xsl:for-each>
                </manifest:manifest>
              </xsl:result-document>
            </xsl:template>
          </xsl:stylesheet>
        </p:inline>
      </p:input>
      <p:with-param name="media-type" select="$media-type"/>
    </p:xslt>
    <pxp:zip command="create" name="zip">
      <p:input port="source">
        <p:pipe step="odf-store" port="in-memory.in"/>
        <p:pipe step="parts" port="secondary"/>
      </p:input>
      <p:input port="manifest">
        <p:pipe step="parts" port="result"/>
      </p:input>
      <p:with-option name="href" select="$href"/>
    </pxp:zip>
    <p:for-each>
      <p:iteration-source select="/*/d:file[starts-with(@href, '../') and @original-href]">
        <p:pipe step="odf-store" port="fileset.in"/>
      </p:iteration-source>
      <pxi:copy-resource>
        <p:with-option name="href" select="resolve-uri(/*/@original-href, base-uri(/*))"/>
        <p:with-option name="target" select="resolve-uri(/*/@href, base-uri(/*))"/>
      </pxi:copy-resource>
    </p:for-each>
    <p:sink/>
  </p:declare-step>

</p:library>
