package org.fensavia.pipeline.webservice.jaxb.job;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Sizes of files for jobs
 * 
 * <p>Classe Java pour anonymous complex type.
 * <p> Le fragment de sch√©ma suivant indique le contenu attendu figurant dans cette classe.
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.fensavia.org/ns/pipeline/data}jobSize" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="href" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
 *       &lt;attribute name="total" use="required" type="{http://www.w3.org/2001/XMLSchema}long" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "jobSize"
})
@XmlRootElement(name = "jobSizes")
public class JobSizes {

    // Entries are marshalled in list order as jobSize elements. The list may be empty.
    protected List<JobSize> jobSize;
    @XmlAttribute(name = "href")
    @XmlSchemaType(name = "anyURI")
    protected String href;
    // total is stored as given. Nothing here sums the jobSize entries, so whoever builds this
    // object must keep it consistent, for example 10 + 20 giving 30. An absent attribute reads
    // back as 0.
    @XmlAttribute(name = "total", required = true)
    protected long total;

    /**
     * Gets the value of the jobSize property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the jobSize property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getJobSize().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JobSize }
     * 
     * 
     */
    public List<JobSize> getJobSize() {
        // The list is created lazily, so this getter never returns null.
        if (jobSize == null) {
            jobSize = new ArrayList<JobSize>();
        }
        return this.jobSize;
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
     * Obtient la valeur de la propri√©t√© total.
     * 
     */
    public long getTotal() {
        return total;
    }

    /**
     * D√©finit la valeur de la propri√©t√© total.
     * 
     */
    public void setTotal(long value) {
        this.total = value;
    }

}
