package com.gartalix.resources.dialect.fgdb;

/**
 * A field of an Esri index XML: its name and esriFieldType.
 */
public class FieldXmlBean {
    private final String name;
    private final String type;

    public FieldXmlBean(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
