<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:dtb="http://www.daisy.org/z3986/2005/dtbook/"
                xmlns="http://www.daisy.org/ns/z3998/authoring/" version="2.0" exclude-result-prefixes="#all">
  <xsl:template match="/">
    <xsl:variable name="meta" select="/*/dtb:head/dtb:meta[@content != '']"/>
    <xsl:variable name="lang" select="(/*/@xml:lang, $meta[lower-case(@name) = 'dc:language']/@content, 'en')[1]"/>
    <head>
      <meta rel="z3998:profile" resource="http://www.daisy.org/z3998/2012/auth/profiles/book/1.0/">
        <meta property="z3998:name" content="book"/>
        <meta property="z3998:version" content="1.0"/>
      </meta>
      <meta rel="z3998:rdfa-context" resource="http://www.daisy.org/z3998/2012/vocab/context/default/"/>
      <meta property="dc:identifier"
            content="{(($meta[lower-case(@name) = 'dc:identifier'], $meta[@name = 'dtb:uid'])[1]/@content,
                                 replace(base-uri(/*), '^.*/|\.[^.]*$', ''))[1]}"/>
      <meta property="dc:title"
            content="{($meta[lower-case(@name) = 'dc:title']/@content, normalize-space((//dtb:doctitle)[1]))[1]}"/>
      <meta property="dc:language" content="{Q{java:org.fensavia.pipeline.common.NormalizeLang}normalize($lang)}"/>
      <xsl:for-each select="$meta[starts-with(lower-case(@name), 'dc:')
                                  and not(lower-case(@name) = ('dc:identifier', 'dc:title', 'dc:language'))]">
        <meta property="{lower-case(@name)}" content="{@content}"/>
      </xsl:for-each>
    </head>
  </xsl:template>
</xsl:stylesheet>
