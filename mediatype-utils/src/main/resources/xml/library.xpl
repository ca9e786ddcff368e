<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc" version="1.0">

  <p:declare-step type="px:mediatype-detect">
    <p:documentation>Gives each d:file of the file set that has no media-type the media type that its file
      name extension tells (pf:get-media-type in library.xsl).</p:documentation>
    <p:input port="source"/>
    <p:output port="result"/>
    <p:xslt>
      <p:input port="stylesheet">
        <p:inline>
          <xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
                          xmlns:pf="http://www.fensavia.org/ns/pipeline/functions" version="2.0">
            <xsl:include href="library.xsl"/>
            <xsl:template match="@*|node()">
              <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
            </xsl:template>
            <xsl:template match="d:file[not(@media-type)]">
              <xsl:copy>
                <xsl:copy-of select="@*"/>
                <xsl:attribute name="media-type" select="pf:get-media-type(@href)"/>
                <xsl:apply-templates/>
              </xsl:copy>
            </xsl:template>
          </xsl:stylesheet>
        </p:inline>
      </p:input>
      <p:input port="parameters"><p:empty/></p:input>
    </p:xslt>
  </p:declare-step>

</p:library>
