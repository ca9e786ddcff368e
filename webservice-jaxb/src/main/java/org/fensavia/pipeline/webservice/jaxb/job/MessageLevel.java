package org.fensavia.pipeline.webservice.jaxb.job;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour message.level.
 * 
 * <p>Le fragment de sch√©ma suivant indique le contenu attendu figurant dans cette classe.
 * <p>
 * <pre>
 * &lt;simpleType name="message.level">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="WARNING"/>
 *     &lt;enumeration value="ERROR"/>
 *     &lt;enumeration value="INFO"/>
 *     &lt;enumeration value="DEBUG"/>
 *     &lt;enumeration value="TRACE"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "message.level")
@XmlEnum
public enum MessageLevel {

    WARNING,
    ERROR,
    INFO,
    DEBUG,
    TRACE;

    /**
     * The XML value is the constant name exactly. Ordinals do not rank severity: WARNING precedes
     * ERROR.
     */
    public String value() {
        return name();
    }

    public static MessageLevel fromValue(String v) {
        // The lookup is case-sensitive. An unknown string throws IllegalArgumentException, and
        // null throws NullPointerException.
        return valueOf(v);
    }

}
