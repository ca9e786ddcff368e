<?xml version="1.0" encoding="UTF-8"?>
<!-- Checks a NIMAS package file: its structure, the Dublin Core metadata NIMAS requires, and that the files
     of its manifest exist; in mode dtbook, that a DTBook of the package has the same metadata in its head. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:opf="http://openebook.org/namespaces/oeb-package/1.0/"
                xmlns:dc="http://purl.org/dc/elements/1.1/" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
                xmlns:pf="http://www.fensavia.org/ns/pipeline/functions" xmlns:dtb="http://www.daisy.org/z3986/2005/dtbook/"
                version="2.0" exclude-result-prefixes="#all">
  <xsl:variable name="metadata" select="'Title', 'Creator', 'Publisher', 'Date', 'Format', 'Identifier', 'Language', 'Rights', 'Source'"/>
  <xsl:template match="/">
    <xsl:variable name="opf" select="opf:package"/>
    <xsl:variable name="file" select="base-uri(*)"/>
    <xsl:variable name="errors" as="xs:string*" xmlns:xs="http://www.w3.org/2001/XMLSchema">
      <xsl:if test="not($opf)">The root element is not an OPF package.</xsl:if>
      <xsl:for-each select="'metadata', 'manifest', 'spine'">
        <xsl:if test="$opf and not($opf/*[local-name() = current()])">
          <xsl:sequence select="concat('The package has no ', ., '.')"/>
        </xsl:if>
      </xsl:for-each>
      <xsl:for-each select="$metadata">
        <xsl:if test="$opf and not($opf/opf:metadata/opf:dc-metadata/dc:*[local-name() = current()][normalize-space()])">
          <xsl:sequence select="concat('The metadata has no dc:', ., '.')"/>
        </xsl:if>
      </xsl:for-each>
      <xsl:if test="$opf/opf:metadata/opf:dc-metadata/dc:Format[not(starts-with(normalize-space(), 'NIMAS'))]">
        <xsl:sequence select="'dc:Format is not NIMAS 1.x.'"/>
      </xsl:if>
      <xsl:if test="$opf and not($opf/opf:manifest/opf:item[@media-type = ('application/x-dtbook+xml', 'text/xml')
                                                             and not(ends-with(@href, '.opf'))])">
        <xsl:sequence select="'The manifest names no DTBook.'"/>
      </xsl:if>
      <xsl:for-each select="$opf/opf:manifest/opf:item[not(pf:file-exists(resolve-uri(@href, base-uri(.))))]">
        <xsl:sequence select="concat('The file ', @href, ' of the manifest does not exist.')"/>
      </xsl:for-each>
    </xsl:variable>
    <d:validation-report valid="{empty($errors)}">
      <xsl:for-each select="$errors">
        <d:error file="{$file}"><xsl:value-of select="."/></d:error>
      </xsl:for-each>
    </d:validation-report>
  </xsl:template>
  <xsl:template match="/" mode="dtbook">
    <xsl:variable name="names" select="dtb:dtbook/dtb:head/dtb:meta[normalize-space(@content)]/@name"/>
    <xsl:variable name="missing" select="$metadata[not(concat('dc:', .) = $names)]"/>
    <xsl:variable name="file" select="base-uri(/*)"/>
    <d:validation-report valid="{empty($missing)}">
      <xsl:for-each select="$missing">
        <d:error file="{$file}">The DTBook head has no meta dc:<xsl:value-of select="."/>.</d:error>
      </xsl:for-each>
    </d:validation-report>
  </xsl:template>
</xsl:stylesheet>
