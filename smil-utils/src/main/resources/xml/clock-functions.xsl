<?xml version="1.0" encoding="UTF-8"?>
<!-- SMIL clock values (SMIL 1.0 to 3.0): full ("1:02:03.5"), partial ("02:03.5") and timecount ("3.5s", "2min",
     "1h", "500ms", "3.5") values, with or without the "npt=" of SMIL 1.0 clip-begin/clip-end. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:pf="http://www.fensavia.org/ns/pipeline/functions" version="2.0" exclude-result-prefixes="#all">

  <!-- the seconds of a clock value; empty when it is no clock value -->
  <xsl:function name="pf:smil-clock-seconds" as="xs:double?">
    <xsl:param name="value" as="xs:string?"/>
    <xsl:variable name="v" select="replace(normalize-space($value), '^npt=', '')"/>
    <xsl:variable name="t" select="reverse(tokenize($v, ':'))"/>
    <xsl:sequence select="
      if (matches($v, '^([0-9]+:)?[0-5][0-9]:[0-5][0-9](\.[0-9]+)?$'))
        then xs:double($t[1]) + 60 * xs:double($t[2]) + (if ($t[3]) then 3600 * xs:double($t[3]) else 0)
      else if (matches($v, '^[0-9]+(\.[0-9]+)?(h|min|s|ms)?$'))
        then xs:double(replace($v, '[a-z]+$', ''))
             * (if (ends-with($v, 'ms')) then 0.001 else if (ends-with($v, 'min')) then 60 else if (ends-with($v, 'h')) then 3600 else 1)
      else ()"/>
  </xsl:function>

  <!-- a full clock value, H:MM:SS.mmm -->
  <xsl:function name="pf:smil-full-clock" as="xs:string">
    <xsl:param name="seconds" as="xs:double"/>
    <xsl:variable name="ms" select="xs:integer(round($seconds * 1000))"/>
    <xsl:sequence select="concat($ms idiv 3600000, ':', format-number($ms idiv 60000 mod 60, '00'), ':',
                                 format-number($ms mod 60000 div 1000, '00.000'))"/>
  </xsl:function>

  <!-- a timecount value in seconds, S.mmms -->
  <xsl:function name="pf:smil-timecount" as="xs:string">
    <xsl:param name="seconds" as="xs:double"/>
    <xsl:sequence select="concat(format-number(round($seconds * 1000) div 1000, '0.000'), 's')"/>
  </xsl:function>

</xsl:stylesheet>
