package org.fensavia.pipeline.webservice.jaxb.job;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour job.status.
 * 
 * <p>Le fragment de sch√©ma suivant indique le contenu attendu figurant dans cette classe.
 * <p>
 * <pre>
 * &lt;simpleType name="job.status">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="IDLE"/>
 *     &lt;enumeration value="RUNNING"/>
 *     &lt;enumeration value="SUCCESS"/>
 *     &lt;enumeration value="ERROR"/>
 *     &lt;enumeration value="FAIL"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "job.status")
@XmlEnum
public enum JobStatus {

    IDLE,
    RUNNING,
    SUCCESS,
    ERROR,
    FAIL;

    /**
     * The XML value is the constant name, so renaming a constant changes the wire format.
     */
    public String value() {
        return name();
    }

    public static JobStatus fromValue(String v) {
        // valueOf is case-sensitive. An unknown string throws IllegalArgumentException, and null
        // throws NullPointerException.
        return valueOf(v);
    }

}
