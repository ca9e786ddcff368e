<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:dtbook-to-rtf.script" name="main" version="1.0">
  <p:documentation>Transforms a DTBook document into an RTF (Rich Text Format) document in the result directory.</p:documentation>
  <p:input port="source" primary="true" px:media-type="application/x-dtbook+xml">
    <p:documentation>The DTBook document.</p:documentation>
  </p:input>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the RTF document.</p:documentation>
  </p:option>

  <p:xslt>
    <p:input port="stylesheet">
      <p:document href="dtbook-to-rtf.xsl"/>
    </p:input>
    <p:input port="parameters">
      <p:empty/>
    </p:input>
  </p:xslt>
  <p:store method="text" encoding="US-ASCII">
    <p:with-option name="href" select="concat($result, replace(replace(base-uri(/*), '^.*/', ''), '\.[^.]*$', ''), '.rtf')">
      <p:pipe step="main" port="source"/>
    </p:with-option>
  </p:store>
</p:declare-step>
