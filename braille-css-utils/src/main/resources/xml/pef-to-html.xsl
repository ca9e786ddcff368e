<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" version="2.0"
                xmlns="http://www.w3.org/1999/xhtml" xmlns:pef="http://www.daisy.org/ns/2008/pef"
                exclude-result-prefixes="#all">
  <xsl:param name="lang" select="''"/>
  <xsl:param name="title" select="''"/>
  <xsl:template match="/">
    <xsl:variable name="brai" select="if ($lang) then replace($lang, '^([a-zA-Z]+)(-[a-zA-Z]{4}(-|$))?', '$1-Brai$3') else 'und-Brai'"/>
    <html xml:lang="{$brai}" lang="{$brai}">
      <head>
        <meta charset="UTF-8"/>
        <title><xsl:value-of select="$title"/></title>
      </head>
      <body>
        <xsl:for-each select="//pef:page">
          <div class="page" id="page-{position()}">
            <xsl:for-each select="pef:row">
              <p><xsl:value-of select="if (string(.)) then string(.) else '&#x2800;'"/></p>
            </xsl:for-each>
          </div>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
