<?xml version="1.0" encoding="UTF-8"?>
<!-- The sentences (span class="sentence" with an id, as px:html-break-detect marks them) of an HTML document as
     SSML: one s per sentence, in a voice element where the speech style names a voice-family. The other input
     documents are the pronunciation lexicons (PLS) and speech annotations (tts:annotations). -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns="http://www.w3.org/2001/10/synthesis"
                xmlns:h="http://www.w3.org/1999/xhtml" xmlns:m="http://www.w3.org/1998/Math/MathML"
                xmlns:pls="http://www.w3.org/2005/01/pronunciation-lexicon" xmlns:tts="http://www.fensavia.org/ns/pipeline/tts"
                xmlns:pf="http://www.fensavia.org/ns/pipeline/functions" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                version="2.0" exclude-result-prefixes="#all">
  <xsl:variable name="lexemes" select="collection()/pls:lexicon/pls:lexeme"/>
  <xsl:variable name="annotations" select="collection()/tts:annotations[@type = 'application/xhtml+xml']/tts:annotation"/>
  <xsl:variable name="graphemes" select="string-join(for $g in $lexemes/pls:grapheme return replace($g, '[\\^$.|?*+()\[\]{}\-]', '\\$0'), '|')"/>

  <xsl:template match="/">
    <speak version="1.0" xml:lang="{(/*/@xml:lang, /*/@lang, 'en')[1]}">
      <xsl:attribute name="xml:base" select="base-uri(/*)"/>
      <xsl:for-each select="//h:span[@class = 'sentence'][@id][not(ancestor-or-self::*[@tts:speak = ('never', 'none')])]">
        <xsl:variable name="s" select="."/>
        <xsl:variable name="content">
          <s id="{@id}" xml:lang="{(ancestor-or-self::*/(@xml:lang, @lang))[last()]}">
            <xsl:for-each select="ancestor::*[local-name() = $annotations/@element]">
              <xsl:if test="(.//h:span[@class = 'sentence'])[1] is $s">
                <xsl:value-of select="concat($annotations[@element = local-name(current())]/@before, ' ')"/>
              </xsl:if>
            </xsl:for-each>
            <xsl:apply-templates/>
            <xsl:for-each select="reverse(ancestor::*[local-name() = $annotations/@element])">
              <xsl:if test="(.//h:span[@class = 'sentence'])[last()] is $s">
                <xsl:value-of select="concat(' ', $annotations[@element = local-name(current())]/@after)"/>
              </xsl:if>
            </xsl:for-each>
          </s>
        </xsl:variable>
        <xsl:variable name="voice" select="(ancestor-or-self::*/@tts:voice-family)[last()]"/>
        <xsl:choose>
          <xsl:when test="$voice">
            <voice name="{normalize-space(replace($voice, '[,&quot;'']', ' '))}">
              <xsl:sequence select="$content"/>
            </voice>
          </xsl:when>
          <xsl:otherwise>
            <xsl:sequence select="$content"/>
          </xsl:otherwise>
        </xsl:choose>
      </xsl:for-each>
    </speak>
  </xsl:template>

  <xsl:template match="*[@tts:speak = ('never', 'none')]" priority="3"/>

  <xsl:template match="*[@tts:pause-before or @tts:pause-after or local-name() = $annotations/@element]" priority="2">
    <xsl:sequence select="tts:break(@tts:pause-before)"/>
    <xsl:value-of select="concat($annotations[@element = local-name(current())]/@before, ' ')"/>
    <xsl:next-match/>
    <xsl:value-of select="concat(' ', $annotations[@element = local-name(current())]/@after)"/>
    <xsl:sequence select="tts:break(@tts:pause-after)"/>
  </xsl:template>

  <xsl:template match="m:math">
    <xsl:sequence select="pf:mathml-to-ssml(., (ancestor-or-self::*/(@xml:lang, @lang))[last()])"/>
  </xsl:template>

  <xsl:template match="h:img">
    <xsl:value-of select="@alt"/>
  </xsl:template>

  <xsl:template match="text()[$graphemes != '']">
    <xsl:analyze-string select="." regex="(^|[^\p{{L}}\p{{N}}])({$graphemes})([^\p{{L}}\p{{N}}]|$)">
      <xsl:matching-substring>
        <xsl:variable name="lexeme" select="$lexemes[pls:grapheme = regex-group(2)][1]"/>
        <xsl:value-of select="regex-group(1)"/>
        <xsl:choose>
          <xsl:when test="$lexeme/pls:alias">
            <sub alias="{$lexeme/pls:alias[1]}"><xsl:value-of select="regex-group(2)"/></sub>
          </xsl:when>
          <xsl:otherwise>
            <phoneme alphabet="{($lexeme/../@alphabet, 'ipa')[1]}" ph="{$lexeme/pls:phoneme[1]}"><xsl:value-of select="regex-group(2)"/></phoneme>
          </xsl:otherwise>
        </xsl:choose>
        <xsl:value-of select="regex-group(3)"/>
      </xsl:matching-substring>
      <xsl:non-matching-substring>
        <xsl:value-of select="."/>
      </xsl:non-matching-substring>
    </xsl:analyze-string>
  </xsl:template>

  <xsl:function name="tts:break">
    <xsl:param name="pause"/>
    <xsl:if test="$pause">
      <break>
        <xsl:attribute name="{if (matches($pause, '^[0-9.]+m?s$')) then 'time' else 'strength'}" select="$pause"/>
      </break>
    </xsl:if>
  </xsl:function>
</xsl:stylesheet>
