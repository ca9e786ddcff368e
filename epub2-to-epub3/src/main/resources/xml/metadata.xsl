<?xml version="1.0" encoding="UTF-8"?>
<!-- The metadata of an OPF 2 package document for OPF 3: its Dublin Core elements without the opf: attributes, the
     unique identifier first, one date. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns="http://www.idpf.org/2007/opf"
                xmlns:opf="http://www.idpf.org/2007/opf" xmlns:dc="http://purl.org/dc/elements/1.1/" version="2.0"
                exclude-result-prefixes="#all">
  <xsl:template match="/opf:package">
    <xsl:variable name="dc" select="opf:metadata/(dc:*|opf:dc-metadata/dc:*)"/>
    <metadata>
      <xsl:for-each select="$dc[self::dc:identifier][@id = current()/@unique-identifier], $dc[not(self::dc:identifier and @id = current()/@unique-identifier)]
                            [not(self::dc:date and preceding-sibling::dc:date)]">
        <xsl:element name="dc:{local-name()}">
          <xsl:copy-of select="@id|@xml:lang"/>
          <xsl:value-of select="."/>
        </xsl:element>
      </xsl:for-each>
    </metadata>
  </xsl:template>
</xsl:stylesheet>
