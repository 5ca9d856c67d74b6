/*
 * JAXB-bound root element for the project descriptor, holding the project name, its pages,
 * resolution, and optional version and type.
 */
package com.zenridor.core.project.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access, JAXB reads and writes the fields directly. propOrder fixes the XML element
 * order as name, pages, resolution, version, type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@XmlType(name = "tProjectObj", propOrder = {
    "name",
    "pages",
    "resolution",
    "version",
    "type"
})
public class TProjectObj { 
    
    @XmlElement(required = true)
    protected String name="";
    @XmlElement(required = true)
    protected List<TPage> pages;
    @XmlElement(required = true)
    protected TResolution resolution;
    @XmlElement(required = false)
    protected String version;
    @XmlElement(required = false)
    protected String type;

    // Creates and stores an empty list on first access, so callers get a non-null list and items
    // they add stay in the object.
    public List<TPage> getPages() {
        if(pages==null){
            pages=new ArrayList<TPage>();
        }
        return pages;
    }
    public TResolution getResolution() {
        return resolution;
    }
    public void setResolution(TResolution value) {
        this.resolution = value;
    }
    public void setPages(List<TPage> pages) {
        this.pages = pages;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
  
}
