package com.zenridor.core.project.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The page resolution element of project.udw. Its values are not read by this module, so JAXB
 * skips its content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tResolution")
public class TResolution {
}
