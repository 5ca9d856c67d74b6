package com.zenridor.core.project.model;

import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Binds project XML to the model classes with JAXB.
 */
public class ConverterUtil {

    /**
     * @return the bean read from xml, or null when xml is null or cannot be read as clazz
     */
    public static <T> T converyToJavaBean(String xml, Class<T> clazz) {
        if (xml == null) {
            return null;
        }
        try {
            return clazz.cast(JAXBContext.newInstance(clazz).createUnmarshaller().unmarshal(new StringReader(xml)));
        } catch (JAXBException ex) {
            Logger.getLogger(ConverterUtil.class.getName()).log(Level.INFO, "Cannot read " + clazz.getSimpleName(), ex);
            return null;
        }
    }
}
