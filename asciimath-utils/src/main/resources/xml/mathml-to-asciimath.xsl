<?xml version="1.0" encoding="UTF-8"?>
<!-- Presentation MathML to ASCIIMath notation, put in the alttext of each math element that has none. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:m="http://www.w3.org/1998/Math/MathML" xmlns:f="asciimath" version="3.0" exclude-result-prefixes="#all">
  <xsl:mode on-no-match="shallow-copy"/>
  <xsl:template match="m:math[not(normalize-space(@alttext))]">
    <xsl:copy>
      <xsl:apply-templates select="@*"/>
      <xsl:attribute name="alttext" select="f:row(.)"/>
      <xsl:apply-templates/>
    </xsl:copy>
  </xsl:template>
  <xsl:function name="f:row" as="xs:string">
    <xsl:param name="e" as="element()"/>
    <xsl:sequence select="string-join($e/*/f:am(.), ' ')"/>
  </xsl:function>
  <!-- an operand: in parentheses unless it is one token -->
  <xsl:function name="f:g" as="xs:string">
    <xsl:param name="e" as="element()?"/>
    <xsl:sequence select="if ($e[self::m:mi or self::m:mn or self::m:mo]) then f:am($e) else concat('(', f:am($e), ')')"/>
  </xsl:function>
  <xsl:function name="f:am" as="xs:string">
    <xsl:param name="e" as="element()?"/>
    <xsl:variable name="c" select="$e/*"/>
    <xsl:variable name="n" select="local-name($e)"/>
    <xsl:sequence select="
      if (empty($e)) then ''
      else if ($n = ('mi', 'mn', 'mo', 'ms')) then normalize-space($e)
      else if ($n = 'mtext') then concat('&quot;', normalize-space($e), '&quot;')
      else if ($n = 'mfrac') then concat(f:g($c[1]), '/', f:g($c[2]))
      else if ($n = 'msup') then concat(f:g($c[1]), '^', f:g($c[2]))
      else if ($n = 'msub') then concat(f:g($c[1]), '_', f:g($c[2]))
      else if ($n = ('msubsup', 'munderover')) then concat(f:g($c[1]), '_', f:g($c[2]), '^', f:g($c[3]))
      else if ($n = 'munder') then concat('underset(', f:am($c[2]), ')(', f:am($c[1]), ')')
      else if ($n = 'mover') then concat('overset(', f:am($c[2]), ')(', f:am($c[1]), ')')
      else if ($n = 'msqrt') then concat('sqrt(', f:row($e), ')')
      else if ($n = 'mroot') then concat('root(', f:am($c[2]), ')(', f:am($c[1]), ')')
      else if ($n = 'mfenced') then concat(($e/@open, '(')[1], string-join($c/f:am(.), ','), ($e/@close, ')')[1])
      else if ($n = 'mtable') then concat('[', string-join($c/concat('[', string-join(*/f:row(.), ','), ']'), ','), ']')
      else if ($n = 'semantics') then f:am($c[1])
      else f:row($e)"/>
  </xsl:function>
</xsl:stylesheet>
