<?xml version="1.0" encoding="UTF-8"?>
<!-- The package metadata of the first (X)HTML document: its title, language and dc:* or author meta elements. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns="http://www.idpf.org/2007/opf"
                xmlns:dc="http://purl.org/dc/elements/1.1/" version="2.0" exclude-result-prefixes="#all">
  <xsl:template match="/*">
    <metadata>
      <xsl:for-each select="*:head/*:meta[@content != ''][replace(@name, '^(dc|DC|dcterms)[.:]', '') = ('identifier', 'creator',
                            'contributor', 'publisher', 'subject', 'description', 'date', 'rights', 'source') or @name = 'author']">
        <xsl:element name="dc:{if (@name = 'author') then 'creator' else replace(@name, '^.*[.:]', '')}">
          <xsl:value-of select="@content"/>
        </xsl:element>
      </xsl:for-each>
      <xsl:for-each select="*:head/*:title[normalize-space()]">
        <dc:title><xsl:value-of select="normalize-space()"/></dc:title>
      </xsl:for-each>
      <xsl:for-each select="(@xml:lang, @lang)[1]">
        <dc:language><xsl:value-of select="."/></dc:language>
      </xsl:for-each>
    </metadata>
  </xsl:template>
</xsl:stylesheet>
