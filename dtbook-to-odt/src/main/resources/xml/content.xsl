<?xml version="1.0" encoding="UTF-8"?>
<!-- DTBook to the parts of an ODT package in $output-dir: the d:fileset of the package (the result), and as result
     documents content.xml, styles.xml, meta.xml and a formula object per MathML math (unless $asciimath is
     ASCIIMATH). -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:dtb="http://www.daisy.org/z3986/2005/dtbook/" xmlns:m="http://www.w3.org/1998/Math/MathML"
                xmlns:d="http://www.fensavia.org/ns/pipeline/data" xmlns:pf="http://www.fensavia.org/ns/pipeline/functions"
                xmlns:f="dtbook-to-odt"
                xmlns:office="urn:oasis:names:tc:opendocument:xmlns:office:1.0"
                xmlns:text="urn:oasis:names:tc:opendocument:xmlns:text:1.0"
                xmlns:table="urn:oasis:names:tc:opendocument:xmlns:table:1.0"
                xmlns:draw="urn:oasis:names:tc:opendocument:xmlns:drawing:1.0"
                xmlns:svg="urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0"
                xmlns:meta="urn:oasis:names:tc:opendocument:xmlns:meta:1.0"
                xmlns:dc="http://purl.org/dc/elements/1.1/" xmlns:xlink="http://www.w3.org/1999/xlink"
                version="2.0" exclude-result-prefixes="xs dtb m d pf f">
  <xsl:import href="http://www.fensavia.org/pipeline/modules/image-utils/library.xsl"/>

  <xsl:param name="output-dir" required="yes"/>
  <xsl:param name="asciimath" select="'ASCIIMATH'"/>
  <xsl:param name="images" select="'EMBED'"/>

  <xsl:key name="id" match="dtb:*[@id]" use="@id"/>
  <xsl:key name="ref" match="dtb:noteref|dtb:annoref" use="replace(@idref, '^#', '')"/>

  <!-- paragraphs (inline when inside another), containers of paragraphs; the other elements are inline -->
  <xsl:variable name="paras" select="('p', 'line', 'byline', 'dateline', 'author', 'title', 'doctitle', 'docauthor',
    'covertitle', 'bridgehead', 'hd', 'dt', 'caption', 'hr', 'pagenum', 'h1', 'h2', 'h3', 'h4', 'h5', 'h6')"/>
  <xsl:variable name="containers" select="('frontmatter', 'bodymatter', 'rearmatter', 'level', 'level1', 'level2',
    'level3', 'level4', 'level5', 'level6', 'div', 'sidebar', 'note', 'annotation', 'prodnote', 'blockquote', 'epigraph',
    'poem', 'linegroup', 'address', 'imggroup', 'dl', 'dd')"/>
  <xsl:variable name="blocks" select="($paras, $containers, 'list', 'table')"/>
  <xsl:variable name="spans" select="map {'em':'Emphasis', 'strong':'Strong_20_Emphasis', 'sub':'Subscript',
    'sup':'Superscript', 'code':'Source_20_Text', 'kbd':'Source_20_Text', 'samp':'Source_20_Text'}"/>
  <xsl:variable name="paragraphs" select="map {'doctitle':'Title', 'docauthor':'Subtitle', 'covertitle':'Subtitle',
    'bridgehead':'Heading', 'hd':'Heading', 'dt':'List_20_Heading', 'caption':'Caption', 'hr':'Horizontal_20_Line',
    'pagenum':'Page_20_number'}"/>
  <xsl:variable name="flows" select="map {'blockquote':'Quotations', 'epigraph':'Quotations', 'note':'Footnote',
    'annotation':'Footnote', 'dd':'List_20_Contents', 'imggroup':'Illustration'}"/>

  <xsl:template match="/">
    <d:fileset>
      <xsl:attribute name="xml:base" select="$output-dir"/>
      <d:file href="content.xml" media-type="text/xml"/>
      <d:file href="styles.xml" media-type="text/xml"/>
      <d:file href="meta.xml" media-type="text/xml"/>
      <xsl:for-each select="//m:math[$asciimath != 'ASCIIMATH']">
        <d:file href="Object{position()}/" media-type="application/vnd.oasis.opendocument.formula"/>
        <d:file href="Object{position()}/content.xml" media-type="text/xml"/>
      </xsl:for-each>
      <xsl:for-each-group select="//dtb:img/@src[not(matches(., '^[a-z]+:'))]" group-by="string(.)">
        <d:file href="{f:image-href(.)}" original-href="{resolve-uri(., base-uri(..))}"
                media-type="{for $e in replace(lower-case(.), '^.*\.', '')
                             return (map {'jpg':'image/jpeg', 'svg':'image/svg+xml'}($e), concat('image/', $e))[1]}"/>
      </xsl:for-each-group>
    </d:fileset>
    <xsl:result-document href="{resolve-uri('styles.xml', $output-dir)}">
      <xsl:copy-of select="doc('styles.xml')"/>
    </xsl:result-document>
    <xsl:result-document href="{resolve-uri('meta.xml', $output-dir)}">
      <xsl:variable name="meta" select="/*/dtb:head/dtb:meta"/>
      <office:document-meta office:version="1.2">
        <office:meta>
          <meta:generator>dtbook-to-odt</meta:generator>
          <dc:title>
            <xsl:value-of select="($meta[lower-case(@name) = 'dc:title']/@content, normalize-space((//dtb:doctitle)[1]))[1]"/>
          </dc:title>
          <xsl:for-each select="$meta[lower-case(@name) = 'dc:creator']">
            <dc:creator><xsl:value-of select="@content"/></dc:creator>
          </xsl:for-each>
          <dc:language>
            <xsl:value-of select="(/*/@xml:lang, $meta[lower-case(@name) = 'dc:language']/@content, 'en')[1]"/>
          </dc:language>
        </office:meta>
      </office:document-meta>
    </xsl:result-document>
    <xsl:result-document href="{resolve-uri('content.xml', $output-dir)}">
      <office:document-content office:version="1.2">
        <office:body>
          <office:text>
            <xsl:for-each select="dtb:dtbook/dtb:book/*">
              <xsl:call-template name="flow"/>
            </xsl:for-each>
          </office:text>
        </office:body>
      </office:document-content>
    </xsl:result-document>
  </xsl:template>

  <!-- the content of an element, with the runs of inline content as paragraphs of the style -->
  <xsl:template name="flow">
    <xsl:param name="style" select="($flows(local-name()), 'Text_20_body')[1]"/>
    <xsl:for-each-group select="node()" group-adjacent="exists(self::dtb:*[local-name() = $blocks] | self::m:math[@display = 'block'])">
      <xsl:choose>
        <xsl:when test="current-grouping-key()">
          <xsl:apply-templates select="current-group()">
            <xsl:with-param name="style" select="$style" tunnel="yes"/>
          </xsl:apply-templates>
        </xsl:when>
        <xsl:when test="current-group()/self::* or normalize-space(string-join(current-group(), ''))">
          <text:p text:style-name="{$style}">
            <xsl:apply-templates select="current-group()[not(self::text()[not(normalize-space())]
                                                             and (position() = 1 or position() = last()))]"/>
          </text:p>
        </xsl:when>
      </xsl:choose>
    </xsl:for-each-group>
  </xsl:template>

  <xsl:template match="dtb:*">
    <xsl:apply-templates/>
  </xsl:template>

  <xsl:template match="dtb:*[local-name() = $containers][not(f:in-para(.))]">
    <xsl:call-template name="flow"/>
  </xsl:template>

  <xsl:template match="dtb:*[local-name() = $paras][not(f:in-para(.))]">
    <xsl:param name="style" select="'Text_20_body'" tunnel="yes"/>
    <text:p text:style-name="{($paragraphs(local-name()), $style)[1]}">
      <xsl:apply-templates/>
    </text:p>
  </xsl:template>

  <xsl:template match="dtb:h1|dtb:h2|dtb:h3|dtb:h4|dtb:h5|dtb:h6|dtb:level/dtb:hd" priority="1">
    <xsl:variable name="level" select="if (self::dtb:hd) then min((count(ancestor::dtb:level), 6)) else substring(local-name(), 2)"/>
    <text:h text:style-name="Heading_20_{$level}" text:outline-level="{$level}">
      <xsl:apply-templates/>
    </text:h>
  </xsl:template>

  <xsl:template match="dtb:list">
    <text:list text:style-name="{if (@type = 'ol') then 'Numbering_20_123' else 'List_20_1'}">
      <xsl:for-each select="dtb:hd">
        <text:list-header>
          <text:p text:style-name="List_20_Heading">
            <xsl:apply-templates/>
          </text:p>
        </text:list-header>
      </xsl:for-each>
      <xsl:for-each select="dtb:li">
        <text:list-item>
          <xsl:call-template name="flow"/>
        </text:list-item>
      </xsl:for-each>
    </text:list>
  </xsl:template>

  <xsl:template match="dtb:table">
    <xsl:apply-templates select="dtb:caption"/>
    <table:table table:name="Table{count(preceding::dtb:table) + 1}">
      <table:table-column table:number-columns-repeated="{max(.//dtb:tr/sum((dtb:td|dtb:th)/xs:integer((@colspan, 1)[1])))}"/>
      <xsl:if test="dtb:thead">
        <table:table-header-rows>
          <xsl:apply-templates select="dtb:thead/dtb:tr"/>
        </table:table-header-rows>
      </xsl:if>
      <xsl:apply-templates select="dtb:tbody/dtb:tr, dtb:tr, dtb:tfoot/dtb:tr"/>
    </table:table>
  </xsl:template>
  <xsl:template match="dtb:table/dtb:caption" priority="1">
    <text:p text:style-name="Table">
      <xsl:apply-templates/>
    </text:p>
  </xsl:template>
  <xsl:template match="dtb:tr">
    <table:table-row>
      <xsl:for-each select="dtb:td|dtb:th">
        <table:table-cell office:value-type="string">
          <xsl:if test="@colspan > 1">
            <xsl:attribute name="table:number-columns-spanned" select="@colspan"/>
          </xsl:if>
          <xsl:if test="@rowspan > 1">
            <xsl:attribute name="table:number-rows-spanned" select="@rowspan"/>
          </xsl:if>
          <xsl:call-template name="flow">
            <xsl:with-param name="style" select="if (self::dtb:th) then 'Table_20_Heading' else 'Table_20_Contents'"/>
          </xsl:call-template>
        </table:table-cell>
        <xsl:for-each select="2 to xs:integer((@colspan, 1)[1])">
          <table:covered-table-cell/>
        </xsl:for-each>
      </xsl:for-each>
    </table:table-row>
  </xsl:template>

  <!-- notes go where they are referred to -->
  <xsl:template match="dtb:noteref|dtb:annoref">
    <xsl:variable name="note" select="key('id', replace(@idref, '^#', ''))[self::dtb:note or self::dtb:annotation]"/>
    <xsl:choose>
      <xsl:when test="$note and key('ref', $note[1]/@id)[1] is .">
        <text:note text:id="{generate-id()}" text:note-class="footnote">
          <text:note-citation>
            <xsl:value-of select="."/>
          </text:note-citation>
          <text:note-body>
            <xsl:for-each select="$note[1]">
              <xsl:call-template name="flow"/>
            </xsl:for-each>
          </text:note-body>
        </text:note>
      </xsl:when>
      <xsl:otherwise>
        <text:span text:style-name="Superscript">
          <xsl:apply-templates/>
        </text:span>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>
  <xsl:template match="dtb:note[key('ref', @id)]|dtb:annotation[key('ref', @id)]" priority="1"/>

  <xsl:template match="dtb:img">
    <xsl:variable name="size" select="pf:image-size-cm(resolve-uri(@src, base-uri(.)), 16)"/>
    <draw:frame draw:name="Image{count(preceding::dtb:img) + 1}" text:anchor-type="as-char" svg:width="{$size[1]}"
                svg:height="{$size[2]}">
      <draw:image xlink:href="{f:image-href(@src)}" xlink:type="simple" xlink:show="embed" xlink:actuate="onLoad"/>
      <svg:desc>
        <xsl:value-of select="@alt"/>
      </svg:desc>
    </draw:frame>
  </xsl:template>

  <!-- math: a formula object, its ASCIIMath text (the alttext), or both -->
  <xsl:template match="m:math">
    <xsl:variable name="n" select="count(preceding::m:math) + 1"/>
    <xsl:variable name="math">
      <xsl:if test="$asciimath != 'ASCIIMATH'">
        <draw:frame draw:name="Formula{$n}" text:anchor-type="as-char"
                    svg:width="{format-number(0.25 * max((2, string-length(@alttext))), '0.00')}cm" svg:height="0.6cm">
          <draw:object xlink:href="./Object{$n}" xlink:type="simple" xlink:show="embed" xlink:actuate="onLoad"/>
          <svg:desc>
            <xsl:value-of select="@alttext"/>
          </svg:desc>
        </draw:frame>
      </xsl:if>
      <xsl:value-of select="if ($asciimath = 'MATHML') then '' else concat(if ($asciimath = 'BOTH') then ' ' else '', @alttext)"/>
    </xsl:variable>
    <xsl:if test="$asciimath != 'ASCIIMATH'">
      <xsl:result-document href="{resolve-uri(concat('Object', $n, '/content.xml'), $output-dir)}">
        <xsl:copy copy-namespaces="no">
          <xsl:copy-of select="@*"/>
          <xsl:element name="m:mrow"><xsl:copy-of select="node()" copy-namespaces="no"/></xsl:element>
        </xsl:copy>
      </xsl:result-document>
    </xsl:if>
    <xsl:choose>
      <xsl:when test="@display = 'block' and not(f:in-para(.))">
        <text:p text:style-name="Text_20_body">
          <xsl:sequence select="$math"/>
        </text:p>
      </xsl:when>
      <xsl:otherwise>
        <xsl:sequence select="$math"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="dtb:*[$spans(local-name())]">
    <text:span text:style-name="{$spans(local-name())}">
      <xsl:apply-templates/>
    </text:span>
  </xsl:template>
  <xsl:template match="dtb:a">
    <text:a xlink:type="simple" xlink:href="{@href}">
      <xsl:apply-templates/>
    </text:a>
  </xsl:template>
  <xsl:template match="dtb:q">
    <xsl:text>“</xsl:text>
    <xsl:apply-templates/>
    <xsl:text>”</xsl:text>
  </xsl:template>
  <xsl:template match="dtb:br">
    <text:line-break/>
  </xsl:template>
  <xsl:template match="dtb:pagenum">
    <text:span text:style-name="Superscript">
      <xsl:value-of select="."/>
    </text:span>
  </xsl:template>

  <xsl:function name="f:in-para" as="xs:boolean">
    <xsl:param name="n" as="node()"/>
    <xsl:sequence select="exists($n/ancestor::dtb:*[local-name() = $paras])"/>
  </xsl:function>

  <!-- the image in the package (Pictures/...), or beside it -->
  <xsl:function name="f:image-href" as="xs:string">
    <xsl:param name="src" as="xs:string"/>
    <xsl:sequence select="if (matches($src, '^[a-z]+:')) then $src
                          else if ($images = 'LINK') then concat('../', $src)
                          else concat('Pictures/', replace($src, '^(\.\./)+', ''))"/>
  </xsl:function>
</xsl:stylesheet>
