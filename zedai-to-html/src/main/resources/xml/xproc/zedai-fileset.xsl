<?xml version="1.0" encoding="UTF-8"?>
<!-- The file set of the HTML made from a ZedAI document: the HTML and the resources it refers to. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:z="http://www.daisy.org/ns/z3998/authoring/"
                xmlns:d="http://www.fensavia.org/ns/pipeline/data" xmlns:pf="http://www.fensavia.org/ns/pipeline/functions"
                version="2.0" exclude-result-prefixes="#all">
  <xsl:import href="http://www.fensavia.org/pipeline/modules/file-utils/library.xsl"/>
  <xsl:param name="output-dir" required="yes"/>
  <xsl:param name="html-uri" required="yes"/>
  <xsl:template match="/">
    <d:fileset>
      <xsl:attribute name="xml:base" select="$output-dir"/>
      <d:file href="{pf:relativize-uri($html-uri, $output-dir)}" media-type="application/xhtml+xml" doctype="&lt;!DOCTYPE html&gt;"/>
      <xsl:for-each-group select="//z:object/@src[not(matches(., '^[a-z]+:'))]" group-by="string(.)">
        <d:file href="{.}" original-href="{resolve-uri(., base-uri(/*))}"/>
      </xsl:for-each-group>
    </d:fileset>
  </xsl:template>
</xsl:stylesheet>
