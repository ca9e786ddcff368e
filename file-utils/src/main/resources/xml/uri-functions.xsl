<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:pf="http://www.fensavia.org/ns/pipeline/functions" version="2.0" exclude-result-prefixes="#all">

  <!-- $uri relative to $base (both absolute, hierarchical); $uri itself when they share no root -->
  <xsl:function name="pf:relativize-uri" as="xs:string">
    <xsl:param name="uri" as="xs:string"/>
    <xsl:param name="base" as="xs:string"/>
    <xsl:variable name="u" select="tokenize(replace($uri, '^([a-z]+:/*[^/]*)/', ''), '/')"/>
    <xsl:variable name="b" select="tokenize(replace($base, '^([a-z]+:/*[^/]*)/', ''), '/')[position() lt last()]"/>
    <xsl:variable name="root-u" select="replace($uri, '^([a-z]+:/*[^/]*)/.*$', '$1')"/>
    <xsl:variable name="root-b" select="replace($base, '^([a-z]+:/*[^/]*)/.*$', '$1')"/>
    <xsl:choose>
      <xsl:when test="$root-u != $root-b">
        <xsl:sequence select="$uri"/>
      </xsl:when>
      <xsl:otherwise>
        <xsl:variable name="common" select="(for $i in 1 to min((count($b), count($u) - 1)) return
                                               if ($u[$i] = $b[$i]) then () else $i, min((count($b), count($u) - 1)) + 1)[1] - 1"/>
        <xsl:sequence select="string-join((for $i in ($common + 1) to count($b) return '..', $u[position() gt $common]), '/')"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:function>

  <!-- the last segment of a URI, without query or fragment -->
  <xsl:function name="pf:filename" as="xs:string">
    <xsl:param name="uri" as="xs:string"/>
    <xsl:sequence select="replace(replace($uri, '[?#].*$', ''), '^.*/', '')"/>
  </xsl:function>

  <!-- the URI without its last segment (ends with '/') -->
  <xsl:function name="pf:parent-uri" as="xs:string">
    <xsl:param name="uri" as="xs:string"/>
    <xsl:sequence select="replace(replace($uri, '[?#].*$', ''), '/[^/]*$', '/')"/>
  </xsl:function>

  <!-- the file name without its extension -->
  <xsl:function name="pf:basename" as="xs:string">
    <xsl:param name="uri" as="xs:string"/>
    <xsl:sequence select="replace(pf:filename($uri), '\.[^.]*$', '')"/>
  </xsl:function>

</xsl:stylesheet>
