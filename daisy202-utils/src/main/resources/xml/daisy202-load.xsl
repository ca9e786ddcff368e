<?xml version="1.0" encoding="UTF-8"?>
<!-- The file set of a DAISY 2.02 book from its NCC (first document) and the SMIL files loaded so far: the NCC, its
     SMIL files in order, then the content and audio files of the loaded SMIL files; @load marks the XML files not
     loaded yet. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:d="http://www.fensavia.org/ns/pipeline/data"
                xmlns:h="http://www.w3.org/1999/xhtml" version="2.0" exclude-result-prefixes="#all">
  <xsl:template match="/">
    <xsl:variable name="ncc" select="base-uri(/*)"/>
    <xsl:variable name="loaded" select="collection()/base-uri(*)"/>
    <d:fileset>
      <xsl:attribute name="xml:base" select="replace($ncc, '/[^/]*$', '/')"/>
      <d:file href="{replace($ncc, '^.*/', '')}" media-type="application/xhtml+xml"/>
      <xsl:for-each-group select="//h:body//h:a/@href, collection()/smil//(text|audio)/@src" group-by="resolve-uri(replace(., '#.*$', ''), base-uri(..))">
        <xsl:variable name="type" select="if (matches(., '\.smil(#|$)', 'i')) then 'application/smil'
          else if (matches(., '\.x?html?(#|$)', 'i')) then 'application/xhtml+xml'
          else if (matches(., '\.wav$', 'i')) then 'audio/x-wav' else if (matches(., '\.mp4$', 'i')) then 'audio/mp4' else 'audio/mpeg'"/>
        <xsl:if test="current-grouping-key() != $ncc">
          <d:file href="{replace(current-grouping-key(), '^.*/', '')}" media-type="{$type}">
            <xsl:if test="not(starts-with($type, 'audio') or current-grouping-key() = $loaded)">
              <xsl:attribute name="load" select="true()"/>
            </xsl:if>
          </d:file>
        </xsl:if>
      </xsl:for-each-group>
    </d:fileset>
  </xsl:template>
</xsl:stylesheet>
