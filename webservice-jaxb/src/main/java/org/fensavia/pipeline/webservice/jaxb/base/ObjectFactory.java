package org.fensavia.pipeline.webservice.jaxb.base;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the org.fensavia.pipeline.webservice.jaxb.base package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Nicename_QNAME = new QName("http://www.fensavia.org/ns/pipeline/data", "nicename");
    private final static QName _Description_QNAME = new QName("http://www.fensavia.org/ns/pipeline/data", "description");
    private final static QName _Trace_QNAME = new QName("http://www.fensavia.org/ns/pipeline/data", "trace");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: org.fensavia.pipeline.webservice.jaxb.base
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Dummy }
     * 
     */
    public Dummy createDummy() {
        // These factories only construct. The returned objects have every field null until set.
        return new Dummy();
    }

    /**
     * Create an instance of {@link Alive }
     * 
     */
    public Alive createAlive() {
        return new Alive();
    }

    /**
     * Create an instance of {@link Error }
     * 
     */
    public Error createError() {
        return new Error();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.fensavia.org/ns/pipeline/data", name = "nicename")
    public JAXBElement<String> createNicename(String value) {
        // The null third argument marks a global declaration rather than one scoped to a class.
        // Only the value varies between calls.
        return new JAXBElement<String>(_Nicename_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.fensavia.org/ns/pipeline/data", name = "description")
    public JAXBElement<String> createDescription(String value) {
        return new JAXBElement<String>(_Description_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.fensavia.org/ns/pipeline/data", name = "trace")
    public JAXBElement<String> createTrace(String value) {
        return new JAXBElement<String>(_Trace_QNAME, String.class, null, value);
    }

}
