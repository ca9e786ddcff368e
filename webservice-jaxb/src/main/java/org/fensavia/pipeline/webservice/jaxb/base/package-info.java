/**
 * Binds this package's XML elements, local ones included, to the pipeline data namespace unless a
 * class overrides it.
 */
@XmlSchema(namespace = "http://www.fensavia.org/ns/pipeline/data", elementFormDefault = XmlNsForm.QUALIFIED)
package org.fensavia.pipeline.webservice.jaxb.base;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
