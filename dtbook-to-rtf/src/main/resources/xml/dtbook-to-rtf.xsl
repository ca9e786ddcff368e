<?xml version="1.0" encoding="UTF-8"?>
<!-- DTBook to RTF 1.x (the text of an rtf element): headings, paragraphs, lists, tables, footnotes; images and
     math as their text. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:dtb="http://www.daisy.org/z3986/2005/dtbook/" xmlns:m="http://www.w3.org/1998/Math/MathML"
                xmlns:map="http://www.w3.org/2005/xpath-functions/map" xmlns:f="dtbook-to-rtf" version="2.0" exclude-result-prefixes="#all">

  <xsl:key name="id" match="dtb:*[@id]" use="@id"/>
  <xsl:key name="ref" match="dtb:noteref|dtb:annoref" use="replace(@idref, '^#', '')"/>

  <!-- paragraphs, with their formatting -->
  <xsl:variable name="paras" select="map {
    'p':'\sa120 ', 'line':'', 'byline':'\i ', 'dateline':'\i ', 'author':'\i ', 'title':'\b ', 'doctitle':'\qc\sa240\b\fs48 ',
    'docauthor':'\qc\sa240\i\fs28 ', 'covertitle':'\qc\i\fs28 ', 'bridgehead':'\sb120\b ', 'hd':'\sb120\keepn\b ',
    'dt':'\b ', 'caption':'\sa120\i ', 'pagenum':'\qr\fs18 ', 'hr':'\brdrb\brdrs\brdrw10 ',
    'h1':'\s1\outlinelevel0\sb240\sa120\keepn\b\fs36 ', 'h2':'\s2\outlinelevel1\sb240\sa120\keepn\b\fs32 ',
    'h3':'\s3\outlinelevel2\sb240\sa120\keepn\b\fs28 ', 'h4':'\s4\outlinelevel3\sb240\sa120\keepn\b\fs26 ',
    'h5':'\s5\outlinelevel4\sb240\sa120\keepn\b\fs24 ', 'h6':'\s6\outlinelevel5\sb240\sa120\keepn\b\fs24 '}"/>
  <!-- containers of paragraphs, with the formatting of their own paragraphs -->
  <xsl:variable name="containers" select="map {
    'frontmatter':'', 'bodymatter':'', 'rearmatter':'', 'level':'', 'level1':'', 'level2':'', 'level3':'', 'level4':'',
    'level5':'', 'level6':'', 'div':'', 'sidebar':'\li360 ', 'note':'\fs20 ', 'annotation':'\fs20 ', 'prodnote':'\i ',
    'blockquote':'\li720\ri720 ', 'epigraph':'\li720\ri720\i ', 'poem':'', 'linegroup':'', 'address':'',
    'imggroup':'\qc ', 'dl':'', 'dd':'\li720 '}"/>
  <xsl:variable name="spans" select="map {'em':'\i ', 'strong':'\b ', 'sub':'\sub ', 'sup':'\super ',
    'code':'\f1 ', 'kbd':'\f1 ', 'samp':'\f1 ', 'cite':'\i ', 'dfn':'\i '}"/>

  <xsl:template match="/">
    <rtf>
    <xsl:variable name="meta" select="/*/dtb:head/dtb:meta"/>
    <xsl:text>{\rtf1\ansi\deff0{\fonttbl{\f0\froman Times New Roman;}{\f1\fmodern Courier New;}}&#10;</xsl:text>
    <xsl:text>{\stylesheet{\s0 Normal;}</xsl:text>
    <xsl:for-each select="1 to 6">
      <xsl:value-of select="concat('{', $paras(concat('h', .)), ' heading ', ., ';}')"/>
    </xsl:for-each>
    <xsl:text>}&#10;{\info{\title </xsl:text>
    <xsl:value-of select="f:esc(($meta[lower-case(@name) = 'dc:title']/@content, string((//dtb:doctitle)[1]))[1])"/>
    <xsl:text>}{\author </xsl:text>
    <xsl:value-of select="f:esc(string-join($meta[lower-case(@name) = 'dc:creator']/@content, ', '))"/>
    <xsl:text>}}&#10;</xsl:text>
    <xsl:for-each select="dtb:dtbook/dtb:book/*">
      <xsl:call-template name="flow"/>
    </xsl:for-each>
    <xsl:text>}&#10;</xsl:text>
    </rtf>
  </xsl:template>

  <!-- the content of an element, with the runs of inline content as paragraphs formatted as $format -->
  <xsl:template name="flow">
    <xsl:param name="format" select="string($containers(local-name()))"/>
    <xsl:for-each-group select="node()" group-adjacent="exists(self::dtb:*[f:is-block(.)] | self::m:math[@display = 'block'])">
      <xsl:choose>
        <xsl:when test="current-grouping-key()">
          <xsl:apply-templates select="current-group()">
            <xsl:with-param name="format" select="$format"/>
          </xsl:apply-templates>
        </xsl:when>
        <xsl:when test="current-group()/self::* or normalize-space(string-join(current-group(), ''))">
          <xsl:value-of select="concat('\pard\plain ', $format)"/>
          <xsl:apply-templates select="current-group()[not(self::text()[not(normalize-space())]
                                                             and (position() = 1 or position() = last()))]"/>
          <xsl:text>\par&#10;</xsl:text>
        </xsl:when>
      </xsl:choose>
    </xsl:for-each-group>
  </xsl:template>

  <xsl:template match="dtb:*[map:contains($containers, local-name())][not(f:in-para(.))]">
    <xsl:param name="format" select="''"/>
    <xsl:call-template name="flow">
      <xsl:with-param name="format" select="concat($format, $containers(local-name()))"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="dtb:*[map:contains($paras, local-name())][not(f:in-para(.))]|dtb:level/dtb:hd" priority="1">
    <xsl:param name="format" select="''"/>
    <xsl:variable name="name" select="if (parent::dtb:level and self::dtb:hd) then concat('h', min((count(ancestor::dtb:level), 6))) else local-name()"/>
    <xsl:value-of select="concat('\pard\plain ', $format, $paras($name))"/>
    <xsl:apply-templates/>
    <xsl:text>\par&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="dtb:list">
    <xsl:param name="format" select="''"/>
    <xsl:variable name="indent" select="360 * count(ancestor-or-self::dtb:list)"/>
    <xsl:apply-templates select="dtb:hd"/>
    <xsl:for-each select="dtb:li">
      <xsl:value-of select="concat('\pard\plain ', $format, '\fi-360\li', $indent, '\sa60 ',
                                   if (../@type = 'ol') then concat(position() + xs:integer((../@start, 1)[1]) - 1, '.') else '\bullet',
                                   '\tab ')"/>
      <xsl:apply-templates select="node() except dtb:list"/>
      <xsl:text>\par&#10;</xsl:text>
      <xsl:apply-templates select="dtb:list"/>
    </xsl:for-each>
  </xsl:template>

  <xsl:template match="dtb:table">
    <xsl:variable name="cols" select="max(.//dtb:tr/count(dtb:td|dtb:th))"/>
    <xsl:apply-templates select="dtb:caption"/>
    <xsl:for-each select="dtb:thead/dtb:tr, dtb:tbody/dtb:tr, dtb:tr, dtb:tfoot/dtb:tr">
      <xsl:text>\trowd\trgaph108</xsl:text>
      <xsl:for-each select="dtb:td|dtb:th">
        <xsl:value-of select="concat('\clbrdrt\brdrs\clbrdrl\brdrs\clbrdrb\brdrs\clbrdrr\brdrs\cellx', position() * (9000 idiv $cols))"/>
      </xsl:for-each>
      <xsl:text>&#10;</xsl:text>
      <xsl:for-each select="dtb:td|dtb:th">
        <xsl:value-of select="if (self::dtb:th) then '\pard\plain\intbl\b ' else '\pard\plain\intbl '"/>
        <xsl:apply-templates/>
        <xsl:text>\cell&#10;</xsl:text>
      </xsl:for-each>
      <xsl:text>\row&#10;</xsl:text>
    </xsl:for-each>
    <xsl:text>\pard\plain\par&#10;</xsl:text>
  </xsl:template>

  <!-- notes go where they are referred to -->
  <xsl:template match="dtb:noteref|dtb:annoref">
    <xsl:variable name="note" select="key('id', replace(@idref, '^#', ''))[self::dtb:note or self::dtb:annotation]"/>
    <xsl:choose>
      <xsl:when test="$note and key('ref', $note[1]/@id)[1] is .">
        <xsl:text>{\super\chftn}{\footnote\pard\plain\fs20 {\super\chftn} </xsl:text>
        <xsl:for-each select="$note[1]/node()">
          <xsl:value-of select="if (self::dtb:*[f:is-block(.)] and position() > 1) then '\par ' else ''"/>
          <xsl:apply-templates select="if (self::dtb:*[f:is-block(.)]) then node() else ."/>
        </xsl:for-each>
        <xsl:text>}</xsl:text>
      </xsl:when>
      <xsl:otherwise>
        <xsl:text>{\super </xsl:text>
        <xsl:apply-templates/>
        <xsl:text>}</xsl:text>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>
  <xsl:template match="dtb:note[key('ref', @id)]|dtb:annotation[key('ref', @id)]" priority="2"/>

  <xsl:template match="dtb:*[$spans(local-name())]">
    <xsl:value-of select="concat('{', $spans(local-name()))"/>
    <xsl:apply-templates/>
    <xsl:text>}</xsl:text>
  </xsl:template>
  <xsl:template match="dtb:br">
    <xsl:text>\line </xsl:text>
  </xsl:template>
  <xsl:template match="dtb:q">
    <xsl:text>\ldblquote </xsl:text>
    <xsl:apply-templates/>
    <xsl:text>\rdblquote </xsl:text>
  </xsl:template>
  <xsl:template match="dtb:img">
    <xsl:value-of select="concat('[', f:esc(if (normalize-space(@alt)) then @alt else 'image'), ']')"/>
  </xsl:template>
  <xsl:template match="m:math">
    <xsl:param name="format" select="''"/>
    <xsl:variable name="text" select="f:esc((@alttext[normalize-space()], normalize-space())[1])"/>
    <xsl:value-of select="if (@display = 'block' and not(f:in-para(.))) then concat('\pard\plain ', $format, $text, '\par&#10;') else $text"/>
  </xsl:template>
  <xsl:template match="dtb:pagenum">
    <xsl:value-of select="concat('{\fs18 [', f:esc(normalize-space()), ']}')"/>
  </xsl:template>
  <xsl:template match="dtb:head"/>
  <xsl:template match="text()">
    <xsl:value-of select="f:esc(replace(., '\s+', ' '))"/>
  </xsl:template>

  <xsl:function name="f:is-block" as="xs:boolean">
    <xsl:param name="e" as="element()"/>
    <xsl:sequence select="map:contains($paras, local-name($e)) or map:contains($containers, local-name($e))
                          or local-name($e) = ('list', 'table')"/>
  </xsl:function>
  <xsl:function name="f:in-para" as="xs:boolean">
    <xsl:param name="n" as="node()"/>
    <xsl:sequence select="exists($n/ancestor::dtb:*[map:contains($paras, local-name())])"/>
  </xsl:function>
  <!-- RTF text: \ { } escaped, other than ASCII as \uN? -->
  <xsl:function name="f:esc" as="xs:string">
    <xsl:param name="s" as="xs:string"/>
    <xsl:sequence select="string-join(for $c in string-to-codepoints($s) return
      if ($c = (92, 123, 125)) then concat('\', codepoints-to-string($c))
      else if ($c lt 128) then codepoints-to-string($c)
      else if ($c lt 65536) then concat('\u', if ($c gt 32767) then $c - 65536 else $c, '?')
      else concat('\u', 55296 + ($c - 65536) idiv 1024 - 65536, '?\u', 56320 + ($c - 65536) mod 1024 - 65536, '?'), '')"/>
  </xsl:function>
</xsl:stylesheet>
