/*
 * Describes a column of an OGR layer for the shared column model, resolving attribute types by
 * name through OgrDialect. Two factories build the special columns: an auto-increment integer
 * primary key and a geometry column. The geometry column's kind and dimension come from the OGR
 * wkbGeometryType code through two switch functions. These handle the 2D and ZM codes directly and
 * reduce any other Z, M or 25D code to its flat type.
 */
package com.gartalix.resources.datatable.ogr.operate.column;

import com.gartalix.resources.datatable.operate.AbstractColumn;
import com.gartalix.resources.datatable.operate.FieldDefaultValueBean;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.dialect.ogr.OgrDialect;
import com.gartalix.spatial.Constants;

import org.gdal.ogr.ogr;

public class OgrColumn extends AbstractColumn implements IColumn {
    public OgrColumn(String columnName, Integer columnSize, String columnTypeName, Boolean nullable, String remarks) {
        // Two of the AbstractColumn arguments are passed as null, and the dialect is fixed to
        // OgrDialect.INSTANCE.
        super(columnName, columnSize,null, columnTypeName, nullable,null,remarks,OgrDialect.INSTANCE);
    }

    @Override
    public Constants.SPATIAL_TYPE getSpatialType() {
        // Every OgrColumn reports shape as its spatial type, whatever format the layer comes from.
        return Constants.SPATIAL_TYPE.shape;
    }

    @Override
    protected void initAttType() {
        // Resolves columnTypeName through the OGR dialect, e.g. "Integer" or "geometry" as set by
        // the factories below.
        this.type = dialect.getTypeByName(this.columnTypeName);
    }

    @Override
    protected FieldDefaultValueBean getFieldDefaultValueByDefaultValue() {
        // No default is derived from the column itself; createIdColumn sets its serial default
        // explicitly instead.
        return null;
    }

    public static OgrColumn createIdColumn(String name) {
        // Size 0 and not nullable; the serial default value together with setIsSerial marks the
        // key as auto-increment.
        OgrColumn column = new OgrColumn(name,0,"Integer",false,"主键");
        column.setIsPK(true);
        FieldDefaultValueBean fieldDefaultValueBean = new FieldDefaultValueBean();
        fieldDefaultValueBean.setType(FieldDefaultValueBean.VALUE_TYPE.serial);
        column.setFieldDefaultValue(fieldDefaultValueBean);
        column.setIsSerial(true);
        return column;
    }

    public static OgrColumn createSpatialColumn(String name, Integer srid, int OGRwkbGeometryType) {
        OgrColumn column = new OgrColumn(name,0,"geometry",false,"空间字段");
        column.setIsSpatial(true);
        column.setSRID(srid);
        // Both conversions throw RuntimeException for codes they cannot map, so a layer with an
        // unsupported geometry type fails here.
        column.setGeoType(ogrwkbGeometryType2GeoType(OGRwkbGeometryType));
        column.setDimension(ogrwkbGeometryType2Dimension(OGRwkbGeometryType));
        return column;
    }

    /**
     * 通过OGRwkbGeometryType要素类型而返回几维
     * 0-6 为二维，3000-3006 (ZM) 为四维；其余 Z、M、25D 类型为其二维类型的维数，有 Z、有 M 各加一维
     */
    static Integer ogrwkbGeometryType2Dimension(int OGRwkbGeometryType) {
        switch (OGRwkbGeometryType) {
            case ogr.wkbUnknown:
                return 2;
            case ogr.wkbPoint:
                return 2;
            case ogr.wkbLineString:
                return 2;
            case ogr.wkbPolygon:
                return 2;
            case ogr.wkbMultiPoint:
                return 2;
            case ogr.wkbMultiLineString:
                return 2;
            case ogr.wkbMultiPolygon:
                return 2;
            case 3000:
                return 4;
            case ogr.wkbPointZM:
                return 4;
            case ogr.wkbLineStringZM:
                return 4;
            case ogr.wkbPolygonZM:
                return 4;
            case ogr.wkbMultiPointZM:
                return 4;
            case ogr.wkbMultiLineStringZM:
                return 4;
            case ogr.wkbMultiPolygonZM:
                return 4;
            default:
                // GT_Flatten strips the Z, M and 25D flags. If that changes the code, the method
                // recurses on the flat type and adds one for each flag present. E.g. wkbPointZ
                // gives 2 + 1 + 0 = 3, wkbPoint25D also gives 3, while wkbPointZM is already
                // matched above as 4.
                if (ogr.GT_Flatten(OGRwkbGeometryType) != OGRwkbGeometryType) {
                    return ogrwkbGeometryType2Dimension(ogr.GT_Flatten(OGRwkbGeometryType)) + ogr.GT_HasZ(OGRwkbGeometryType) + ogr.GT_HasM(OGRwkbGeometryType);
                }
                // Reached by flat codes that are not listed, such as wkbGeometryCollection or
                // wkbNone.
                throw new RuntimeException("找不到OGRwkbGeometryType:" + OGRwkbGeometryType + "与GEO_TYPE的映射关系");
        }
    }

    /**
     * 通过OGRwkbGeometryType要素类型而返回几何类型
     * 0    / 3000   GEO_TYPE.UNKNOWN
     * 1    / 3001   GEO_TYPE.POINT
     * 2    / 3002   GEO_TYPE.LINESTRING
     * 3    / 3003   GEO_TYPE.POLYGON
     * 4    / 3004   GEO_TYPE.MULTIPOINT
     * 5    / 3005   GEO_TYPE.MULTILINESTRING
     * 6    / 3006   GEO_TYPE.MULTIPOLYGON
     * 其余 Z、M、25D 类型同其二维类型
     */
    static Constants.GEO_TYPE ogrwkbGeometryType2GeoType(int OGRwkbGeometryType) {
        switch (OGRwkbGeometryType) {
            case ogr.wkbUnknown:
                return Constants.GEO_TYPE.UNKNOWN;
            case ogr.wkbPoint:
                return Constants.GEO_TYPE.POINT;
            case ogr.wkbLineString:
                return Constants.GEO_TYPE.LINESTRING;
            case ogr.wkbPolygon:
                return Constants.GEO_TYPE.POLYGON;
            case ogr.wkbMultiPoint:
                return Constants.GEO_TYPE.MULTIPOINT;
            case ogr.wkbMultiLineString:
                return Constants.GEO_TYPE.MULTILINESTRING;
            case ogr.wkbMultiPolygon:
                return Constants.GEO_TYPE.MULTIPOLYGON;
            case 3000:
                return Constants.GEO_TYPE.UNKNOWN;
            case ogr.wkbPointZM:
                return Constants.GEO_TYPE.POINT;
            case ogr.wkbLineStringZM:
                return Constants.GEO_TYPE.LINESTRING;
            case ogr.wkbPolygonZM:
                return Constants.GEO_TYPE.POLYGON;
            case ogr.wkbMultiPointZM:
                return Constants.GEO_TYPE.MULTIPOINT;
            case ogr.wkbMultiLineStringZM:
                return Constants.GEO_TYPE.MULTILINESTRING;
            case ogr.wkbMultiPolygonZM:
                return Constants.GEO_TYPE.MULTIPOLYGON;
            default:
                // Uses the same flattening as the dimension mapping, so wkbPolygonZ and
                // wkbPolygon25D both map to POLYGON.
                if (ogr.GT_Flatten(OGRwkbGeometryType) != OGRwkbGeometryType) {
                    return ogrwkbGeometryType2GeoType(ogr.GT_Flatten(OGRwkbGeometryType));
                }
                // A flat code outside the listed cases, such as wkbGeometryCollection, has no
                // GEO_TYPE and fails here.
                throw new RuntimeException("找不到OGRwkbGeometryType:" + OGRwkbGeometryType + "与GEO_TYPE的映射关系");
        }
    }
}
