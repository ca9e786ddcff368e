<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:html-to-epub3.script" name="main" version="1.0">
  <p:documentation>Transforms (X)HTML documents into an EPUB 3 publication: NAME.epub in the result directory, named
    after the first document, with a navigation document made from the headings and page breaks.</p:documentation>
  <p:input port="source" primary="true" sequence="true" px:media-type="application/xhtml+xml">
    <p:documentation>The (X)HTML documents, in reading order.</p:documentation>
  </p:input>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the EPUB.</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/html-to-epub3/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl"/>

  <p:split-sequence test="position() = 1" name="first"/>
  <p:group>
    <p:variable name="name" select="replace(replace(base-uri(/*), '^.*/', ''), '\.[^.]*$', '')"/>
    <px:html-to-epub3 name="convert">
      <p:input port="source">
        <p:pipe step="main" port="source"/>
      </p:input>
      <p:with-option name="output-dir" select="concat($result, $name, '/')"/>
    </px:html-to-epub3>
    <px:epub3-store>
      <p:input port="in-memory.in">
        <p:pipe step="convert" port="in-memory"/>
      </p:input>
      <p:with-option name="href" select="concat($result, $name, '.epub')"/>
    </px:epub3-store>
    <p:sink/>
  </p:group>
</p:declare-step>
