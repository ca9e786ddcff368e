package org.fensavia.pipeline.webservice.jaxb.job;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Sizes of files in group : contexte files, outputs files.
 * 
 * <p>Classe Java pour anonymous complex type.
 * <p> Le fragment de sch√©ma suivant indique le contenu attendu figurant dans cette classe.
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="log" use="required" type="{http://www.w3.org/2001/XMLSchema}long" />
 *       &lt;attribute name="context" use="required" type="{http://www.w3.org/2001/XMLSchema}long" />
 *       &lt;attribute name="output" use="required" type="{http://www.w3.org/2001/XMLSchema}long" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "jobSize")
public class JobSize {

    /**
     * id is a String bound from anySimpleType. Nothing in this class ties it to a Job id.
     */
    @XmlAttribute(name = "id", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String id;
    /**
     * The three sizes are primitive longs, so a missing attribute reads back as 0, and zero cannot
     * be told from absent. No unit is fixed here, and nothing relates log, context and output to
     * each other.
     */
    @XmlAttribute(name = "log", required = true)
    protected long log;
    @XmlAttribute(name = "context", required = true)
    protected long context;
    @XmlAttribute(name = "output", required = true)
    protected long output;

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
     * Obtient la valeur de la propri√©t√© log.
     * 
     */
    public long getLog() {
        return log;
    }

    /**
     * D√©finit la valeur de la propri√©t√© log.
     * 
     */
    public void setLog(long value) {
        // The setters accept any long, negative values included.
        this.log = value;
    }

    /**
     * Obtient la valeur de la propri√©t√© context.
     * 
     */
    public long getContext() {
        return context;
    }

    /**
     * D√©finit la valeur de la propri√©t√© context.
     * 
     */
    public void setContext(long value) {
        this.context = value;
    }

    /**
     * Obtient la valeur de la propri√©t√© output.
     * 
     */
    public long getOutput() {
        return output;
    }

    /**
     * D√©finit la valeur de la propri√©t√© output.
     * 
     */
    public void setOutput(long value) {
        this.output = value;
    }

}
