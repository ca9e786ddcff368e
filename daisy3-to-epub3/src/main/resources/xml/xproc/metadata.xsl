<?xml version="1.0" encoding="UTF-8"?>
<!-- The package metadata of a DAISY 3 book from the Dublin Core of its package file (the first document). -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns="http://www.idpf.org/2007/opf"
                xmlns:dc="http://purl.org/dc/elements/1.1/" version="2.0" exclude-result-prefixes="#all">
  <xsl:template match="/">
    <metadata>
      <xsl:for-each select="//dc:*[lower-case(local-name()) = ('identifier', 'title', 'language', 'creator', 'publisher',
                            'subject', 'description', 'rights', 'source')], (//dc:*[lower-case(local-name()) = 'date'])[1]">
        <xsl:element name="dc:{lower-case(local-name())}"><xsl:value-of select="."/></xsl:element>
      </xsl:for-each>
    </metadata>
  </xsl:template>
</xsl:stylesheet>
