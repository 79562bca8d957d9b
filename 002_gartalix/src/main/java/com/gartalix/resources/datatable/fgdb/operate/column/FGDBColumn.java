/*
 * Builds geodatabase columns for the FGDB dialect. Attribute columns resolve their type from the
 * type name through the dialect. Two factories make the special columns: a non-null serial primary
 * key, and a geometry column whose 2D or 3D form and GEO_TYPE are decoded from an OGR geometry
 * code.
 */
package com.gartalix.resources.datatable.fgdb.operate.column;

import com.gartalix.resources.datatable.operate.AbstractColumn;
import com.gartalix.resources.datatable.operate.FieldDefaultValueBean;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.dialect.fgdb.FGDBDialect;
import com.gartalix.spatial.Constants;

import org.gdal.ogr.ogr;

/**
 * A column of a geodatabase table as GDAL reads it; its type comes from the GDAL type name.
 */
public class FGDBColumn extends AbstractColumn implements IColumn {
    public FGDBColumn(String columnName, Integer columnSize, String columnTypeName, Boolean nullable, String remarks) {
        // Passes null for the two middle arguments, and the dialect is always
        // FGDBDialect.INSTANCE.
        super(columnName, columnSize, null, columnTypeName, nullable, null, remarks, FGDBDialect.INSTANCE);
    }

    @Override
    public Constants.SPATIAL_TYPE getSpatialType() {
        return Constants.SPATIAL_TYPE.shape;
    }

    @Override
    protected void initAttType() {
        this.type = dialect.getTypeByName(this.columnTypeName);
    }

    @Override
    protected FieldDefaultValueBean getFieldDefaultValueByDefaultValue() {
        return null;
    }

    /** The object id: the key, serial. */
    public static FGDBColumn createIdColumn(String name) {
        // A size of 0 is given for the integer key. The serial default and the isSerial flag are
        // both set, so either can be checked downstream.
        FGDBColumn column = new FGDBColumn(name, 0, "integer", false, "主键");
        column.setIsPK(true);
        FieldDefaultValueBean fieldDefaultValueBean = new FieldDefaultValueBean();
        fieldDefaultValueBean.setType(FieldDefaultValueBean.VALUE_TYPE.serial);
        column.setFieldDefaultValue(fieldDefaultValueBean);
        column.setIsSerial(true);
        return column;
    }

    /**
     * The geometry, with its SRID and the geometry type of the OGRwkbGeometryType (2D codes 0-7 and
     * their 3D forms: 1000+ ISO, or the 0x80000000 flag).
     */
    public static FGDBColumn createSpatialColumn(String name, Integer srid, int ogrwkbGeometryType) {
        FGDBColumn column = new FGDBColumn(name, 0, "geometry", false, "空间字段");
        column.setIsSpatial(true);
        column.setSRID(srid);
        // Polygon Z as ISO 1003 gives 1003 % 10000 / 1000 = 1, so it counts as 3D. ZM codes in the
        // 3000s also count as 3D. M-only codes in the 2000s give 2 and stay 2D. The 25D bit is
        // tested first, so a negative value with that bit set never needs the modulo tests.
        boolean threeD = (ogrwkbGeometryType & ogr.wkb25DBit) != 0 || (ogrwkbGeometryType % 10000) / 1000 == 1
                || (ogrwkbGeometryType % 10000) / 1000 == 3;
        // Masking the top bit keeps flat non-negative. For example 1003 or 0x80000003 both give 3,
        // which is POLYGON.
        int flat = (ogrwkbGeometryType & 0x7fffffff) % 1000;
        Constants.GEO_TYPE[] types = {Constants.GEO_TYPE.UNKNOWN, Constants.GEO_TYPE.POINT, Constants.GEO_TYPE.LINESTRING,
                Constants.GEO_TYPE.POLYGON, Constants.GEO_TYPE.MULTIPOINT, Constants.GEO_TYPE.MULTILINESTRING,
                Constants.GEO_TYPE.MULTIPOLYGON, Constants.GEO_TYPE.COLLECTION};
        // Any flat code of 8 or more has no entry in the array and throws.
        if (flat >= types.length) {
            throw new RuntimeException("找不到OGRwkbGeometryType:" + ogrwkbGeometryType + "与GEO_TYPE的映射关系");
        }
        column.setGeoType(types[flat]);
        column.setDimension(threeD ? 3 : 2);
        return column;
    }
}
