<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:pf="http://www.fensavia.org/ns/pipeline/functions" version="2.0" exclude-result-prefixes="#all">

  <!-- the media type of a file by the extension of its name; application/octet-stream when unknown -->
  <xsl:function name="pf:get-media-type" as="xs:string">
    <xsl:param name="href" as="xs:string"/>
    <xsl:variable name="ext" select="lower-case(replace(replace($href, '[?#].*$', ''), '^.*\.', ''))"/>
    <xsl:sequence select="(map {
      'xhtml':'application/xhtml+xml', 'html':'application/xhtml+xml', 'htm':'application/xhtml+xml',
      'css':'text/css', 'js':'application/javascript', 'xml':'application/xml', 'txt':'text/plain',
      'opf':'application/oebps-package+xml', 'ncx':'application/x-dtbncx+xml', 'smil':'application/smil+xml',
      'png':'image/png', 'jpg':'image/jpeg', 'jpeg':'image/jpeg', 'gif':'image/gif', 'svg':'image/svg+xml',
      'mp3':'audio/mpeg', 'mp4':'audio/mp4', 'm4a':'audio/mp4', 'wav':'audio/x-wav', 'ogg':'audio/ogg',
      'ttf':'font/ttf', 'otf':'font/otf', 'woff':'font/woff', 'woff2':'font/woff2',
      'pls':'application/pls+xml'}($ext), 'application/octet-stream')[1]"/>
  </xsl:function>

</xsl:stylesheet>
