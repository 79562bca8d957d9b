package com.gartalix.resources.datasource.fgdb;

import com.gartalix.resources.datatable.operate.ColumnBean;
import com.gartalix.resources.datatable.operate.TableSchemaBean;
import com.gartalix.spatial.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A geodatabase made here through FGDB_ESRIShell.create (the FileGDB API stand-in over GDAL), worked
 * through module 002.
 */
class FGDBDataSourceTest {
    static String gdbPath;

    static ColumnBean column(String name, String typeName) {
        ColumnBean column = new ColumnBean();
        column.setColumnName(name);
        column.setColumnTypeName(typeName);
        return column;
    }

    /** A table with an object id, a field of each type and a polygon geometry in EPSG:4326. */
    static TableSchemaBean schema(String table) {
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
}
