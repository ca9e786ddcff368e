<?xml version="1.0" encoding="UTF-8"?>
<!-- The file set of the ZedAI document made from a DTBook: the ZedAI and the images it shows. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:dtb="http://www.daisy.org/z3986/2005/dtbook/"
                xmlns:d="http://www.fensavia.org/ns/pipeline/data" xmlns:pf="http://www.fensavia.org/ns/pipeline/functions"
                version="2.0" exclude-result-prefixes="#all">
  <xsl:import href="http://www.fensavia.org/pipeline/modules/file-utils/library.xsl"/>
  <xsl:param name="output-dir" required="yes"/>
  <xsl:param name="zedai-uri" required="yes"/>
  <xsl:template match="/">
    <d:fileset>
      <xsl:attribute name="xml:base" select="$output-dir"/>
      <d:file href="{pf:relativize-uri($zedai-uri, $output-dir)}" media-type="application/z3998-auth+xml"/>
      <xsl:for-each-group select="//dtb:img/@src[not(matches(., '^[a-z]+:'))]" group-by="string(.)">
        <d:file href="{.}" original-href="{resolve-uri(., base-uri(/*))}"/>
      </xsl:for-each-group>
    </d:fileset>
  </xsl:template>
</xsl:stylesheet>
