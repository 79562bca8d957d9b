/*
 * Parses the index XML bytes with a default DOM parser and copies the index name, the unique flag
 * and one FieldXmlBean per Field element. text returns the first descendant with a tag, or null
 * when none exists. Callers get the bean's own field list.
 */
package com.gartalix.resources.dialect.fgdb;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An index definition read from the Esri index XML the FileGDB API lists: its Name, IsUnique and the
 * Field elements (Name, Type) of its fields.
 */
public class IndexXMLBean {
    private String name;
    private Boolean unique;
    private final List<FieldXmlBean> fields = new ArrayList<>();

    public static IndexXMLBean fromXML(byte[] xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml)).getDocumentElement();
        IndexXMLBean bean = new IndexXMLBean();
        // getElementsByTagName searches all descendants in document order. The root Name is
        // therefore the first Name anywhere, so the index's Name must come before its fields'
        // Names.
        bean.name = text(root, "Name");
        // Boolean.valueOf gives false for a missing IsUnique or any text other than true, ignoring
        // case.
        bean.unique = Boolean.valueOf(text(root, "IsUnique"));
        // Tag names must match exactly, so Fields or FieldArray wrappers are not counted as
        // fields.
        NodeList fields = root.getElementsByTagName("Field");
        for (int i = 0; i < fields.getLength(); i++) {
            Element field = (Element) fields.item(i);
            bean.fields.add(new FieldXmlBean(text(field, "Name"), text(field, "Type")));
        }
        return bean;
    }

    private static String text(Element element, String tag) {
        NodeList list = element.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : list.item(0).getTextContent();
    }

    public String getName() {
        return name;
    }

    public Boolean getUnique() {
        return unique;
    }

    public List<FieldXmlBean> getFields() {
        return fields;
    }
}
