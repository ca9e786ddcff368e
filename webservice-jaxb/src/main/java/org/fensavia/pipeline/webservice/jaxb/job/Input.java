package org.fensavia.pipeline.webservice.jaxb.job;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Input file declaration
 * 
 * <p>Classe Java pour anonymous complex type.
 * <p> Le fragment de sch√©ma suivant indique le contenu attendu figurant dans cette classe.
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="mediaType" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="nicename" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="desc" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="required" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="sequence" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "input")
public class Input {

    /**
     * mediaType is the only optional attribute and stays null when absent. anySimpleType is bound
     * to String, so no value is checked or normalised.
     */
    @XmlAttribute(name = "mediaType")
    @XmlSchemaType(name = "anySimpleType")
    protected String mediaType;
    @XmlAttribute(name = "name", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String name;
    /**
     * nicename is an attribute here, whereas Job carries nicename as a child element.
     */
    @XmlAttribute(name = "nicename", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String nicename;
    @XmlAttribute(name = "desc", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String desc;
    /**
     * required and sequence are primitive booleans, so an absent attribute reads back as false.
     * After unmarshalling, false cannot be told apart from missing.
     */
    @XmlAttribute(name = "required", required = true)
    protected boolean required;
    @XmlAttribute(name = "sequence", required = true)
    protected boolean sequence;

    /**
     * Obtient la valeur de la propri√©t√© mediaType.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMediaType() {
        return mediaType;
    }

    /**
     * D√©finit la valeur de la propri√©t√© mediaType.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMediaType(String value) {
        this.mediaType = value;
    }

    /**
     * Obtient la valeur de la propri√©t√© name.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * D√©finit la valeur de la propri√©t√© name.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Obtient la valeur de la propri√©t√© nicename.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getNicename() {
        return nicename;
    }

    /**
     * D√©finit la valeur de la propri√©t√© nicename.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setNicename(String value) {
        this.nicename = value;
    }

    /**
     * Obtient la valeur de la propri√©t√© desc.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDesc() {
        return desc;
    }

    /**
     * D√©finit la valeur de la propri√©t√© desc.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDesc(String value) {
        this.desc = value;
    }

    /**
     * Obtient la valeur de la propri√©t√© required.
     * 
     */
    public boolean isRequired() {
        // Under field access JAXB reads the field, not this getter, so renaming accessors does not
        // change the XML.
        return required;
    }

    /**
     * D√©finit la valeur de la propri√©t√© required.
     * 
     */
    public void setRequired(boolean value) {
        this.required = value;
    }

    /**
     * Obtient la valeur de la propri√©t√© sequence.
     * 
     */
    public boolean isSequence() {
        return sequence;
    }

    /**
     * D√©finit la valeur de la propri√©t√© sequence.
     * 
     */
    public void setSequence(boolean value) {
        this.sequence = value;
    }

}
