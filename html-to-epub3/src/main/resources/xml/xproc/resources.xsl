<?xml version="1.0" encoding="UTF-8"?>
<!-- The file set of one content document (at $href in the container) and of the resources it refers to. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
                version="2.0" exclude-result-prefixes="#all">
  <xsl:param name="href"/>
  <xsl:param name="output-dir"/>
  <xsl:template match="/d:fileset">
    <d:fileset>
      <d:file href="{$href}" media-type="application/xhtml+xml"/>
      <xsl:for-each select="d:file">
        <d:file href="{substring-after(resolve-uri(@href, resolve-uri($href, $output-dir)), $output-dir)}">
          <xsl:copy-of select="@original-href"/>
        </d:file>
      </xsl:for-each>
    </d:fileset>
  </xsl:template>
</xsl:stylesheet>
