/*
 * Declares an empty class, annotated as deprecated and as a JAXB XML root element.
 */
package se.branenia.common.business.domain;

import javax.xml.bind.annotation.XmlRootElement;

@Deprecated
@XmlRootElement
public class ListDatabase {

}
