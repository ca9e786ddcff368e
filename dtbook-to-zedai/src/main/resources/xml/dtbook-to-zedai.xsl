<?xml version="1.0" encoding="UTF-8"?>
<!-- DTBook 2005-3 to ZedAI (Z39.98-2012 Authoring and Interchange, book profile); the head is left empty for the
     metadata. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:dtb="http://www.daisy.org/z3986/2005/dtbook/"
                xmlns="http://www.daisy.org/ns/z3998/authoring/" version="2.0" exclude-result-prefixes="#all">

  <xsl:variable name="names" select="map {
    'frontmatter':'frontmatter', 'bodymatter':'bodymatter', 'rearmatter':'backmatter',
    'level':'section', 'level1':'section', 'level2':'section', 'level3':'section', 'level4':'section',
    'level5':'section', 'level6':'section', 'h1':'h', 'h2':'h', 'h3':'h', 'h4':'h', 'h5':'h', 'h6':'h',
    'hd':'hd', 'bridgehead':'hd', 'p':'p', 'list':'list', 'li':'item', 'lic':'span', 'dt':'term', 'dd':'definition',
    'table':'table', 'caption':'caption', 'thead':'thead', 'tbody':'tbody', 'tfoot':'tfoot', 'tr':'tr', 'th':'th',
    'td':'td', 'col':'col', 'colgroup':'colgroup', 'em':'emph', 'strong':'emph', 'span':'span', 'sub':'sub',
    'sup':'sup', 'code':'code', 'kbd':'code', 'samp':'code', 'q':'quote', 'blockquote':'quote', 'abbr':'abbr',
    'acronym':'abbr', 'cite':'citation', 'dfn':'term', 'sent':'s', 'w':'w', 'bdo':'span', 'a':'ref',
    'note':'note', 'annotation':'annotation', 'prodnote':'annotation', 'noteref':'noteref', 'annoref':'annoref',
    'sidebar':'aside', 'linegroup':'lngroup', 'line':'ln', 'poem':'verse', 'linenum':'lnum', 'div':'block',
    'epigraph':'block', 'imggroup':'block', 'address':'address', 'doctitle':'p', 'docauthor':'p', 'covertitle':'p',
    'byline':'p', 'dateline':'p', 'author':'span', 'title':'span', 'hr':'separator'}"/>
  <xsl:variable name="roles" select="map {
    'doctitle':'title', 'docauthor':'author', 'covertitle':'covertitle', 'byline':'byline', 'dateline':'dateline',
    'author':'author', 'title':'title', 'epigraph':'epigraph', 'imggroup':'figure', 'sidebar':'sidebar'}"/>

  <xsl:template match="/dtb:dtbook">
    <document>
      <xsl:copy-of select="@xml:lang"/>
      <head/>
      <body>
        <xsl:apply-templates select="dtb:book/*"/>
      </body>
    </document>
  </xsl:template>

  <xsl:template match="dtb:*">
    <xsl:element name="{($names(local-name()), 'span')[1]}">
      <xsl:apply-templates select="@*"/>
      <xsl:if test="$roles(local-name())">
        <xsl:attribute name="role" select="$roles(local-name())"/>
      </xsl:if>
      <xsl:if test="local-name() = ('strong', 'kbd', 'samp', 'acronym', 'dl', 'lic', 'bdo')">
        <xsl:attribute name="class" select="local-name()"/>
      </xsl:if>
      <xsl:apply-templates/>
    </xsl:element>
  </xsl:template>

  <!-- the title page of the front matter -->
  <xsl:template match="dtb:frontmatter">
    <frontmatter>
      <xsl:apply-templates select="@*"/>
      <section role="titlepage">
        <xsl:apply-templates select="dtb:doctitle|dtb:covertitle|dtb:docauthor"/>
      </section>
      <xsl:apply-templates select="* except (dtb:doctitle|dtb:covertitle|dtb:docauthor)"/>
    </frontmatter>
  </xsl:template>

  <xsl:template match="dtb:level/dtb:hd">
    <h>
      <xsl:apply-templates select="@*|node()"/>
    </h>
  </xsl:template>

  <xsl:template match="dtb:dl">
    <list type="unordered" class="dl">
      <xsl:apply-templates select="@*"/>
      <xsl:for-each-group select="*" group-starting-with="dtb:dt[not(preceding-sibling::*[1][self::dtb:dt])]">
        <item>
          <xsl:apply-templates select="current-group()"/>
        </item>
      </xsl:for-each-group>
    </list>
  </xsl:template>

  <xsl:template match="dtb:pagenum">
    <pagebreak value="{normalize-space()}">
      <xsl:apply-templates select="@*"/>
    </pagebreak>
  </xsl:template>

  <xsl:template match="dtb:img">
    <object src="{@src}" xml:id="{(@id, generate-id())[1]}">
      <xsl:apply-templates select="@* except @id"/>
      <description>
        <xsl:value-of select="@alt"/>
      </description>
    </object>
  </xsl:template>

  <xsl:template match="dtb:imggroup/dtb:caption[not(@imgref)]">
    <caption ref="{for $i in ../dtb:img return ($i/@id, generate-id($i))[1]}">
      <xsl:apply-templates select="@*|node()"/>
    </caption>
  </xsl:template>

  <xsl:template match="dtb:note">
    <note role="{if (ancestor::dtb:rearmatter) then 'rearnote' else 'footnote'}">
      <xsl:apply-templates select="@*|node()"/>
    </note>
  </xsl:template>

  <xsl:template match="dtb:prodnote">
    <annotation by="republisher">
      <xsl:apply-templates select="@*|node()"/>
    </annotation>
  </xsl:template>

  <xsl:template match="dtb:br">
    <xsl:text> </xsl:text>
  </xsl:template>

  <xsl:template match="*">
    <xsl:copy-of select="." copy-namespaces="no"/>
  </xsl:template>

  <xsl:template match="@id">
    <xsl:attribute name="xml:id" select="."/>
  </xsl:template>
  <xsl:template match="@xml:lang|@xml:space|@class|@colspan|@rowspan|@span">
    <xsl:copy/>
  </xsl:template>
  <xsl:template match="dtb:list/@type">
    <xsl:attribute name="type" select="if (. = 'ol') then 'ordered' else 'unordered'"/>
  </xsl:template>
  <xsl:template match="dtb:a/@href|dtb:noteref/@idref|dtb:annoref/@idref|dtb:caption/@imgref">
    <xsl:attribute name="ref" select="replace(., '^#', '')"/>
  </xsl:template>
  <xsl:template match="@*"/>

</xsl:stylesheet>
