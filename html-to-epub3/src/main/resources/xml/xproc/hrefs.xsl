<?xml version="1.0" encoding="UTF-8"?>
<!-- The place in the container of each content document (the sequence on source, in reading order): under EPUB/, its
     path from the folder that holds them all, with the extension .xhtml; so no two documents or resources share a name. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
                version="2.0" exclude-result-prefixes="#all">
  <xsl:template match="/">
    <xsl:variable name="uris" select="collection()/base-uri(*)"/>
    <xsl:variable name="steps" select="tokenize($uris[1], '/')"/>
    <xsl:variable name="base" select="(for $i in reverse(1 to count($steps) - 1)
                                       return concat(string-join($steps[position() le $i], '/'), '/'))
                                      [every $uri in $uris satisfies starts-with($uri, .)][1]"/>
    <d:fileset>
      <xsl:for-each select="$uris">
        <d:file href="{concat('EPUB/', replace(substring-after(., $base), '\.[^./]*$', ''), '.xhtml')}"/>
      </xsl:for-each>
    </d:fileset>
  </xsl:template>
</xsl:stylesheet>
