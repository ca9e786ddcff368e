<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:pf="http://www.fensavia.org/ns/pipeline/functions" version="2.0">
  <!-- the width and height of an image, in cm at 96 dpi and at most $max-width cm wide; 8cm by 6cm when unknown -->
  <xsl:function name="pf:image-size-cm" as="xs:string+">
    <xsl:param name="href" as="xs:string"/>
    <xsl:param name="max-width" as="xs:double"/>
    <xsl:variable name="px" select="pf:image-dimensions($href)"/>
    <xsl:variable name="w" select="if (exists($px)) then $px[1] * 2.54 div 96 else 8"/>
    <xsl:variable name="h" select="if (exists($px)) then $px[2] * 2.54 div 96 else 6"/>
    <xsl:variable name="scale" select="min((1, $max-width div $w))"/>
    <xsl:sequence select="for $x in ($w, $h) return concat(format-number($x * $scale, '0.00'), 'cm')"/>
  </xsl:function>
</xsl:stylesheet>
