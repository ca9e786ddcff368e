<?xml version="1.0" encoding="UTF-8"?>
<!-- The file set of a DAISY 3 book from its package file: the items of the manifest, the NCX first and the SMIL
     files in spine order; @load marks the XML files to load. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
                xmlns:opf="http://openebook.org/namespaces/oeb-package/1.0/" version="2.0" exclude-result-prefixes="#all">
  <xsl:template match="/">
    <xsl:variable name="items" select="//opf:manifest/opf:item"/>
    <d:fileset>
      <xsl:attribute name="xml:base" select="replace(base-uri(/*), '/[^/]*$', '/')"/>
      <xsl:for-each select="$items[@media-type = 'application/x-dtbncx+xml'],
                            (for $r in //opf:spine/opf:itemref return $items[@id = $r/@idref]),
                            $items[not(@media-type = ('application/x-dtbncx+xml', 'application/smil'))]">
        <d:file href="{@href}" media-type="{@media-type}">
          <xsl:if test="matches(@media-type, 'xml|smil') and resolve-uri(@href, base-uri(.)) != base-uri(/*)">
            <xsl:attribute name="load" select="true()"/>
          </xsl:if>
        </d:file>
      </xsl:for-each>
    </d:fileset>
  </xsl:template>
</xsl:stylesheet>
