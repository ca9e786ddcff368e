package org.fensavia.pipeline.webservice.jaxb.job;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * A job with its status and, optionally, its nicename, batch id, script, messages, log and results.
 * 
 * <p>Classe Java pour anonymous complex type.
 * <p> Le fragment de sch√©ma suivant indique le contenu attendu figurant dans cette classe.
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{http://www.fensavia.org/ns/pipeline/data}nicename"/>
 *         &lt;element ref="{http://www.fensavia.org/ns/pipeline/data}batchId"/>
 *         &lt;element ref="{http://www.fensavia.org/ns/pipeline/data}script"/>
 *         &lt;element ref="{http://www.fensavia.org/ns/pipeline/data}messages"/>
 *         &lt;element ref="{http://www.fensavia.org/ns/pipeline/data}log"/>
 *         &lt;element ref="{http://www.fensavia.org/ns/pipeline/data}results"/>
 *       &lt;/choice>
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="href" use="required" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
 *       &lt;attribute name="status" use="required" type="{}job.status" />
 *       &lt;attribute name="priority" type="{}jobPriority" />
 *       &lt;attribute name="queue-position" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "nicenameOrBatchIdOrScript"
})
@XmlRootElement(name = "job")
public class Job {

    // Elements of the unbounded choice all land in this one list in document order. The same kind
    // may occur several times, in any order.
    @XmlElementRefs({
        // nicename and batchId are both JAXBElement<String>, so an instanceof check cannot tell
        // them apart. Compare getName() against the QNames in ObjectFactory instead. Log, Results,
        // Script and Messages appear as their own instances.
        @XmlElementRef(name = "log", namespace = "http://www.fensavia.org/ns/pipeline/data", type = Log.class, required = false),
        @XmlElementRef(name = "batchId", namespace = "http://www.fensavia.org/ns/pipeline/data", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "results", namespace = "http://www.fensavia.org/ns/pipeline/data", type = Results.class, required = false),
        @XmlElementRef(name = "script", namespace = "http://www.fensavia.org/ns/pipeline/data", type = Script.class, required = false),
        @XmlElementRef(name = "nicename", namespace = "http://www.fensavia.org/ns/pipeline/data", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "messages", namespace = "http://www.fensavia.org/ns/pipeline/data", type = Messages.class, required = false)
    })
    protected List<Object> nicenameOrBatchIdOrScript;
    // id is bound as a String from anySimpleType. Nothing here checks its form.
    @XmlAttribute(name = "id", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String id;
    @XmlAttribute(name = "href", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String href;
    // The schema requires status, but an object built in code still starts with it null.
    @XmlAttribute(name = "status", required = true)
    protected JobStatus status;
    @XmlAttribute(name = "priority")
    protected Priority priority;
    // priority and queuePosition are optional and stay null when absent. Unboxing queuePosition
    // straight to int throws NullPointerException for a job without a position.
    @XmlAttribute(name = "queue-position")
    protected Integer queuePosition;

    /**
     * Gets the value of the nicenameOrBatchIdOrScript property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the nicenameOrBatchIdOrScript property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNicenameOrBatchIdOrScript().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link Log }
     * {@link Script }
     * {@link Messages }
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link Results }
     * 
     * 
     */
    public List<Object> getNicenameOrBatchIdOrScript() {
        // The list is created lazily, so this never returns null. Items added to the returned list
        // become part of the job.
        if (nicenameOrBatchIdOrScript == null) {
            nicenameOrBatchIdOrScript = new ArrayList<Object>();
        }
        return this.nicenameOrBatchIdOrScript;
    }

    /**
     * Obtient la valeur de la propri√©t√© id.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getId() {
        return id;
    }

    /**
     * D√©finit la valeur de la propri√©t√© id.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Obtient la valeur de la propri√©t√© href.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getHref() {
        return href;
    }

    /**
     * D√©finit la valeur de la propri√©t√© href.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setHref(String value) {
        this.href = value;
    }

    /**
     * Obtient la valeur de la propri√©t√© status.
     *
     * @return
     *     possible object is
     *     {@link JobStatus }
     *
     */
    public JobStatus getStatus() {
        return status;
    }

    /**
     * D√©finit la valeur de la propri√©t√© status.
     *
     * @param value
     *     allowed object is
     *     {@link JobStatus }
     *
     */
    public void setStatus(JobStatus value) {
        this.status = value;
    }

    /**
     * Obtient la valeur de la propri√©t√© priority.
     *
     * @return
     *     possible object is
     *     {@link Priority }
     *
     */
    public Priority getPriority() {
        return priority;
    }

    /**
     * D√©finit la valeur de la propri√©t√© priority.
     *
     * @param value
     *     allowed object is
     *     {@link Priority }
     *
     */
    public void setPriority(Priority value) {
        this.priority = value;
    }

    /**
     * Obtient la valeur de la propri√©t√© queuePosition.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getQueuePosition() {
        return queuePosition;
    }

    /**
     * D√©finit la valeur de la propri√©t√© queuePosition.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setQueuePosition(Integer value) {
        this.queuePosition = value;
    }

}
