<?xml version="1.0" encoding="UTF-8"?>
<!-- The file set of an unzipped EPUB (first document) with the media types of its package document (second). -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
                xmlns:opf="http://www.idpf.org/2007/opf" version="2.0" exclude-result-prefixes="#all">
  <xsl:template match="/d:fileset">
    <xsl:variable name="opf" select="collection()[2]/*"/>
    <xsl:variable name="items" select="$opf/opf:manifest/opf:item"/>
    <d:fileset>
      <xsl:copy-of select="@xml:base"/>
      <xsl:for-each select="d:file[not(@href = ('mimetype', 'META-INF/container.xml'))]">
        <xsl:variable name="uri" select="resolve-uri(@href, base-uri(.))"/>
        <d:file href="{@href}">
          <xsl:copy-of select="$items[resolve-uri(@href, base-uri($opf)) = $uri][1]/@media-type"/>
          <xsl:if test="$uri = base-uri($opf)">
            <xsl:attribute name="media-type" select="'application/oebps-package+xml'"/>
          </xsl:if>
        </d:file>
      </xsl:for-each>
    </d:fileset>
  </xsl:template>
</xsl:stylesheet>
