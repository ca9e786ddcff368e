/**
 * Client list elements default to the pipeline data namespace, and local elements are
 * namespace-qualified as well.
 */
@XmlSchema(namespace = "http://www.fensavia.org/ns/pipeline/data", elementFormDefault = XmlNsForm.QUALIFIED)
package org.fensavia.pipeline.webservice.jaxb.clients;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
