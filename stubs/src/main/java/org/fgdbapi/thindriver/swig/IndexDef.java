package org.fgdbapi.thindriver.swig;

/**
 * STAND-IN for the FileGDB API (see FGDBLibrariesInitializer): an index to add, its fields
 * joined with commas.
 */
public class IndexDef {
    final String name;
    final String fields;
    final boolean unique;

    public IndexDef(String name, String fields, boolean unique) {
        this.name = name;
        this.fields = fields;
        this.unique = unique;
    }
}
