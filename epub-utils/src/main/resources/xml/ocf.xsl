<?xml version="1.0" encoding="UTF-8"?>
<!-- The zip manifest of an EPUB: collection() is the file set, then the documents in memory. The mimetype file
     and the container document are secondary results. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:c="http://www.w3.org/ns/xproc-step"
                xmlns:d="http://www.fensavia.org/ns/pipeline/data" version="2.0" exclude-result-prefixes="#all">
  <xsl:template match="/d:fileset">
    <xsl:variable name="base" select="base-uri(.)"/>
    <xsl:variable name="memory" select="collection()[position() gt 1]/base-uri(*)"/>
    <xsl:variable name="files" select="d:file[not(@href = ('mimetype', 'META-INF/container.xml'))]"/>
    <xsl:result-document href="{resolve-uri('mimetype', $base)}">
      <c:data>application/epub+zip</c:data>
    </xsl:result-document>
    <xsl:result-document href="{resolve-uri('META-INF/container.xml', $base)}">
      <container xmlns="urn:oasis:names:tc:opendocument:xmlns:container" version="1.0">
        <rootfiles>
          <xsl:for-each select="$files[@media-type = 'application/oebps-package+xml']">
            <rootfile full-path="{@href}" media-type="application/oebps-package+xml">
              <xsl:copy-of select="@*[namespace-uri() = 'http://www.idpf.org/2013/rendition']"/>
            </rootfile>
          </xsl:for-each>
        </rootfiles>
      </container>
    </xsl:result-document>
    <c:zip-manifest>
      <c:entry name="mimetype" href="{resolve-uri('mimetype', $base)}" compression-method="stored" method="text"/>
      <c:entry name="META-INF/container.xml" href="{resolve-uri('META-INF/container.xml', $base)}"/>
      <xsl:for-each select="$files">
        <xsl:variable name="uri" select="string(resolve-uri(@href, $base))"/>
        <c:entry name="{@href}" href="{if ($uri = $memory or not(@original-href)) then $uri else resolve-uri(@original-href, $base)}"/>
      </xsl:for-each>
    </c:zip-manifest>
  </xsl:template>
</xsl:stylesheet>
