<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:pxi="http://www.fensavia.org/ns/pipeline/xproc/internal" xmlns:c="http://www.w3.org/ns/xproc-step"
           xmlns:d="http://www.fensavia.org/ns/pipeline/data" xmlns:cx="http://xmlcalabash.com/ns/extensions"
           xmlns:pxf="http://exproc.org/proposed/steps/file" xmlns:pxp="http://exproc.org/proposed/steps" version="1.0">
  <p:documentation>
    EPUB steps. A publication is a file set (see fileset-utils) whose xml:base is the root of the container:
    d:file/@href is the path in the container (e.g. EPUB/package.opf), without mimetype and META-INF/container.xml,
    which px:epub3-store adds.
  </p:documentation>

  <p:import href="http://xmlcalabash.com/extension/steps/library-1.0.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/common-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/file-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/zip-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/mediatype-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/epubcheck-adapter/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/ace-adapter/library.xpl"/>

  <p:declare-step type="px:epub-load" name="main">
    <p:documentation>Unzips the EPUB href (into temp-dir, or a new folder in the system's temporary folder) and
      gives the file set of the publication (media types from the package document) and, on in-memory, the
      package document.</p:documentation>
    <p:output port="fileset" primary="true"/>
    <p:output port="in-memory">
      <p:pipe step="opf" port="result"/>
    </p:output>
    <p:option name="href" required="true"/>
    <p:option name="temp-dir" select="''"/>
    <cx:java-properties/>
    <p:choose>
      <p:when test="$temp-dir = ''">
        <p:output port="result">
          <p:pipe step="tempfile" port="result"/>
        </p:output>
        <pxf:tempfile name="tempfile" prefix="epub" delete-on-exit="true">
          <p:with-option name="href" select="concat('file://', /*/c:param[@name = 'java.io.tmpdir']/@value, '/')"/>
        </pxf:tempfile>
      </p:when>
      <p:otherwise>
        <p:output port="result"/>
        <p:identity>
          <p:input port="source"><p:inline><c:result/></p:inline></p:input>
        </p:identity>
      </p:otherwise>
    </p:choose>
    <px:unzip-fileset name="unzip">
      <p:with-option name="href" select="$href"/>
      <p:with-option name="unzip-dir" select="if ($temp-dir != '') then $temp-dir else concat(/c:result, '.d/')"/>
    </px:unzip-fileset>
    <px:load name="container">
      <p:with-option name="href" select="resolve-uri('META-INF/container.xml', base-uri(/*))"/>
    </px:load>
    <px:load name="opf">
      <p:with-option name="href" select="resolve-uri(concat('../', (//*[local-name() = 'rootfile'])[1]/@full-path), base-uri(/*))"/>
    </px:load>
    <p:xslt>
      <p:input port="source">
        <p:pipe step="unzip" port="result"/>
        <p:pipe step="opf" port="result"/>
      </p:input>
      <p:input port="stylesheet">
        <p:document href="epub-load.xsl"/>
      </p:input>
      <p:input port="parameters"><p:empty/></p:input>
    </p:xslt>
    <px:mediatype-detect/>
  </p:declare-step>

  <p:declare-step type="px:epub3-spine" name="main">
    <p:documentation>The content documents of the unzipped EPUB 3 whose package document is at the URI opf, in
      spine order (the navigation document left out); their media overlays; and the package's metadata (dc:*) as
      the head of an XHTML document, whose body holds the page-list of the navigation document (links made absolute).</p:documentation>
    <p:output port="result" primary="true" sequence="true">
      <p:pipe step="docs" port="matched"/>
    </p:output>
    <p:output port="media-overlays" sequence="true">
      <p:pipe step="docs" port="not-matched"/>
    </p:output>
    <p:output port="metadata">
      <p:pipe step="spine" port="secondary"/>
    </p:output>
    <p:option name="opf" required="true"/>
    <px:load>
      <p:with-option name="href" select="$opf"/>
    </px:load>
    <p:xslt name="spine">
      <p:input port="stylesheet">
        <p:document href="epub3-spine.xsl"/>
      </p:input>
      <p:input port="parameters">
        <p:empty/>
      </p:input>
    </p:xslt>
    <p:for-each>
      <p:iteration-source select="//d:file"/>
      <px:load>
        <p:with-option name="href" select="/*/@href"/>
      </px:load>
    </p:for-each>
    <p:split-sequence name="docs" test="/h:html" xmlns:h="http://www.w3.org/1999/xhtml"/>
  </p:declare-step>

  <p:declare-step type="px:epub3-create-nav">
    <p:documentation>The navigation document (at output-base-uri) of the content documents on source, in
      reading order: its toc from their headings (h1-h6, linked by their id or that of their section), its
      page-list from their page breaks (epub:type="pagebreak", numbered by title, aria-label or text).</p:documentation>
    <p:input port="source" sequence="true"/>
    <p:output port="result"/>
    <p:option name="output-base-uri" required="true"/>
    <p:xslt>
      <p:input port="stylesheet">
        <p:document href="nav.xsl"/>
      </p:input>
      <p:with-param name="output-base-uri" select="$output-base-uri"><p:empty/></p:with-param>
      <p:with-option name="output-base-uri" select="$output-base-uri"><p:empty/></p:with-option>
    </p:xslt>
  </p:declare-step>

  <p:declare-step type="px:epub3-create-package-doc" name="main">
    <p:documentation>The package document (at output-base-uri) of the publication file set: a manifest item for
      each file (properties: those of d:file/@properties, such as nav or cover-image, and mathml, svg, scripted and
      remote-resources as the content documents show; media-overlay from d:file/@media-overlay, the href of the
      SMIL file), the content documents in file set order as spine (the nav document left out), and the
      metadata given (with media:duration from the d:file/@duration of media overlays) (an opf:metadata with dc:* elements) completed with identifier, title, language and
      dcterms:modified.</p:documentation>
    <p:input port="source" primary="true"/>
    <p:input port="in-memory" sequence="true"/>
    <p:input port="metadata"/>
    <p:output port="result"/>
    <p:option name="output-base-uri" required="true"/>
    <px:mediatype-detect name="fileset"/>
    <p:xslt>
      <p:input port="source">
        <p:pipe step="fileset" port="result"/>
        <p:pipe step="main" port="metadata"/>
        <p:pipe step="main" port="in-memory"/>
      </p:input>
      <p:input port="stylesheet">
        <p:document href="package-doc.xsl"/>
      </p:input>
      <p:with-param name="output-base-uri" select="$output-base-uri"><p:empty/></p:with-param>
      <p:with-option name="output-base-uri" select="$output-base-uri"><p:empty/></p:with-option>
    </p:xslt>
    <p:uuid match="dc:identifier[. = 'UUID']/text()" xmlns:dc="http://purl.org/dc/elements/1.1/"/>
  </p:declare-step>

  <p:declare-step type="px:epub3-create-mediaoverlays" name="main">
    <p:documentation>Media overlays for the publication file set on source from the audio clips (a d:audio-clips of
      px:smil-to-audio-clips) of the SMIL files of its original: one per content document that clips refer to (by
      @original-href), beside it with the extension .smil. result: the file set with the media overlays (their
      @duration in seconds, for px:epub3-create-package-doc) and the content documents' @media-overlay;
      in-memory: the media overlays.</p:documentation>
    <p:input port="source" primary="true"/>
    <p:input port="clips"/>
    <p:output port="result" primary="true"/>
    <p:output port="in-memory" sequence="true">
      <p:pipe step="mo" port="secondary"/>
    </p:output>
    <p:xslt name="mo">
      <p:input port="source">
        <p:pipe step="main" port="source"/>
        <p:pipe step="main" port="clips"/>
      </p:input>
      <p:input port="stylesheet">
        <p:document href="mediaoverlays.xsl"/>
      </p:input>
      <p:input port="parameters"><p:empty/></p:input>
    </p:xslt>
  </p:declare-step>

  <p:declare-step type="px:epub3-store" name="main">
    <p:documentation>Zips the publication into the EPUB file href: mimetype first and stored, then
      META-INF/container.xml (a rootfile for each package document of the file set, in its order, the first the
      default rendition, with the d:file's attributes in the rendition namespace), then the files, from in-memory or
      from their original-href. The result is the list of the zip (c:zipfile).</p:documentation>
    <p:input port="fileset.in" primary="true"/>
    <p:input port="in-memory.in" sequence="true"/>
    <p:output port="result"/>
    <p:option name="href" required="true"/>
    <p:xslt name="manifest">
      <p:input port="source">
        <p:pipe step="main" port="fileset.in"/>
        <p:pipe step="main" port="in-memory.in"/>
      </p:input>
      <p:input port="stylesheet">
        <p:document href="ocf.xsl"/>
      </p:input>
      <p:input port="parameters"><p:empty/></p:input>
    </p:xslt>
    <pxp:zip command="create">
      <p:input port="source">
        <p:pipe step="manifest" port="secondary"/>
        <p:pipe step="main" port="in-memory.in"/>
      </p:input>
      <p:input port="manifest">
        <p:pipe step="manifest" port="result"/>
      </p:input>
      <p:with-option name="href" select="$href"/>
    </pxp:zip>
  </p:declare-step>

  <p:declare-step type="px:epub-validate" name="main">
    <p:documentation>Checks the EPUB file href with the EPUB checker (pxi:epubcheck) and, when
      accessibility-check is true, the accessibility checker (pxi:ace): one d:validation-report with the
      errors of both.</p:documentation>
    <p:output port="result"/>
    <p:option name="href" required="true"/>
    <p:option name="accessibility-check" select="'false'"/>
    <pxi:epubcheck name="epubcheck">
      <p:with-option name="href" select="$href"/>
    </pxi:epubcheck>
    <p:choose name="ace">
      <p:when test="$accessibility-check = 'true'">
        <p:output port="result"/>
        <pxi:ace>
          <p:with-option name="href" select="$href"/>
        </pxi:ace>
      </p:when>
      <p:otherwise>
        <p:output port="result"/>
        <p:identity>
          <p:input port="source"><p:inline><d:validation-report valid="true"/></p:inline></p:input>
        </p:identity>
      </p:otherwise>
    </p:choose>
    <p:wrap-sequence wrapper="d:validation-report">
      <p:input port="source">
        <p:pipe step="epubcheck" port="result"/>
        <p:pipe step="ace" port="result"/>
      </p:input>
    </p:wrap-sequence>
    <p:add-attribute match="/*" attribute-name="valid">
      <p:with-option name="attribute-value" select="not(/*/*/@valid = 'false')"/>
    </p:add-attribute>
    <p:unwrap match="/*/*"/>
  </p:declare-step>

  <p:declare-step type="px:handle-validation-report" name="main">
    <p:documentation>Acts on validation reports as a validation option says: mode abort ends the run with an error
      when a report is not valid, mode report logs each error as a warning, mode off does nothing. The source
      passes on, so that steps that use it come after the check.</p:documentation>
    <p:input port="source" primary="true" sequence="true"/>
    <p:input port="report" sequence="true"/>
    <p:output port="result" sequence="true"/>
    <p:option name="mode" select="'report'"/>
    <p:option name="what" select="'The input'"/>
    <p:wrap-sequence wrapper="d:validation-reports" name="reports">
      <p:input port="source">
        <p:pipe step="main" port="report"/>
      </p:input>
    </p:wrap-sequence>
    <p:choose>
      <p:when test="$mode = 'abort' and //d:validation-report/@valid = 'false'">
        <p:output port="result" sequence="true"><p:empty/></p:output>
        <pxi:error code="PEU01" message="$1 is not valid: $2">
          <p:input port="source"><p:empty/></p:input>
          <p:with-option name="param1" select="$what"/>
          <p:with-option name="param2" select="string-join(((//d:error)[1]/(@file, @line), normalize-space((//d:error)[1])), ': ')"/>
        </pxi:error>
      </p:when>
      <p:when test="$mode = 'report'">
        <p:output port="result" sequence="true"/>
        <px:log-error severity="WARN">
          <p:input port="source">
            <p:pipe step="main" port="source"/>
          </p:input>
          <p:input port="error">
            <p:pipe step="reports" port="result"/>
          </p:input>
        </px:log-error>
      </p:when>
      <p:otherwise>
        <p:output port="result" sequence="true"/>
        <p:identity>
          <p:input port="source">
            <p:pipe step="main" port="source"/>
          </p:input>
        </p:identity>
      </p:otherwise>
    </p:choose>
  </p:declare-step>

</p:library>
