<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:h="http://www.w3.org/1999/xhtml"
                xmlns:d="http://www.fensavia.org/ns/pipeline/data" version="2.0" exclude-result-prefixes="#all">
  <xsl:template match="/">
    <xsl:variable name="base" select="base-uri(/*)"/>
    <d:fileset>
      <xsl:attribute name="xml:base" select="replace($base, '/[^/]*$', '/')"/>
      <xsl:for-each-group group-by="."
          select="//(h:img|h:script|h:audio|h:video|h:source|h:track|h:embed|h:iframe)/@src|//h:object/@data|//h:video/@poster
                  |//h:link[tokenize(@rel, '\s+') = 'stylesheet']/@href
                  |//*[local-name() = ('img', 'script', 'audio', 'video', 'source', 'embed')][not(namespace-uri())]/@src">
        <xsl:variable name="href" select="replace(., '#.*$', '')"/>
        <xsl:if test="$href != '' and not(matches($href, '^[a-zA-Z][a-zA-Z0-9+.-]*:'))">
          <d:file href="{$href}" original-href="{resolve-uri($href, $base)}"/>
        </xsl:if>
      </xsl:for-each-group>
    </d:fileset>
  </xsl:template>
</xsl:stylesheet>
