<p:library xmlns:p="http://www.w3.org/ns/xproc" version="1.0">
  <p:import href="html-to-pef.xpl"/>
</p:library>
