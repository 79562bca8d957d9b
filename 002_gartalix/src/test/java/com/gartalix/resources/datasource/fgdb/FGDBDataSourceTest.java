/*
 * A single geodatabase is created in a temporary directory before all tests. Every test opens its
 * own FGDBDataSource or FGDB_ESRIShell on that same path, and each works on its own table name.
 * Writes go as Cmd objects through the ESRI shell's queue and are awaited through their promises
 * by run. Row counts are then checked through the GDAL shell. Further tests use the shell's lock,
 * empty flag and worker thread to check queueing, idling, close and destroy.
 */
package com.gartalix.resources.datasource.fgdb;

import com.gartalix.resources.datatable.operate.ColumnBean;
import com.gartalix.resources.datatable.operate.ITableOperator;
import com.gartalix.resources.datatable.operate.TableSchemaBean;
import com.gartalix.resources.dialect.fgdb.IndexXMLBean;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.Geom;
import com.gartalix.type.Type;
import com.gartalix.type.TypeFGDBGeometry;
import com.gartalix.type.Types;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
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
        // Size and nullable stay unset, so the field dialect makes these fields nullable and gives
        // only sized string columns a length.
        ColumnBean column = new ColumnBean();
        column.setColumnName(name);
        column.setColumnTypeName(typeName);
        return column;
    }

    /** A table with an object id, a field of each type and a polygon geometry in EPSG:4326. */
    public static TableSchemaBean schema(String table) {
        TableSchemaBean bean = new TableSchemaBean();
        bean.setTableName(table);
        // The serial type name and the isSerial flag are both set. Either one alone makes the
        // field dialect produce the OID.
        ColumnBean oid = column("OBJECTID", "serial");
        oid.setIsSerial(true);
        // The name columns String, int, double, timestamp and Binary are not esriFieldType names,
        // so their types come from the dialect. name gets length 20 as a string field.
        ColumnBean name = column("name", "String");
        name.setColumnSize(20);
        ColumnBean shape = column("SHAPE", "geometry");
        shape.setIsSpatial(true);
        shape.setSRID(4326);
        shape.setGeoType(Constants.GEO_TYPE.POLYGON);
        for (ColumnBean c : new ColumnBean[]{oid, name, column("code", "int"), column("val", "double"),
                column("born", "timestamp"), column("data", "Binary"), shape}) {
            // Put order sets the order the table builder writes the fields in.
            bean.getColumnMap().put(c.getColumnName(), c);
        }
        return bean;
    }

    @BeforeAll
    static void geodatabase() throws Exception {
        // A fresh temporary directory keeps runs from sharing a geodatabase. Creation happens
        // once, before any test opens a data source on the path.
        gdbPath = new File(Files.createTempDirectory("fgdb").toFile(), "test.gdb").getPath();
        FGDB_ESRIShell.create(gdbPath);
    }

    static Object run(FGDBDataSource ds, Cmd cmd) throws Exception {
        // Queues the command on the connection's ESRI shell and waits up to 30 seconds. A failed
        // command surfaces as an ExecutionException carrying the cause.
        ds.connection().getESRIShell().addCmd(cmd);
        return cmd.getPromise().get(30, TimeUnit.SECONDS);
    }

    @Test
    void createListAndDropTables() throws Exception {
        FGDBDataSource ds = new FGDBDataSource(gdbPath);
        ds.createTableBySchemaBean(schema("parcels"));
        assertTrue(ds.hasTable("parcels"));
        assertTrue(Arrays.asList(ds.tables()).contains("parcels"));
        // The table read back lists the attribute fields first and the OBJECTID and SHAPE last,
        // unlike the put order in schema.
        assertEquals(Arrays.asList("name", "code", "val", "born", "data", "OBJECTID", "SHAPE"),
                Arrays.asList(ds.getTable("parcels").getFieldNameArr()));
        // A freshly created table lists no indexes.
        assertEquals(Collections.emptyList(), run(ds, new Cmd(Cmd.CMD_TYPE.getIndex, "parcels")));
        ds.drop("parcels");
        assertFalse(ds.hasTable("parcels"));
    }

    @Test
    void tableWithoutGeometryHasNoSpatialColumn() throws Exception {
        FGDBDataSource ds = new FGDBDataSource(gdbPath);
        TableSchemaBean bean = schema("no_geometry");
        // Without the geometry column the builder writes a plain table with no shape, and the
        // field list ends at OBJECTID.
        bean.getColumnMap().remove("SHAPE");
        ds.createTableBySchemaBean(bean);
        assertEquals(Arrays.asList("name", "code", "val", "born", "data", "OBJECTID"),
                Arrays.asList(ds.getTable("no_geometry").getFieldNameArr()));
    }

    @Test
    void shellCommands() throws Exception {
        FGDBDataSource ds = new FGDBDataSource(gdbPath);
        ds.createTableBySchemaBean(schema("roads"));
        String[] fields = {"name", "code", "SHAPE"};
        Type[] types = {Types.STRING, Types.INTEGER, TypeFGDBGeometry.INSTANCE};
        Geom square = new Geom(Constants.SPATIAL_TYPE.jts, new WKTReader().read("POLYGON((0 0,1 0,1 1,0 1,0 0))"));
        // A single insert resolves to 1.
        assertEquals(1, run(ds, new Cmd(Cmd.CMD_TYPE.insert, "roads", fields, types, new Object[]{"a", 1, square})));
        // Null geometries in the batch rows go through the row's setNull path.
        run(ds, new Cmd(Cmd.CMD_TYPE.insertbatch, "roads", fields, types,
                Arrays.asList(new Object[]{"b", 2, null}, new Object[]{"c", 3, null})));
        // the GDAL shell reads see the rows
        assertEquals(3, ds.connection().getGDALShell().getDataSource().GetLayerByName("roads").GetFeatureCount());
        ITableOperator operator = ds.getTableOperator("roads");
        operator.createIndex(false, "code").get(30, TimeUnit.SECONDS);
        // once idle the shell closes the geodatabase: the next index is made on it opened again
        while (!ds.connection().getESRIShell().empty) Thread.yield();
        operator.createIndex(true, "name").get(30, TimeUnit.SECONDS);
        Map<String, String> byField = new HashMap<>();
        // Each index is keyed by its first field, which gives code and name mapped to their
        // derived index names.
        for (IndexXMLBean index : (List<IndexXMLBean>) run(ds, new Cmd(Cmd.CMD_TYPE.getIndex, "roads"))) {
            byField.put(index.getFields().get(0).getName(), index.getName());
            // GDAL built it: its index file is in the .gdb, and its table's index list names it
            String[] atx = new File(gdbPath).list((dir, file) -> file.endsWith("." + index.getName() + ".atx"));
            assertEquals(1, atx.length);
            // The first nine characters of the .atx file name, plus .gdbindexes, give the table's
            // index list file. That file is read as UTF-16LE text to find the index name.
            assertTrue(new String(Files.readAllBytes(new File(gdbPath, atx[0].substring(0, 9) + ".gdbindexes").toPath()),
                    StandardCharsets.UTF_16LE).contains(index.getName()));
        }
        assertEquals(new HashSet<>(Arrays.asList("code", "name")), byField.keySet());
        // Drops by the hash-derived name found above, leaving only the unique index on name.
        operator.dropIndex(byField.get("code")).get(30, TimeUnit.SECONDS);
        List<IndexXMLBean> indexes = (List<IndexXMLBean>) run(ds, new Cmd(Cmd.CMD_TYPE.getIndex, "roads"));
        assertEquals(1, indexes.size());
        assertEquals(byField.get("name"), indexes.get(0).getName());
        // The name column was declared String, and its index lists esriFieldTypeString as the
        // field type.
        assertEquals("esriFieldTypeString", indexes.get(0).getFields().get(0).getType());
    }

    @Test
    void indexGdalRefusesFailsWithItsReasonAndIsNotListed() throws Exception {
        FGDBDataSource ds = new FGDBDataSource(gdbPath);
        ds.createTableBySchemaBean(schema("pipes"));
        // data is the Binary column. The failure reaches the caller only through the returned
        // future.
        ExecutionException e = assertThrows(ExecutionException.class,
                () -> ds.getTableOperator("pipes").createIndex(false, "data").get(30, TimeUnit.SECONDS));
        // The future's cause carries GDAL's own message, and the failed index leaves nothing in
        // the list.
        assertEquals("Unsupported field type for index creation", e.getCause().getMessage());
        assertEquals(Collections.emptyList(), run(ds, new Cmd(Cmd.CMD_TYPE.getIndex, "pipes")));
    }

    @Test
    void commandQueuedBehindCreateTableRuns() throws Exception {
        FGDB_ESRIShell shell = new FGDBDataSource(gdbPath).connection().getESRIShell();
        Cmd insert = new Cmd(Cmd.CMD_TYPE.insert, "queued_rows", new String[]{"name"}, new Type[]{Types.STRING}, new Object[]{"a"});
        // both are queued before the worker takes the first
        shell.lock.lock();
        try {
            shell.addCmd(new Cmd(Cmd.CMD_TYPE.createtable, schema("queued_rows")));
            shell.addCmd(insert);
        } finally {
            shell.lock.unlock();
        }
        assertEquals(1, insert.getPromise().get(30, TimeUnit.SECONDS));
    }

    @Test
    void destroyStopsTheIdleWorker() throws Exception {
        FGDB_ESRIShell shell = new FGDB_ESRIShell(gdbPath);
        while (!shell.empty) Thread.yield();
        shell.destroy();
        // Gives the worker up to 5 seconds to finish.
        shell.thread.join(5000);
        assertFalse(shell.thread.isAlive());
    }

    @Test
    void closeRunsTheQueuedCommandsThenStopsTheWorker() throws Exception {
        FGDB_ESRIShell shell = new FGDB_ESRIShell(gdbPath);
        while (!shell.empty) Thread.yield();
        Cmd create = new Cmd(Cmd.CMD_TYPE.createtable, schema("closed_rows"));
        // closed before the worker wakes for the command
        shell.lock.lock();
        try {
            shell.addCmd(create);
            shell.close();
        } finally {
            shell.lock.unlock();
        }
        assertNull(create.getPromise().get(30, TimeUnit.SECONDS));
        shell.thread.join(5000);
        assertFalse(shell.thread.isAlive());
    }

    @Test
    void rowsWrittenInOneThreadAreReadInAnother() throws Exception {
        FGDBDataSource ds = new FGDBDataSource(gdbPath);
        ds.createTableBySchemaBean(schema("shared_rows"));
        ExecutorService reader = Executors.newSingleThreadExecutor();
        // The count is taken on a separate executor thread each time, against the connection's
        // GDAL data source.
        Callable<Long> count = () -> ds.connection().getGDALShell().getDataSource().GetLayerByName("shared_rows").GetFeatureCount();
        try {
            assertEquals(0L, reader.submit(count).get());
            // The insert runs through the ESRI shell, and the second count on the other thread
            // must already see it.
            run(ds, new Cmd(Cmd.CMD_TYPE.insert, "shared_rows", new String[]{"name"}, new Type[]{Types.STRING}, new Object[]{"a"}));
            assertEquals(1L, reader.submit(count).get());
        } finally {
            reader.shutdown();
        }
    }

    @Test
    void wrongArgumentsFailThePromise() throws Exception {
        ExecutionException e = assertThrows(ExecutionException.class,
                () -> run(new FGDBDataSource(gdbPath), new Cmd(Cmd.CMD_TYPE.insert, "roads", "name")));
        assertInstanceOf(ParameterException.class, e.getCause());
    }
}
