package org.fensavia.pipeline.webservice.jaxb.base;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour anonymous complex type.
 * <p> Le fragment de sch√©ma suivant indique le contenu attendu figurant dans cette classe.
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="trace" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="query" use="required" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "error")
public class Error {

    // Within this package the simple name Error means this class, not java.lang.Error. The empty
    // propOrder maps to xs:all, so description and trace may come in either order, each at most
    // once. Both are unannotated but are still bound as elements under field access.
    protected String description;
    protected String trace;
    // query is the only required part, and only the schema says so. Nothing here checks that it is
    // set or that it parses as a URI.
    @XmlAttribute(name = "query", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String query;

    /**
     * Obtient la valeur de la propri√©t√© description.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDescription() {
        return description;
    }

    /**
     * D√©finit la valeur de la propri√©t√© description.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Obtient la valeur de la propri√©t√© trace.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTrace() {
        return trace;
    }

    /**
     * D√©finit la valeur de la propri√©t√© trace.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTrace(String value) {
        this.trace = value;
    }

    /**
     * Obtient la valeur de la propri√©t√© query.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getQuery() {
        return query;
    }

    /**
     * D√©finit la valeur de la propri√©t√© query.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setQuery(String value) {
        this.query = value;
    }

}
