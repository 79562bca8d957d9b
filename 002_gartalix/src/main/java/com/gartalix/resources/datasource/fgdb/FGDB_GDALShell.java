/*
 * Reads a file geodatabase through GDAL's OpenFileGDB driver: table names, column definitions,
 * remarks and spatial reference codes. The constructor only sets up the libraries and the driver.
 * load must run before any reader method, since each of them goes through the opened data source.
 * GDBPool keeps one shell per file and thread and compares the change count recorded at load. It
 * calls reload after ESRI writes, and reload closes and reopens the data source.
 */
package com.gartalix.resources.datasource.fgdb;

import com.gartalix.exception.UException;
import com.gartalix.resources.datatable.fgdb.operate.column.FGDBColumn;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.exception.TableNotFoundException;
import com.gartalix.thindriver.gdal.GDALInitializer;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;

public class FGDB_GDALShell {


    private String file;
    /**
     * Null until load succeeds; every reader method dereferences it.
     */
    private DataSource ds;
    private boolean loaded = false;
    private Driver driver;
    /** GDBPool's change count of the file when load last opened it. */
    int loadedChanges;

    /**
     * Flushes and frees the native data source; the shell needs load again before further use.
     */
    public void close() {
        ds.FlushCache();
        ds.delete();
    }

    public FGDB_GDALShell(String file) {
        this.file = file;
        try{
            tryInit();
        }catch (Exception e){
            // Any failure in setting up the library or the driver surfaces as this unchecked
            // exception.
            throw new RuntimeException("GDAL初始化失败");
        }

    }


    /**
     * Closes and reopens the data source so that writes made through the ESRI shell become
     * visible. GDBPool's data-change listener calls this on the ESRI worker thread, and GDBPool on
     * the shell's own thread when another thread's ESRI shell changed the file.
     */
    public synchronized void reload() throws IOException {
        ds.FlushCache();
        ds.delete();
        // If reopening fails, ds is left null and the IOException reaches the caller.
        load();
    }

    private void tryInit() throws Exception {
        GDALInitializer.initLibraries();
        driver=ogr.GetDriverByName("OpenFileGDB");
    }
    public synchronized void load() throws IOException {
        loaded = false;
        // The count is read before opening, so a change made during the open leaves loadedChanges
        // behind and triggers another reload later instead of being missed.
        int changes = GDBPool.changes(file);
        ds = driver.Open(file);
        // Open returns null for a missing or unreadable path rather than throwing.
        if (ds == null) {
            throw new IOException("文件 " + file + "不存在或不是合法的fgdb文件格式");
        }else{
            loaded=true;
            loadedChanges = changes;
        }
    }


    /**
     * Names come back in the data source's layer order.
     */
    public String[] getTables() {
        int layerCount = ds.GetLayerCount();
        String[] tables = new String[layerCount];
        for (int i = 0; i < layerCount; i++) {
            tables[i] = ds.GetLayer(i).GetName();
        }
        return tables;
    }

    public boolean hasTable(String tableName) {
        if (getTable(tableName) != null) {
            return true;
        } else {
            return false;
        }
    }

    public DataSource getDataSource() {

        return ds;
    }

    /**
     * A linear scan by case-insensitive name: the first match wins, and null means there is no
     * such layer.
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

    public LinkedHashMap<String, IColumn> getColumnMap(String tableName) throws TableNotFoundException {
        // LinkedHashMap keeps the regular fields in layer order, with the special columns after
        // them.
        LinkedHashMap<String, IColumn> map = new LinkedHashMap<>();
        Layer layer = getTable(tableName);
        if (layer == null) throw new TableNotFoundException(tableName);

        int fieldsCount = layer.GetLayerDefn().GetFieldCount();
        for (int i = 0; i < fieldsCount; i++) {
            FieldDefn fieldDefn = layer.GetLayerDefn().GetFieldDefn(i);
            String columnName = fieldDefn.GetName();
            int columnSize = fieldDefn.GetWidth();
            boolean nullable = false;
            // GDAL reports nullability as an int, with 1 meaning nullable.
            if (fieldDefn.IsNullable() == 1) {
                nullable = true;
            }

            String columnTypeName = fieldDefn.GetTypeName();
            // The field's alternative name serves as the column remark.
            String remarks = fieldDefn.GetAlternativeName();
            FGDBColumn column = new FGDBColumn(columnName, columnSize, columnTypeName, nullable, remarks);
            map.put(columnName, column);
        }
        // The FID and geometry columns are added after the regular fields and replace any regular
        // field of the same name. A table without geometry has no geometry column name.
        String idColumnName = layer.GetFIDColumn();
        FGDBColumn idFGDBColumn = FGDBColumn.createIdColumn(idColumnName);
        map.put(idColumnName, idFGDBColumn);
        String spatialColumnName = layer.GetGeometryColumn();
        if (!spatialColumnName.isEmpty()) {
            Integer srid = this.getSRID(tableName);
            FGDBColumn spatialFGDBColumn = FGDBColumn.createSpatialColumn(spatialColumnName, srid, layer.GetGeomType());
            map.put(spatialColumnName, spatialFGDBColumn);
        }
        return map;
    }

    private Integer getSRID(String tableName) {
        Layer layer = getTable(tableName);
        SpatialReference spatialReference = layer.GetSpatialRef();
        try {
            // Takes child 1 of the AUTHORITY node, the authority's code; a missing spatial
            // reference or a non-numeric code ends in the catch and gives null.
            return Integer.valueOf(spatialReference.GetAttrValue("AUTHORITY", 1));
        } catch (Exception e) {
            UException.printStackTrace(e);
            return null;
        }

    }

    public static void main(String[] args) throws Exception {
    }

    public String geTableRemarks(String tableName) throws TableNotFoundException {
        Layer layer = getTable(tableName);
        if (layer == null) throw new TableNotFoundException(tableName);
        // The layer description serves as the table remark.
        return layer.GetDescription();
    }
}
