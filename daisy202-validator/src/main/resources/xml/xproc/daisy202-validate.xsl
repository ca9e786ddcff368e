<?xml version="1.0" encoding="UTF-8"?>
<!-- The rounds of the DAISY 2.02 validator: the files to load next (templates ncc, smil, content), the errors of a
     file that does not load or validate (c:errors), and the report. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:d="http://www.fensavia.org/ns/pipeline/data" xmlns:c="http://www.w3.org/ns/xproc-step"
                xmlns:h="http://www.w3.org/1999/xhtml" xmlns:pf="http://www.fensavia.org/ns/pipeline/functions"
                version="2.0" exclude-result-prefixes="#all">
  <xsl:import href="http://www.fensavia.org/pipeline/modules/smil-utils/clock-functions.xsl"/>
  <xsl:param name="ncc" select="''"/>
  <xsl:param name="href" select="''"/>

  <xsl:variable name="ncc-doc" select="collection()[h:html][base-uri(*) = $ncc]"/>
  <xsl:variable name="smils" select="collection()[smil/body/seq]"/>

  <xsl:function name="d:file" as="element()">
    <xsl:param name="uri" as="xs:string"/>
    <xsl:param name="schema" as="xs:string"/>
    <xsl:param name="referrer" as="xs:string"/>
    <xsl:choose>
      <xsl:when test="pf:file-exists($uri)"><d:file href="{$uri}" schema="{$schema}"/></xsl:when>
      <xsl:otherwise><d:error file="{$referrer}">missing file: <xsl:value-of select="$uri"/></d:error></xsl:otherwise>
    </xsl:choose>
  </xsl:function>

  <xsl:function name="d:uri" as="xs:string">
    <xsl:param name="ref" as="attribute()"/>
    <xsl:sequence select="string(resolve-uri(replace($ref, '#.*$', ''), base-uri($ref/..)))"/>
  </xsl:function>

  <xsl:template name="ncc">
    <d:files><xsl:sequence select="d:file($ncc, 'ncc', $ncc)"/></d:files>
  </xsl:template>

  <xsl:template name="smil">
    <d:files>
      <xsl:for-each select="distinct-values($ncc-doc//h:body//h:a/@href/d:uri(.))">
        <xsl:sequence select="d:file(., 'smil', $ncc)"/>
      </xsl:for-each>
      <xsl:if test="$ncc-doc and pf:file-exists(resolve-uri('master.smil', $ncc))">
        <d:file href="{resolve-uri('master.smil', $ncc)}" schema="msmil"/>
      </xsl:if>
    </d:files>
  </xsl:template>

  <xsl:template name="content">
    <d:files>
      <xsl:for-each-group select="collection()/smil//(text|audio|ref)/@src" group-by="d:uri(.)">
        <xsl:sequence select="d:file(current-grouping-key(), '', base-uri(..))
                              [self::d:error or matches(@href, '\.x?html?$', 'i') and @href != $ncc]"/>
      </xsl:for-each-group>
    </d:files>
  </xsl:template>

  <xsl:template match="c:errors">
    <d:errors>
      <xsl:for-each select="c:error">
        <d:error file="{$href}">can not be read: <xsl:value-of select="."/></d:error>
      </xsl:for-each>
    </d:errors>
  </xsl:template>

  <xsl:template name="report">
    <xsl:variable name="errors" as="element(d:error)*">
      <xsl:for-each select="collection()//d:error"><d:error><xsl:copy-of select="@*, node()"/></d:error></xsl:for-each>
      <xsl:for-each select="$ncc-doc">
        <xsl:for-each select="('dc:title', 'dc:identifier', 'dc:format')[not(. = $ncc-doc//h:meta/@name)]">
          <d:error file="{$ncc}">missing metadata: <xsl:value-of select="."/></d:error>
        </xsl:for-each>
        <xsl:for-each select="//h:meta[@name = ('dc:title', 'dc:identifier') and normalize-space(@content) = '']">
          <d:error file="{$ncc}">empty metadata: <xsl:value-of select="@name"/></d:error>
        </xsl:for-each>
        <xsl:for-each select="//h:body//h:a[contains(@href, '#')]">
          <xsl:variable name="smil" select="$smils[base-uri(*) = d:uri(current()/@href)]"/>
          <xsl:if test="$smil and not($smil//*[@id = substring-after(current()/@href, '#')])">
            <d:error file="{$ncc}">no element with the id of the link <xsl:value-of select="@href"/></d:error>
          </xsl:if>
        </xsl:for-each>
      </xsl:for-each>
      <xsl:for-each select="$smils">
        <xsl:variable name="smil" select="base-uri(*)"/>
        <xsl:for-each select="//text[contains(@src, '#')]">
          <xsl:variable name="content" select="collection()[h:html][base-uri(*) = d:uri(current()/@src)]"/>
          <xsl:if test="$content and not($content//*[@id = substring-after(current()/@src, '#')])">
            <d:error file="{$smil}">no element with the id of the link <xsl:value-of select="@src"/></d:error>
          </xsl:if>
        </xsl:for-each>
        <xsl:for-each select="//audio">
          <xsl:variable name="begin" select="pf:smil-clock-seconds(@clip-begin)"/>
          <xsl:variable name="end" select="pf:smil-clock-seconds(@clip-end)"/>
          <xsl:for-each select="(@clip-begin[empty($begin)], @clip-end[empty($end)])">
            <d:error file="{$smil}">bad clock value: <xsl:value-of select="name()"/>="<xsl:value-of select="."/>"</d:error>
          </xsl:for-each>
          <xsl:if test="$end lt $begin">
            <d:error file="{$smil}">clip-end before clip-begin in the audio of <xsl:value-of select="@src"/></d:error>
          </xsl:if>
        </xsl:for-each>
        <xsl:for-each select="//seq/@dur[empty(pf:smil-clock-seconds(.))]">
          <d:error file="{$smil}">bad clock value: dur="<xsl:value-of select="."/>"</d:error>
        </xsl:for-each>
      </xsl:for-each>
      <xsl:for-each select="collection()/*[not(self::h:html or self::smil or self::d:*)]">
        <d:error file="{base-uri()}">not an XHTML document</d:error>
      </xsl:for-each>
    </xsl:variable>
    <d:validation-report valid="{empty($errors)}">
      <xsl:sequence select="$errors"/>
    </d:validation-report>
  </xsl:template>
</xsl:stylesheet>
