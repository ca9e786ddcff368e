<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:d="http://www.fensavia.org/ns/pipeline/data" version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/file-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/tts-common/library.xpl"/>

  <p:declare-step type="px:epub3-ensure-pagenum-text" name="main">
    <p:documentation>The content documents of a publication file set (source) in which each page break marker
      (epub:type pagebreak or role doc-pagebreak) without text gets its page number (title or aria-label) as
      text; the result is the sequence of these documents, to be stored with the file set.</p:documentation>
    <p:input port="source"/>
    <p:output port="result" sequence="true"/>
    <p:for-each>
      <p:iteration-source select="/*/d:file[@media-type = 'application/xhtml+xml']"/>
      <px:load>
        <p:with-option name="href" select="resolve-uri((/*/@original-href, /*/@href)[1], base-uri(/*))"/>
      </px:load>
      <p:xslt>
        <p:input port="stylesheet">
          <p:inline>
            <xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:epub="http://www.idpf.org/2007/ops" version="2.0">
              <xsl:template match="@*|node()">
                <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
              </xsl:template>
              <xsl:template match="*[(tokenize(@epub:type, '\s+') = 'pagebreak' or @role = 'doc-pagebreak') and not(normalize-space())]">
                <xsl:copy>
                  <xsl:apply-templates select="@*|node()"/>
                  <xsl:value-of select="(@title, @aria-label)[1]"/>
                </xsl:copy>
              </xsl:template>
            </xsl:stylesheet>
          </p:inline>
        </p:input>
        <p:input port="parameters"><p:empty/></p:input>
      </p:xslt>
    </p:for-each>
  </p:declare-step>

</p:library>
