<?xml version="1.0" encoding="UTF-8"?>
<!-- The content documents of an EPUB 3 package document in spine order (the navigation document left out), then
     their media overlays, as a d:fileset of absolute URIs; and, as a secondary result, its metadata (dc:*) as the
     head of an XHTML document, whose body holds the page-list of the navigation document (links made absolute). -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
                xmlns:opf="http://www.idpf.org/2007/opf" xmlns:dc="http://purl.org/dc/elements/1.1/"
                xmlns:h="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops"
                version="2.0" exclude-result-prefixes="#all">
  <xsl:template match="/">
    <xsl:variable name="items" select="//opf:manifest/opf:item"/>
    <xsl:variable name="spine" select="for $r in //opf:spine/opf:itemref return
                                       $items[@id = $r/@idref][@media-type = 'application/xhtml+xml'][not(tokenize(@properties, '\s+') = 'nav')]"/>
    <d:fileset>
      <xsl:for-each select="$spine, (for $i in $spine return $items[@id = $i/@media-overlay])">
        <d:file href="{resolve-uri(@href, base-uri(.))}"/>
      </xsl:for-each>
    </d:fileset>
    <xsl:result-document href="{base-uri(/*)}.xhtml">
      <html xmlns="http://www.w3.org/1999/xhtml" xml:lang="{(//dc:language, /*/@xml:lang)[1]}">
        <head>
          <title><xsl:value-of select="(//dc:title)[1]"/></title>
          <xsl:for-each select="//opf:metadata/dc:*[not(@refines)]">
            <meta name="dc:{local-name()}" content="{normalize-space()}"/>
          </xsl:for-each>
        </head>
        <body>
          <nav epub:type="page-list">
            <xsl:for-each select="$items[tokenize(@properties, '\s+') = 'nav']/doc(resolve-uri(@href, base-uri(.)))
                                  //h:nav[tokenize(@epub:type, '\s+') = 'page-list']//h:a">
              <a href="{resolve-uri(@href, base-uri(.))}"><xsl:value-of select="normalize-space()"/></a>
            </xsl:for-each>
          </nav>
        </body>
      </html>
    </xsl:result-document>
  </xsl:template>
</xsl:stylesheet>
