<?xml version="1.0" encoding="UTF-8"?>
<!-- The content documents of the spine of a package document: d:file elements with @href (absolute) and
     @original-href (absolute) from the file set on the second input. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
                xmlns:opf="http://www.idpf.org/2007/opf" version="2.0" exclude-result-prefixes="#all">
  <xsl:template match="/">
    <d:fileset>
      <xsl:for-each select="opf:package/opf:spine/opf:itemref">
        <xsl:variable name="item" select="../../opf:manifest/opf:item[@id = current()/@idref][@media-type = 'application/xhtml+xml']"/>
        <xsl:for-each select="$item/resolve-uri(@href, base-uri(.))">
          <xsl:variable name="file" select="collection()[2]//d:file[resolve-uri(@href, base-uri(.)) = current()]"/>
          <d:file href="{.}" original-href="{($file/@original-href/resolve-uri(., base-uri(..)), .)[1]}"/>
        </xsl:for-each>
      </xsl:for-each>
    </d:fileset>
  </xsl:template>
</xsl:stylesheet>
