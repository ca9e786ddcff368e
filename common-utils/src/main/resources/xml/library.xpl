<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:pxi="http://www.fensavia.org/ns/pipeline/xproc/internal" version="1.0">
  <p:documentation>Error reporting steps, implemented in Java.</p:documentation>

  <p:declare-step type="pxi:error">
    <p:documentation>Ends the run with error code (in namespace code-namespace) and message ($1 ... $9 replaced by param1 ... param9).</p:documentation>
    <p:input port="source" sequence="true"/>
    <p:option name="code" required="true"/>
    <p:option name="code-prefix" select="'px'"/>
    <p:option name="code-namespace" select="'http://www.fensavia.org/ns/pipeline/xproc'"/>
    <p:option name="message" required="true"/>
    <p:option name="param1" select="''"/>
    <p:option name="param2" select="''"/>
    <p:option name="param3" select="''"/>
  </p:declare-step>

  <p:declare-step type="px:log-error">
    <p:documentation>Logs the errors of a p:catch and passes the source on.</p:documentation>
    <p:input port="source" primary="true" sequence="true"/>
    <p:input port="error"/>
    <p:output port="result" sequence="true"/>
    <p:option name="severity" select="'ERROR'"/>
  </p:declare-step>

</p:library>
