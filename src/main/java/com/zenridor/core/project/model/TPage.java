package com.zenridor.core.project.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One page of a project: its file name and the title shown to the user.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tPage", propOrder = {
    "pageName",
    "pageTitle"
})
public class TPage {

    @XmlElement(required = true)
    protected String pageName;
    @XmlElement(required = true)
    protected String pageTitle;

    public String getPageName() {
        return pageName;
    }

    public String getPageTitle() {
        return pageTitle;
    }
}
