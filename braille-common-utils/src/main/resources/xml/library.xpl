<p:library xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
           xmlns:cx="http://xmlcalabash.com/ns/extensions" version="1.0">

  <p:import href="http://xmlcalabash.com/extension/steps/library-1.0.xpl"/>

  <p:declare-step type="px:transform" name="main">
    <p:documentation>Runs on the source the transform that a transform provider offers for the query, e.g.
      (input:css)(output:pef)(locale:en): the XProc of the transform gets the query in its option query.</p:documentation>
    <p:input port="source"/>
    <p:output port="result" sequence="true"/>
    <p:option name="query" required="true"/>
    <p:load name="pipeline">
      <p:with-option name="href" select="Q{java:org.fensavia.pipeline.braille.common.Transforms}xproc($query)"/>
    </p:load>
    <p:add-attribute match="cx:option" attribute-name="value" name="options">
      <p:input port="source">
        <p:inline><cx:options><cx:option name="query"/></cx:options></p:inline>
      </p:input>
      <p:with-option name="attribute-value" select="$query"/>
    </p:add-attribute>
    <cx:eval>
      <p:input port="source"><p:pipe step="main" port="source"/></p:input>
      <p:input port="pipeline"><p:pipe step="pipeline" port="result"/></p:input>
      <p:input port="options"><p:pipe step="options" port="result"/></p:input>
    </cx:eval>
  </p:declare-step>

</p:library>
