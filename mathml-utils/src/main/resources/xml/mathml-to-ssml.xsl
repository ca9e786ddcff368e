<?xml version="1.0" encoding="UTF-8"?>
<!-- MathML read aloud in English words: the alttext where there is one, else fractions, powers, roots,
     indices and the common operators. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:m="http://www.w3.org/1998/Math/MathML"
                version="2.0" exclude-result-prefixes="#all">
  <xsl:variable name="ops" as="element()*">
    <op o="+">plus</op><op o="-">minus</op><op o="&#x2212;">minus</op><op o="=">equals</op>
    <op o="&#xD7;">times</op><op o="&#x22C5;">times</op><op o="*">times</op><op o="/">divided by</op>
    <op o="&#xF7;">divided by</op><op o="&lt;">is less than</op><op o="&gt;">is greater than</op>
    <op o="&#x2264;">is less than or equal to</op><op o="&#x2265;">is greater than or equal to</op>
    <op o="&#xB1;">plus or minus</op><op o="&#x2260;">is not equal to</op><op o="&#x2248;">is approximately</op>
    <op o="(">open paren</op><op o=")">close paren</op><op o="&#x2061;"/><op o="&#x2062;"/>
  </xsl:variable>

  <xsl:template match="m:math">
    <xsl:copy-of select="if (@alttext) then string(@alttext) else normalize-space(string-join(m:say(.), ' '))"/>
  </xsl:template>

  <xsl:function name="m:say" as="xs:string*" xmlns:xs="http://www.w3.org/2001/XMLSchema">
    <xsl:param name="e" as="element()"/>
    <xsl:variable name="c" select="$e/*"/>
    <xsl:choose>
      <xsl:when test="$e/self::m:mi or $e/self::m:mn or $e/self::m:mtext or $e/self::m:ms">
        <xsl:sequence select="string($e)"/>
      </xsl:when>
      <xsl:when test="$e/self::m:mo">
        <xsl:sequence select="($ops[@o = normalize-space($e)], normalize-space($e))[1]"/>
      </xsl:when>
      <xsl:when test="$e/self::m:mfrac">
        <xsl:sequence select="'the fraction', m:say($c[1]), 'over', m:say($c[2]), 'end fraction'"/>
      </xsl:when>
      <xsl:when test="$e/self::m:msqrt">
        <xsl:sequence select="'the square root of', $c/m:say(.), 'end root'"/>
      </xsl:when>
      <xsl:when test="$e/self::m:mroot">
        <xsl:sequence select="'the root of index', m:say($c[2]), 'of', m:say($c[1]), 'end root'"/>
      </xsl:when>
      <xsl:when test="$e/self::m:msup and normalize-space($c[2]) = ('2', '3')">
        <xsl:sequence select="m:say($c[1]), if (normalize-space($c[2]) = '2') then 'squared' else 'cubed'"/>
      </xsl:when>
      <xsl:when test="$e/self::m:msup">
        <xsl:sequence select="m:say($c[1]), 'to the power', m:say($c[2])"/>
      </xsl:when>
      <xsl:when test="$e/self::m:msub">
        <xsl:sequence select="m:say($c[1]), 'sub', m:say($c[2])"/>
      </xsl:when>
      <xsl:when test="$e/self::m:msubsup">
        <xsl:sequence select="m:say($c[1]), 'sub', m:say($c[2]), 'to the power', m:say($c[3])"/>
      </xsl:when>
      <xsl:when test="$e/self::m:annotation or $e/self::m:annotation-xml"/>
      <xsl:otherwise>
        <xsl:sequence select="$c/m:say(.)"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:function>
</xsl:stylesheet>
