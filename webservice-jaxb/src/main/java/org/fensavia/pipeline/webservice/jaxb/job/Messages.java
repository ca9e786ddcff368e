package org.fensavia.pipeline.webservice.jaxb.job;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Messages of a job, with the overall progress.
 * 
 * <p>Classe Java pour anonymous complex type.
 * <p> Le fragment de sch√©ma suivant indique le contenu attendu figurant dans cette classe.
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.fensavia.org/ns/pipeline/data}message" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="progress" use="required" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="msgSeq" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "messageOrMessage"
})
@XmlRootElement(name = "messages")
public class Messages {

    // The Java name messageOrMessage has no effect on the XML, because @XmlElement fixes every
    // entry's element name as message. This list holds only top-level messages. Nested ones live
    // in each Message's own list, so counting all messages needs a recursive walk.
    @XmlElement(name = "message")
    protected List<Messages.Message> messageOrMessage;
    // progress is a BigDecimal, so the decimal text keeps its exact scale. For example, 0.50 and
    // 0.5 are unequal under equals but compare as 0 with compareTo.
    @XmlAttribute(name = "progress", required = true)
    protected BigDecimal progress;
    // msgSeq is optional and null when absent. Unboxing it without a check throws
    // NullPointerException.
    @XmlAttribute(name = "msgSeq")
    protected Integer msgSeq;

    /**
     * Gets the value of the messageOrMessage property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the messageOrMessage property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMessageOrMessage().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Messages.Message }
     * 
     * 
     */
    public List<Messages.Message> getMessageOrMessage() {
        // The list is created lazily, so this never returns null. The returned list is the
        // object's own, and edits to it show up when marshalled.
        if (messageOrMessage == null) {
            messageOrMessage = new ArrayList<Messages.Message>();
        }
        return this.messageOrMessage;
    }

    /**
     * Obtient la valeur de la propri√©t√© progress.
     *
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *
     */
    public BigDecimal getProgress() {
        return progress;
    }

    /**
     * D√©finit la valeur de la propri√©t√© progress.
     *
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *
     */
    public void setProgress(BigDecimal value) {
        this.progress = value;
    }

    /**
     * Obtient la valeur de la propri√©t√© msgSeq.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getMsgSeq() {
        return msgSeq;
    }

    /**
     * D√©finit la valeur de la propri√©t√© msgSeq.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setMsgSeq(Integer value) {
        this.msgSeq = value;
    }


    /**
     * Message sent at a specific point, that contain an hierarchical progression margin.
     * 
     * <p>Classe Java pour anonymous complex type.
     * <p> Le fragment de sch√©ma suivant indique le contenu attendu figurant dans cette classe.
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{http://www.fensavia.org/ns/pipeline/data}message" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *       &lt;attribute name="portion" use="required" type="{http://www.w3.org/2001/XMLSchema}decimal" />
     *       &lt;attribute name="progress" use="required" type="{http://www.w3.org/2001/XMLSchema}decimal" />
     *       &lt;attribute name="sequence" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
     *       &lt;attribute name="level" use="required" type="{}message.level" />
     *       &lt;attribute name="content" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
     *       &lt;attribute name="timeStamp" use="required" type="{http://www.w3.org/2001/XMLSchema}long" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "messageOrMessage"
    })
    public static class Message {

        // A Message can hold further Message children to any depth, with the same element name
        // message at every level. Nothing here bounds the depth, so recursive code goes as deep as
        // the input nests.
        @XmlElement(name = "message")
        protected List<Messages.Message> messageOrMessage;
        // portion and progress are required decimals, but they start null on an object built in
        // code. Nothing here checks their range or how they relate.
        @XmlAttribute(name = "portion", required = true)
        protected BigDecimal portion;
        @XmlAttribute(name = "progress", required = true)
        protected BigDecimal progress;
        // sequence and timeStamp are primitives, so they read back as 0 when absent. No unit or
        // epoch for timeStamp is fixed here.
        @XmlAttribute(name = "sequence", required = true)
        protected int sequence;
        // level must be one of the MessageLevel constant names, written exactly.
        @XmlAttribute(name = "level", required = true)
        protected MessageLevel level;
        // content is free text bound from anySimpleType as a String, and it is sent as an
        // attribute, not as element text.
        @XmlAttribute(name = "content", required = true)
        @XmlSchemaType(name = "anySimpleType")
        protected String content;
        @XmlAttribute(name = "timeStamp", required = true)
        protected long timeStamp;

        /**
         * Gets the value of the messageOrMessage property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the messageOrMessage property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getMessageOrMessage().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Messages.Message }
         * 
         * 
         */
        public List<Messages.Message> getMessageOrMessage() {
            // The list is created lazily, so this never returns null. Children added here are
            // marshalled nested inside this message.
            if (messageOrMessage == null) {
                messageOrMessage = new ArrayList<Messages.Message>();
            }
            return this.messageOrMessage;
        }

        /**
         * Obtient la valeur de la propri√©t√© portion.
         *
         * @return
         *     possible object is
         *     {@link BigDecimal }
         *
         */
        public BigDecimal getPortion() {
            return portion;
        }

        /**
         * D√©finit la valeur de la propri√©t√© portion.
         *
         * @param value
         *     allowed object is
         *     {@link BigDecimal }
         *
         */
        public void setPortion(BigDecimal value) {
            this.portion = value;
        }

        /**
         * Obtient la valeur de la propri√©t√© progress.
         *
         * @return
         *     possible object is
         *     {@link BigDecimal }
         *
         */
        public BigDecimal getProgress() {
            return progress;
        }

        /**
         * D√©finit la valeur de la propri√©t√© progress.
         *
         * @param value
         *     allowed object is
         *     {@link BigDecimal }
         *
         */
        public void setProgress(BigDecimal value) {
            this.progress = value;
        }

        /**
         * Obtient la valeur de la propri√©t√© sequence.
         * 
         */
        public int getSequence() {
            return sequence;
        }

        /**
         * D√©finit la valeur de la propri√©t√© sequence.
         * 
         */
        public void setSequence(int value) {
            this.sequence = value;
        }

        /**
         * Obtient la valeur de la propri√©t√© level.
         *
         * @return
         *     possible object is
         *     {@link MessageLevel }
         *
         */
        public MessageLevel getLevel() {
            return level;
        }

        /**
         * D√©finit la valeur de la propri√©t√© level.
         *
         * @param value
         *     allowed object is
         *     {@link MessageLevel }
         *
         */
        public void setLevel(MessageLevel value) {
            this.level = value;
        }

        /**
         * Obtient la valeur de la propri√©t√© content.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getContent() {
            return content;
        }

        /**
         * D√©finit la valeur de la propri√©t√© content.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setContent(String value) {
            this.content = value;
        }

        /**
         * Obtient la valeur de la propri√©t√© timeStamp.
         * 
         */
        public long getTimeStamp() {
            return timeStamp;
        }

        /**
         * D√©finit la valeur de la propri√©t√© timeStamp.
         * 
         */
        public void setTimeStamp(long value) {
            this.timeStamp = value;
        }

    }

}
