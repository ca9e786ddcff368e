<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
 version="1.0">

  <p:import href="http://www.fensavia.org/pipeline/modules/asciimath-utils/library.xpl"/>

  <p:declare-step type="px:dtbook-to-odt" name="main">
    <p:documentation>A DTBook to the parts of an ODT package: fileset has the package (output-dir plus the name of
      the DTBook with .odt) as its xml:base; in-memory: content.xml, styles.xml, meta.xml and the formula objects.
      asciimath: how math is shown (ASCIIMATH, MATHML or BOTH); images: EMBED in the package or LINK to images
      beside it.</p:documentation>
    <p:input port="source"/>
    <p:output port="fileset" primary="true">
      <p:pipe step="content" port="result"/>
    </p:output>
    <p:output port="in-memory" sequence="true">
      <p:pipe step="content" port="secondary"/>
    </p:output>
    <p:option name="output-dir" required="true"/>
    <p:option name="asciimath" select="'ASCIIMATH'"/>
    <p:option name="images" select="'EMBED'"/>
    <p:variable name="odt" select="concat($output-dir, replace(replace(base-uri(/*), '^.*/', ''), '\.[^.]*$', ''), '.odt/')"/>
    <px:asciimath-alttext/>
    <p:xslt name="content">
      <p:input port="stylesheet">
        <p:document href="content.xsl"/>
      </p:input>
      <p:with-param name="output-dir" select="$odt"/>
      <p:with-param name="asciimath" select="$asciimath"/>
      <p:with-param name="images" select="$images"/>
    </p:xslt>
  </p:declare-step>

</p:library>
