<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc" version="1.0">

  <p:declare-step type="px:css-cascade">
    <p:documentation>Styles each element of the source (a style attribute with its declarations) by the user agent
      stylesheets for the content type and medium (a media query such as "embossed and (width: 40)") and by the
      user stylesheet (a URI).</p:documentation>
    <p:input port="source"/>
    <p:output port="result"/>
    <p:option name="medium" select="'embossed'"/>
    <p:option name="content-type" select="'application/xhtml+xml'"/>
    <p:option name="user-stylesheet" select="''"/>
  </p:declare-step>

</p:library>
