<p:library xmlns:p="http://www.w3.org/ns/xproc" version="1.0"/>
