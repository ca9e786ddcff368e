package org.fensavia.pipeline.webservice.jaxb.job;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the org.fensavia.pipeline.webservice.jaxb.job package. 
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
    private final static QName _Version_QNAME = new QName("http://www.fensavia.org/ns/pipeline/data", "version");
    private final static QName _Homepage_QNAME = new QName("http://www.fensavia.org/ns/pipeline/data", "homepage");
    /**
     * batchId and nicename are the two JAXBElement<String> kinds in Job's mixed list. Readers of
     * that list tell them apart by these QNames.
     */
    private final static QName _BatchId_QNAME = new QName("http://www.fensavia.org/ns/pipeline/data", "batchId");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: org.fensavia.pipeline.webservice.jaxb.job
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Messages }
     * 
     */
    public Messages createMessages() {
        // These factories only construct. List fields start null and are created on the first
        // getter call.
        return new Messages();
    }

    /**
     * Create an instance of {@link Dummy }
     * 
     */
    public Dummy createDummy() {
        return new Dummy();
    }

    /**
     * Create an instance of {@link Script }
     * 
     */
    public Script createScript() {
        return new Script();
    }

    /**
     * Create an instance of {@link Input }
     * 
     */
    public Input createInput() {
        return new Input();
    }

    /**
     * Create an instance of {@link Option }
     * 
     */
    public Option createOption() {
        return new Option();
    }

    /**
     * Create an instance of {@link Output }
     * 
     */
    public Output createOutput() {
        return new Output();
    }

    /**
     * Create an instance of {@link Job }
     * 
     */
    public Job createJob() {
        return new Job();
    }

    /**
     * Create an instance of {@link Messages.Message }
     * 
     */
    public Messages.Message createMessagesMessage() {
        // Message is a nested class with no root element of its own, so it only marshals inside
        // Messages or inside another Message.
        return new Messages.Message();
    }

    /**
     * Create an instance of {@link Log }
     * 
     */
    public Log createLog() {
        return new Log();
    }

    /**
     * Create an instance of {@link Results }
     * 
     */
    public Results createResults() {
        return new Results();
    }

    /**
     * Create an instance of {@link Result }
     * 
     */
    public Result createResult() {
        return new Result();
    }

    /**
     * Create an instance of {@link Jobs }
     * 
     */
    public Jobs createJobs() {
        return new Jobs();
    }

    /**
     * Create an instance of {@link JobSize }
     * 
     */
    public JobSize createJobSize() {
        return new JobSize();
    }

    /**
     * Create an instance of {@link JobSizes }
     * 
     */
    public JobSizes createJobSizes() {
        return new JobSizes();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.fensavia.org/ns/pipeline/data", name = "nicename")
    public JAXBElement<String> createNicename(String value) {
        // The null scope argument makes these global declarations, which is what lets Job's
        // @XmlElementRef entries resolve nicename and batchId.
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
    @XmlElementDecl(namespace = "http://www.fensavia.org/ns/pipeline/data", name = "version")
    public JAXBElement<String> createVersion(String value) {
        return new JAXBElement<String>(_Version_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.fensavia.org/ns/pipeline/data", name = "homepage")
    public JAXBElement<String> createHomepage(String value) {
        return new JAXBElement<String>(_Homepage_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.fensavia.org/ns/pipeline/data", name = "batchId")
    public JAXBElement<String> createBatchId(String value) {
        // The value is stored as given. An empty or null batch id is not rejected here.
        return new JAXBElement<String>(_BatchId_QNAME, String.class, null, value);
    }

}
