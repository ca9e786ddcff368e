<?xml version="1.0" encoding="UTF-8"?>
<!-- The sentences (span class="sentence" with an id, as px:html-break-detect marks them) of an HTML document as
     SSML: one s per sentence, in a voice element where the speech style (style attributes of px:css-cascade for
     speech) names a voice-family; speak: never leaves out, pause-before and pause-after make breaks. The other input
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
      <xsl:for-each select="//h:span[@class = 'sentence'][@id][not(ancestor-or-self::*[tts:css(., 'speak') = ('never', 'none')])]">
        <xsl:variable name="s" select="."/>
        <xsl:variable name="content">
          <s id="{@id}" xml:lang="{(ancestor-or-self::*/(@xml:lang, @lang))[last()]}">
            <!-- the pauses and annotations of the elements that the sentence begins or ends -->
            <xsl:variable name="outer" select="ancestor::*[tts:css(., 'pause-before') or tts:css(., 'pause-after') or local-name() = $annotations/@element]"/>
            <xsl:for-each select="$outer[(.//h:span[@class = 'sentence'])[1] is $s]">
              <xsl:sequence select="tts:break(tts:css(., 'pause-before'))"/>
              <xsl:value-of select="tts:annotation(., 'before')"/>
            </xsl:for-each>
            <xsl:apply-templates/>
            <xsl:for-each select="reverse($outer[(.//h:span[@class = 'sentence'])[last()] is $s])">
              <xsl:value-of select="tts:annotation(., 'after')"/>
              <xsl:sequence select="tts:break(tts:css(., 'pause-after'))"/>
            </xsl:for-each>
          </s>
        </xsl:variable>
        <xsl:variable name="voice" select="(ancestor-or-self::*/tts:css(., 'voice-family'))[last()]"/>
        <xsl:choose>
          <xsl:when test="$voice">
            <voice name="{normalize-space(replace(tokenize($voice, ',')[1], '[&quot;'']', ''))}">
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

  <xsl:template match="*[tts:css(., 'speak') = ('never', 'none')]" priority="3"/>

  <xsl:template match="*[tts:css(., 'pause-before') or tts:css(., 'pause-after') or local-name() = $annotations/@element]" priority="2">
    <xsl:sequence select="tts:break(tts:css(., 'pause-before'))"/>
    <xsl:value-of select="tts:annotation(., 'before')"/>
    <xsl:next-match/>
    <xsl:value-of select="tts:annotation(., 'after')"/>
    <xsl:sequence select="tts:break(tts:css(., 'pause-after'))"/>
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

  <!-- a speech property (speak, pause-before, pause-after, voice-family) of the style attribute (px:css-cascade) -->
  <xsl:function name="tts:css" as="xs:string?">
    <xsl:param name="e"/>
    <xsl:param name="property"/>
    <xsl:variable name="d" select="for $x in tokenize($e/@style, ';') return normalize-space($x)"/>
    <xsl:variable name="v" select="(for $x in $d[starts-with(., concat($property, ':'))] return normalize-space(substring-after($x, ':')))[last()]"/>
    <xsl:sequence select="if ($v or not(starts-with($property, 'pause-'))) then $v
                          else (for $x in $d[starts-with(., 'pause:')]
                                return tokenize(normalize-space(substring-after($x, ':')), ' ')[if ($property = 'pause-before') then 1 else last()])[last()]"/>
  </xsl:function>

  <xsl:function name="tts:annotation" as="xs:string*">
    <xsl:param name="e"/>
    <xsl:param name="where"/>
    <xsl:sequence select="for $a in $annotations[@element = local-name($e)]/@*[local-name() = $where]
                          return if ($where = 'before') then concat($a, ' ') else concat(' ', $a)"/>
  </xsl:function>

  <xsl:function name="tts:break">
    <xsl:param name="pause"/>
    <xsl:if test="$pause">
      <break>
        <xsl:attribute name="{if (matches($pause, '^[0-9.]+m?s$')) then 'time' else 'strength'}" select="$pause"/>
      </break>
    </xsl:if>
  </xsl:function>
</xsl:stylesheet>
