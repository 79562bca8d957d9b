package com.gartalix.resources.datasource.ogr.shell.read;

import com.gartalix.exception.UException;
import com.gartalix.resources.datatable.ogr.operate.column.OgrColumn;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.exception.TableNotFoundException;
import com.gartalix.thindriver.gdal.GDALInitializer;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

/**
 * Read access through the OGR driver named by the subclass; ds stays null until load() succeeds.
 */
public abstract class AbstractOgrReadShell implements IOgrReadShell {
    protected String driverName;
    protected Driver driver;
    protected DataSource ds;
    protected boolean loaded = false;

    protected void tryInit() throws Exception {
        GDALInitializer.initLibraries();
        driver = ogr.GetDriverByName(driverName);
    }

    @Override
    public void reload() throws IOException {
        close();
        load();
    }

    @Override
    public DataSource getDataSource() {
        return ds;
    }

    @Override
    public String[] getTables() {
        int layerCount = ds.GetLayerCount();
        String[] tables = new String[layerCount];
        for (int i = 0; i < layerCount; i++) {
            tables[i] = ds.GetLayer(i).GetName();
        }
        return tables;
    }

    @Override
    public boolean hasTable(String table) {
        return getTable(table) != null;
    }

    /**
     * The first layer whose name matches, in any case; null if none does.
     */
    private Layer getTable(String tableName) {
        int layerCount = ds.GetLayerCount();
        for (int i = 0; i < layerCount; i++) {
            if (ds.GetLayer(i).GetName().equalsIgnoreCase(tableName)) {
                return ds.GetLayer(i);
            }
        }
        return null;
    }

    @Override
    public String geTableRemarks(String table) throws TableNotFoundException {
        Layer layer = getTable(table);
        if (layer == null) throw new TableNotFoundException(table);
        return layer.GetDescription();
    }

    /**
     * The attribute fields in layer order, then the FID column as key and the geometry column. A
     * layer without FID or geometry column name (a shapefile) gets the names OGR SQL knows them
     * by: FID and _ogr_geometry_.
     */
    @Override
    public LinkedHashMap<String, IColumn> getColumnMap(String table) throws TableNotFoundException {
        LinkedHashMap<String, IColumn> map = new LinkedHashMap<>();
        Layer layer = getTable(table);
        if (layer == null) throw new TableNotFoundException(table);
        int fieldsCount = layer.GetLayerDefn().GetFieldCount();
        for (int i = 0; i < fieldsCount; i++) {
            FieldDefn fieldDefn = layer.GetLayerDefn().GetFieldDefn(i);
            map.put(fieldDefn.GetName(), new OgrColumn(fieldDefn.GetName(), fieldDefn.GetWidth(), fieldDefn.GetTypeName(),
                    fieldDefn.IsNullable() == 1, fieldDefn.GetAlternativeName()));
        }
        String idColumnName = StringUtils.defaultIfEmpty(layer.GetFIDColumn(), "FID");
        map.put(idColumnName, OgrColumn.createIdColumn(idColumnName));
        String spatialColumnName = StringUtils.defaultIfEmpty(layer.GetGeometryColumn(), "_ogr_geometry_");
        map.put(spatialColumnName, OgrColumn.createSpatialColumn(spatialColumnName, getSRID(layer), layer.GetGeomType()));
        return map;
    }

    /**
     * The code of the reference's AUTHORITY node (AUTHORITY["EPSG","4326"] gives 4326); null
     * without a reference or code.
     */
    private Integer getSRID(Layer layer) {
        try {
            return Integer.valueOf(layer.GetSpatialRef().GetAttrValue("AUTHORITY", 1));
        } catch (Exception e) {
            UException.printStackTrace(e);
            return null;
        }
    }
}
