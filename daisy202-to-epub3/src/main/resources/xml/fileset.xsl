<?xml version="1.0" encoding="UTF-8"?>
<!-- The publication file set (xml:base $out) of a DAISY 2.02 book from its file set (first document) and its text
     documents (the others): under EPUB/, the text documents, their images and the audio files. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
                version="2.0" exclude-result-prefixes="#all">
  <xsl:param name="out"/>
  <xsl:template match="/d:fileset">
    <xsl:variable name="dir" select="base-uri(.)"/>
    <d:fileset>
      <xsl:attribute name="xml:base" select="$out"/>
      <d:file href="EPUB/nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>
      <xsl:for-each-group group-by="." select="collection()[position() gt 1]/base-uri(*),
          d:file[starts-with(@media-type, 'audio/')]/string(resolve-uri(@href, $dir)),
          collection()[position() gt 1]//*[local-name() = 'img']/@src[not(matches(., '^[a-z]+:'))]/string(resolve-uri(., base-uri(..)))">
        <d:file href="EPUB/{substring-after(., $dir)}" original-href="{.}">
          <xsl:if test=". = collection()[position() gt 1]/base-uri(*)">
            <xsl:attribute name="media-type" select="'application/xhtml+xml'"/>
          </xsl:if>
        </d:file>
      </xsl:for-each-group>
    </d:fileset>
  </xsl:template>
</xsl:stylesheet>
