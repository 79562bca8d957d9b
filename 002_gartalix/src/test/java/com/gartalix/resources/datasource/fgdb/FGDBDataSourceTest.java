package com.gartalix.resources.datasource.fgdb;

import com.gartalix.resources.datatable.operate.ColumnBean;
import com.gartalix.resources.datatable.operate.Index;
import com.gartalix.resources.datatable.operate.TableSchemaBean;
import com.gartalix.resources.dialect.fgdb.IndexXMLBean;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.Geom;
import com.gartalix.type.Type;
import com.gartalix.type.TypeFGDBGeometry;
import com.gartalix.type.Types;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.io.WKTReader;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A geodatabase made here through FGDB_ESRIShell.create (the FileGDB API stand-in over GDAL), worked
 * through module 002.
 */
public class FGDBDataSourceTest {
    static String gdbPath;

    static ColumnBean column(String name, String typeName) {
        ColumnBean column = new ColumnBean();
        column.setColumnName(name);
        column.setColumnTypeName(typeName);
        return column;
    }

    /** A table with an object id, a field of each type and a polygon geometry in EPSG:4326. */
    public static TableSchemaBean schema(String table) {
        TableSchemaBean bean = new TableSchemaBean();
        bean.setTableName(table);
        ColumnBean oid = column("OBJECTID", "serial");
        oid.setIsSerial(true);
        ColumnBean name = column("name", "String");
        name.setColumnSize(20);
        ColumnBean shape = column("SHAPE", "geometry");
        shape.setIsSpatial(true);
        shape.setSRID(4326);
        shape.setGeoType(Constants.GEO_TYPE.POLYGON);
        for (ColumnBean c : new ColumnBean[]{oid, name, column("code", "int"), column("val", "double"),
                column("born", "timestamp"), column("data", "Binary"), shape}) {
            bean.getColumnMap().put(c.getColumnName(), c);
        }
        return bean;
    }

    @BeforeAll
    static void geodatabase() throws Exception {
        gdbPath = new File(Files.createTempDirectory("i7").toFile(), "i7.gdb").getPath();
        FGDB_ESRIShell.create(gdbPath);
    }

    static Object run(FGDBDataSource ds, Cmd cmd) throws Exception {
        ds.connection().getESRIShell().addCmd(cmd);
        return cmd.getPromise().get(30, TimeUnit.SECONDS);
    }

    @Test
    void createListAndDropTables() throws Exception {
        FGDBDataSource ds = new FGDBDataSource(gdbPath);
        ds.createTableBySchemaBean(schema("i7_parcels"));
        assertTrue(ds.hasTable("i7_parcels"));
        assertTrue(Arrays.asList(ds.tables()).contains("i7_parcels"));
        assertEquals(Arrays.asList("name", "code", "val", "born", "data", "OBJECTID", "SHAPE"),
                Arrays.asList(ds.getTable("i7_parcels").getFieldNameArr()));
        assertEquals(Collections.emptyList(), run(ds, new Cmd(Cmd.CMD_TYPE.getIndex, "i7_parcels")));
        ds.drop("i7_parcels");
        assertFalse(ds.hasTable("i7_parcels"));
    }

    @Test
    void shellCommands() throws Exception {
        FGDBDataSource ds = new FGDBDataSource(gdbPath);
        ds.createTableBySchemaBean(schema("i7_roads"));
        String[] fields = {"name", "code", "SHAPE"};
        Type[] types = {Types.STRING, Types.INTEGER, TypeFGDBGeometry.INSTANCE};
        Geom square = new Geom(Constants.SPATIAL_TYPE.jts, new WKTReader().read("POLYGON((0 0,1 0,1 1,0 1,0 0))"));
        assertEquals(1, run(ds, new Cmd(Cmd.CMD_TYPE.insert, "i7_roads", fields, types, new Object[]{"a", 1, square})));
        run(ds, new Cmd(Cmd.CMD_TYPE.insertbatch, "i7_roads", fields, types,
                Arrays.asList(new Object[]{"b", 2, null}, new Object[]{"c", 3, null})));
        // the GDAL shell reads see the rows
        assertEquals(3, ds.connection().getGDALShell().getDataSource().GetLayerByName("i7_roads").GetFeatureCount());
        Index index = new Index();
        index.setName("i7_code_idx");
        index.setUnique(false);
        index.addColname("code");
        run(ds, new Cmd(Cmd.CMD_TYPE.createindex, "i7_roads", index));
        List<IndexXMLBean> indexes = (List<IndexXMLBean>) run(ds, new Cmd(Cmd.CMD_TYPE.getIndex, "i7_roads"));
        assertEquals("i7_code_idx", indexes.get(0).getName());
        assertEquals("esriFieldTypeInteger", indexes.get(0).getFields().get(0).getType());
        run(ds, new Cmd(Cmd.CMD_TYPE.dropindex, "i7_roads", "i7_code_idx"));
        assertEquals(Collections.emptyList(), run(ds, new Cmd(Cmd.CMD_TYPE.getIndex, "i7_roads")));
    }

    @Test
    void wrongArgumentsFailThePromise() throws Exception {
        ExecutionException e = assertThrows(ExecutionException.class,
                () -> run(new FGDBDataSource(gdbPath), new Cmd(Cmd.CMD_TYPE.insert, "i7_roads", "name")));
        assertInstanceOf(ParameterException.class, e.getCause());
    }
}
