<?xml version="1.0" encoding="UTF-8"?>
<!-- The package metadata of a DAISY 2.02 book from the dc:* meta elements of its NCC (the first document). -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns="http://www.idpf.org/2007/opf"
                xmlns:dc="http://purl.org/dc/elements/1.1/" version="2.0" exclude-result-prefixes="#all">
  <xsl:template match="/">
    <metadata>
      <xsl:for-each select="//*:head/*:meta[@content != '']">
        <xsl:variable name="name" select="lower-case(substring-after(@name, 'dc:'))"/>
        <xsl:if test="$name = ('identifier', 'title', 'language', 'creator', 'publisher', 'date', 'subject', 'description', 'rights', 'source')">
          <xsl:element name="dc:{$name}"><xsl:value-of select="@content"/></xsl:element>
        </xsl:if>
      </xsl:for-each>
    </metadata>
  </xsl:template>
</xsl:stylesheet>
