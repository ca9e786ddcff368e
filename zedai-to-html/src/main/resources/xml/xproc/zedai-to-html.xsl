<?xml version="1.0" encoding="UTF-8"?>
<!-- ZedAI (Z39.98-2012 Authoring and Interchange, book profile) to XHTML 5. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:z="http://www.daisy.org/ns/z3998/authoring/" xmlns="http://www.w3.org/1999/xhtml"
                xmlns:epub="http://www.idpf.org/2007/ops" version="2.0" exclude-result-prefixes="#all">

  <xsl:output method="xml" encoding="UTF-8" indent="no"/>

  <xsl:template match="/z:document">
    <html>
      <xsl:namespace name="epub" select="'http://www.idpf.org/2007/ops'"/>
      <xsl:if test="@xml:lang">
        <xsl:attribute name="lang" select="@xml:lang"/>
        <xsl:copy-of select="@xml:lang"/>
      </xsl:if>
      <head>
        <meta charset="UTF-8"/>
        <title>
          <xsl:value-of select="(z:head/z:meta[@property = 'dc:title']/@content, (//z:h)[1])[1]"/>
        </title>
        <xsl:for-each select="z:head/z:meta[@property and @content and @property != 'dc:title']">
          <meta name="{@property}" content="{@content}"/>
        </xsl:for-each>
      </head>
      <body>
        <xsl:apply-templates select="z:body/node()"/>
      </body>
    </html>
  </xsl:template>

  <!-- attributes kept on every element -->
  <xsl:template match="@xml:id" mode="attr">
    <xsl:attribute name="id" select="."/>
  </xsl:template>
  <xsl:template match="@xml:lang" mode="attr">
    <xsl:attribute name="lang" select="."/>
    <xsl:copy-of select="."/>
  </xsl:template>
  <xsl:template match="@class" mode="attr">
    <xsl:copy-of select="."/>
  </xsl:template>
  <xsl:template match="@role" mode="attr">
    <xsl:attribute name="epub:type" select="replace(., '^[a-z]+:', '')"/>
  </xsl:template>
  <xsl:template match="@*" mode="attr"/>

  <xsl:template name="element">
    <xsl:param name="name" as="xs:string"/>
    <xsl:param name="type" as="xs:string?" select="()"/>
    <xsl:element name="{$name}">
      <xsl:if test="$type">
        <xsl:attribute name="epub:type" select="$type"/>
      </xsl:if>
      <xsl:apply-templates select="@*" mode="attr"/>
      <xsl:apply-templates/>
    </xsl:element>
  </xsl:template>

  <xsl:template match="z:frontmatter|z:bodymatter|z:backmatter">
    <xsl:call-template name="element">
      <xsl:with-param name="name" select="'section'"/>
      <xsl:with-param name="type" select="local-name()"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="z:section">
    <xsl:call-template name="element">
      <xsl:with-param name="name" select="'section'"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="z:h">
    <xsl:call-template name="element">
      <xsl:with-param name="name" select="concat('h', min((6, max((1, count(ancestor::z:section)))))) "/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="z:hd">
    <xsl:call-template name="element">
      <xsl:with-param name="name" select="if (parent::z:list or parent::z:table or parent::z:aside) then 'p' else 'h6'"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="z:p|z:block|z:aside|z:code|z:sub|z:sup|z:abbr|z:span|z:address|z:caption">
    <xsl:call-template name="element">
      <xsl:with-param name="name" select="(map {'block':'div', 'code':'code', 'aside':'aside', 'caption':'caption'}(local-name()), local-name())[1]"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="z:emph">
    <xsl:call-template name="element">
      <xsl:with-param name="name" select="'em'"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="z:term">
    <xsl:call-template name="element">
      <xsl:with-param name="name" select="'dfn'"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="z:citation">
    <xsl:call-template name="element">
      <xsl:with-param name="name" select="'cite'"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="z:quote">
    <xsl:call-template name="element">
      <xsl:with-param name="name" select="if (z:p|z:block|z:list|z:section) then 'blockquote' else 'q'"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="z:list">
    <xsl:call-template name="element">
      <xsl:with-param name="name" select="if (@type = 'ordered') then 'ol' else 'ul'"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="z:item">
    <xsl:call-template name="element">
      <xsl:with-param name="name" select="'li'"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="z:verse|z:lngroup">
    <div class="{local-name()}">
      <xsl:apply-templates select="@*" mode="attr"/>
      <xsl:apply-templates/>
    </div>
  </xsl:template>

  <xsl:template match="z:ln">
    <p class="line">
      <xsl:apply-templates select="@*" mode="attr"/>
      <xsl:apply-templates/>
    </p>
  </xsl:template>

  <xsl:template match="z:table|z:thead|z:tbody|z:tfoot|z:tr|z:th|z:td|z:colgroup|z:col">
    <xsl:element name="{local-name()}">
      <xsl:apply-templates select="@*" mode="attr"/>
      <xsl:copy-of select="@colspan|@rowspan|@span"/>
      <xsl:apply-templates/>
    </xsl:element>
  </xsl:template>

  <!-- an image, with its description as alternative text; a caption makes it a figure -->
  <xsl:template match="z:object">
    <xsl:variable name="img">
      <img src="{@src}" alt="{normalize-space(string-join(z:description, ' '))}">
        <xsl:apply-templates select="@*" mode="attr"/>
      </img>
    </xsl:variable>
    <xsl:choose>
      <xsl:when test="z:caption|following-sibling::*[1][self::z:caption[@ref = current()/@xml:id]]">
        <figure>
          <xsl:sequence select="$img"/>
          <figcaption>
            <xsl:apply-templates select="(z:caption|following-sibling::*[1][self::z:caption])/node()"/>
          </figcaption>
        </figure>
      </xsl:when>
      <xsl:otherwise>
        <xsl:sequence select="$img"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>
  <xsl:template match="z:caption[@ref = preceding-sibling::*[1][self::z:object]/@xml:id]"/>

  <xsl:template match="z:pagebreak">
    <span epub:type="pagebreak" role="doc-pagebreak" title="{@value}" aria-label="{@value}">
      <xsl:apply-templates select="@*" mode="attr"/>
    </span>
  </xsl:template>

  <xsl:template match="z:note">
    <aside epub:type="{if (@role = 'rearnote' or @class = 'rearnote') then 'rearnote' else 'footnote'}">
      <xsl:apply-templates select="@*[not(name() = 'role')]" mode="attr"/>
      <xsl:apply-templates/>
    </aside>
  </xsl:template>

  <xsl:template match="z:noteref|z:annoref">
    <a href="#{@ref}" epub:type="noteref">
      <xsl:apply-templates select="@*" mode="attr"/>
      <xsl:apply-templates/>
    </a>
  </xsl:template>

  <xsl:template match="z:annotation">
    <aside epub:type="annotation">
      <xsl:apply-templates select="@*" mode="attr"/>
      <xsl:apply-templates/>
    </aside>
  </xsl:template>

  <xsl:template match="z:ref">
    <a href="{if (starts-with(@ref, '#') or matches(@ref, '^[a-z]+:')) then @ref else concat('#', @ref)}">
      <xsl:apply-templates select="@*" mode="attr"/>
      <xsl:apply-templates/>
    </a>
  </xsl:template>

  <xsl:template match="z:description"/>

  <xsl:template match="m:math" xmlns:m="http://www.w3.org/1998/Math/MathML">
    <xsl:copy-of select="." copy-namespaces="no"/>
  </xsl:template>

  <!-- other elements: their content -->
  <xsl:template match="z:*">
    <span class="{local-name()}">
      <xsl:apply-templates select="@*" mode="attr"/>
      <xsl:apply-templates/>
    </span>
  </xsl:template>

</xsl:stylesheet>
