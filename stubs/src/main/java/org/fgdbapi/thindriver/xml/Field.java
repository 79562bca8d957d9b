package org.fgdbapi.thindriver.xml;

/**
 * STAND-IN for the FileGDB API (see org.fgdbapi.thindriver.FGDBLibrariesInitializer): a field of a
 * table definition, as the Esri XML schema names its parts (the geometry field's GeometryDef reduced
 * to its geometry type and WKID).
 */
public class Field {
    private String name;
    private String type;
    private boolean isNullable = true;
    private Integer length;
    private String aliasName;
    private String geometryType;
    private Integer wkid;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public boolean isIsNullable() { return isNullable; }
    public void setIsNullable(boolean isNullable) { this.isNullable = isNullable; }
    public Integer getLength() { return length; }
    public void setLength(Integer length) { this.length = length; }
    public String getAliasName() { return aliasName; }
    public void setAliasName(String aliasName) { this.aliasName = aliasName; }
    public String getGeometryType() { return geometryType; }
    public void setGeometryType(String geometryType) { this.geometryType = geometryType; }
    public Integer getWkid() { return wkid; }
    public void setWkid(Integer wkid) { this.wkid = wkid; }
}
