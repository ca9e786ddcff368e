<?xml version="1.0" encoding="UTF-8"?>
<!-- The publication file set (xml:base $output-dir) of a DAISY 3 book from its file set (first document) and the
     file sets of its DTBooks as HTML in EPUB/ (the others): the nav, the HTML documents (@original-href: their
     DTBook), their images and the audio files, under EPUB/. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
                version="2.0" exclude-result-prefixes="#all">
  <xsl:param name="output-dir"/>
  <xsl:template match="/d:fileset">
    <d:fileset>
      <xsl:attribute name="xml:base" select="$output-dir"/>
      <d:file href="EPUB/nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>
      <xsl:for-each-group select="collection()[position() gt 1]/d:fileset/d:file" group-by="@href">
        <d:file href="EPUB/{@href}">
          <xsl:copy-of select="@media-type, @original-href"/>
        </d:file>
      </xsl:for-each-group>
      <xsl:for-each select="d:file[starts-with(@media-type, 'audio/')]">
        <d:file href="EPUB/{@href}" original-href="{resolve-uri(@href, base-uri(.))}" media-type="{@media-type}"/>
      </xsl:for-each>
    </d:fileset>
  </xsl:template>
</xsl:stylesheet>
