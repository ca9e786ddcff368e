package org.fensavia.pipeline.webservice.jaxb.job;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour anonymous complex type.
 * <p> Le fragment de sch√©ma suivant indique le contenu attendu figurant dans cette classe.
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}test"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "test"
})
@XmlRootElement(name = "Dummy", namespace = "")
public class Dummy {

    // The empty namespace here overrides the package default for both Dummy and test. test is
    // typed Object, so cast only after checking its type.
    @XmlElement(namespace = "", required = true)
    protected Object test;

    /**
     * Obtient la valeur de la propri√©t√© test.
     *
     * @return
     *     possible object is
     *     {@link Object }
     *
     */
    public Object getTest() {
        return test;
    }

    /**
     * D√©finit la valeur de la propri√©t√© test.
     *
     * @param value
     *     allowed object is
     *     {@link Object }
     *
     */
    public void setTest(Object value) {
        this.test = value;
    }

}
