/*
 * Runs SparkTableBuilder against a local CatalogueServer that answers from a JSON file written at
 * startup, and checks the column order, key, types and SRID it builds. One server and one
 * SparkDataSource serve all tests; the server binds port 0, so the OS picks a free port, which is
 * read back for the source's URL. "roads" lists OBJECTID among its fields and "rivers" does not,
 * though both name it as the key.
 */
package com.gartalix.resources.spark;

import com.gartalix.resources.datasource.spark.SparkDataSource;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.datatable.spark.operate.SparkTableBuilder;
import com.gartalix.stubs.spark.CatalogueServer;
import com.gartalix.type.TypePostGisGeometry;
import com.gartalix.type.Types;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Layer columns from the catalogue service (its stand-in on 127.0.0.1, a free port).
 */
class SparkTableBuilderTest {
    static HttpServer server;
    static SparkDataSource source;

    @BeforeAll
    static void startCatalogue() throws Exception {
        Path layers = Files.createTempFile("layers", ".json");
        Files.write(layers, ("{\"roads\": {\"fieldnames\": [\"NAME\", \"OBJECTID\", \"CODE\"], \"oids\": [\"OBJECTID\"]},"
                + " \"rivers\": {\"fieldnames\": [\"NAME\", \"CODE\"], \"oids\": [\"OBJECTID\"]}}")
                .getBytes(StandardCharsets.UTF_8));
        server = CatalogueServer.start(new InetSocketAddress("127.0.0.1", 0), layers.toString());
        source = new SparkDataSource("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterAll
    static void stop() {
        // Stops at once, with no wait for open exchanges.
        server.stop(0);
    }

    @Test
    void keyFirstThenFieldsThenShape() throws Exception {
        SparkTableBuilder builder = new SparkTableBuilder();
        builder.init("roads", source, null);
        LinkedHashMap<String, IColumn> columns = builder.getTableColumns();
        // OBJECTID moves ahead of NAME although the catalogue lists it second, and SHAPE, absent
        // from the catalogue, is appended.
        assertEquals(Arrays.asList("OBJECTID", "NAME", "CODE", "SHAPE"), Arrays.asList(columns.keySet().toArray()));
        assertEquals("OBJECTID", builder.getPKColumn());
        assertEquals(Types.STRING, columns.get("NAME").getType());
        IColumn shape = columns.get("SHAPE");
        assertTrue(shape.isSpatial());
        assertEquals(TypePostGisGeometry.INSTANCE, shape.getType());
        // The builder gives SHAPE SRID 4490 itself; the catalogue reply carries none.
        assertEquals(4490, shape.getSRID());
    }

    @Test
    void keyMissingFromFieldList() throws Exception {
        // A subclass calls init and getBuildColumns from inside the builder.
        Map<String, Object> built = new SparkTableBuilder() {
            Map<String, Object> build() throws Exception {
                init("rivers", source, null);
                return getBuildColumns();
            }
        }.build();
        // The key is added in front even when the field list lacks it.
        assertArrayEquals(new String[]{"OBJECTID", "NAME", "CODE", "SHAPE"}, (String[]) built.get("columnArray"));
    }

    @Test
    void tableHoldsOnlyTheSelectedFields() throws Exception {
        SparkTableBuilder builder = new SparkTableBuilder();
        builder.init("roads", source, null);
        ITable table = builder.getTable(new String[]{"NAME", "SHAPE"});
        assertArrayEquals(new String[]{"NAME", "SHAPE"}, table.getFieldNameArr());
        // NAME and SHAPE leave out OBJECTID, so the table has no id field.
        assertNull(table.getIdField());
        assertEquals(4490, table.spatialInfo().getSRID());
    }

    @Test
    void unknownLayerFailsWithTheServiceReply() {
        Exception e = assertThrows(RuntimeException.class, () -> new SparkTableBuilder().init("no_such_layer", source, null));
        // The server answers an unknown layer with 404, and the failure message keeps that status.
        assertTrue(e.getMessage().contains("404"), e.getMessage());
    }
}
