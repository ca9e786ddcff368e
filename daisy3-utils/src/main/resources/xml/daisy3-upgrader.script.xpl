<?xml version="1.0" encoding="UTF-8"?>
<p:declare-step xmlns:p="http://www.w3.org/ns/xproc" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc"
                type="px:daisy3-upgrader.script" version="1.0">
  <p:documentation>Upgrades a DAISY 3 book of version 1.1.0 (Z39.86-2002) to version 2005 (Z39.86-2005): its package
    file, NCX, SMIL files and DTBook, with its other files, go to the result directory.</p:documentation>
  <p:option name="source" required="true" px:type="anyFileURI">
    <p:documentation>The package file (.opf) of the book.</p:documentation>
  </p:option>
  <p:option name="result" required="true" px:type="anyDirURI">
    <p:documentation>The directory for the upgraded book.</p:documentation>
  </p:option>

  <p:import href="http://www.fensavia.org/pipeline/modules/daisy3-utils/library.xpl"/>
  <p:import href="http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl"/>

  <px:daisy3-upgrade name="upgrade">
    <p:with-option name="opf" select="$source"/>
    <p:with-option name="output-dir" select="$result"/>
  </px:daisy3-upgrade>
  <px:fileset-store>
    <p:input port="in-memory.in">
      <p:pipe step="upgrade" port="in-memory"/>
    </p:input>
  </px:fileset-store>
  <p:sink/>
</p:declare-step>
