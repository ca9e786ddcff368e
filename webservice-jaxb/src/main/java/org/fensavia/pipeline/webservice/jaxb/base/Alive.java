package org.fensavia.pipeline.webservice.jaxb.base;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour anonymous complex type.
 * <p> Le fragment de sch√©ma suivant indique le contenu attendu figurant dans cette classe.
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="localfs" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="authentication" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "alive")
public class Alive {

    /**
     * The schema marks all three attributes as required, but no code here checks that. Any of
     * these fields can be null until a caller sets it. A null attribute is left out of the
     * marshalled element.
     */
    @XmlAttribute(name = "localfs", required = true)
    protected String localfs;
    @XmlAttribute(name = "authentication", required = true)
    protected String authentication;
    /**
     * version is stored as a plain string. Its format is never parsed or compared here.
     */
    @XmlAttribute(name = "version", required = true)
    protected String version;

    /**
     * Obtient la valeur de la propri√©t√© localfs.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLocalfs() {
        return localfs;
    }

    /**
     * D√©finit la valeur de la propri√©t√© localfs.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLocalfs(String value) {
        // Stores the reference as given, including null. None of the setters trim or validate.
        this.localfs = value;
    }

    /**
     * Obtient la valeur de la propri√©t√© authentication.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAuthentication() {
        return authentication;
    }

    /**
     * D√©finit la valeur de la propri√©t√© authentication.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAuthentication(String value) {
        this.authentication = value;
    }

    /**
     * Obtient la valeur de la propri√©t√© version.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getVersion() {
        return version;
    }

    /**
     * D√©finit la valeur de la propri√©t√© version.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setVersion(String value) {
        this.version = value;
    }

}
