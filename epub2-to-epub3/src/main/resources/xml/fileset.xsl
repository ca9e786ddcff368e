<?xml version="1.0" encoding="UTF-8"?>
<!-- The file set of the EPUB 3 (xml:base $output-dir) from that of the EPUB 2 and its package document (second):
     the spine files first, then the others; the NCX replaced by nav.xhtml; the cover image marked. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
                xmlns:opf="http://www.idpf.org/2007/opf" version="2.0" exclude-result-prefixes="#all">
  <xsl:param name="output-dir"/>
  <xsl:template match="/d:fileset">
    <xsl:variable name="opf" select="collection()[2]/*"/>
    <xsl:variable name="items" select="$opf/opf:manifest/opf:item"/>
    <xsl:variable name="spine" select="$opf/opf:spine/opf:itemref/@idref"/>
    <xsl:variable name="files" select="d:file"/>
    <xsl:variable name="ncx" select="d:file[@media-type = 'application/x-dtbncx+xml'][1]"/>
    <d:fileset>
      <xsl:attribute name="xml:base" select="$output-dir"/>
      <d:file href="{d:file[@media-type = 'application/oebps-package+xml']/@href}" media-type="application/oebps-package+xml"/>
      <d:file href="{replace((d:file[@media-type = 'application/oebps-package+xml'], $ncx)[last()]/@href, '[^/]+$', 'nav.xhtml')}"
              media-type="application/xhtml+xml" properties="nav"/>
      <xsl:variable name="ordered" select="(for $i in $spine return $files[resolve-uri(@href, base-uri(.)) = $items[@id = $i]/resolve-uri(@href, base-uri(.))]),
                                           $files[not(resolve-uri(@href, base-uri(.)) = $items[@id = $spine]/resolve-uri(@href, base-uri(.)))]"/>
      <xsl:for-each select="$ordered[not(@media-type = ('application/oebps-package+xml', 'application/x-dtbncx+xml'))]">
        <d:file href="{@href}" original-href="{resolve-uri(@href, base-uri(.))}">
          <xsl:copy-of select="@media-type"/>
          <xsl:if test="resolve-uri(@href, base-uri(.)) = $items[@id = $opf/opf:metadata/opf:meta[@name = 'cover']/@content]/resolve-uri(@href, base-uri(.))">
            <xsl:attribute name="properties" select="'cover-image'"/>
          </xsl:if>
        </d:file>
      </xsl:for-each>
    </d:fileset>
  </xsl:template>
</xsl:stylesheet>
