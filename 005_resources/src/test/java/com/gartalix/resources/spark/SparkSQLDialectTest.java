/*
 * Checks SparkSQLDialect's type lookup by name and by Java value, and the SQL its spatial
 * functions render.
 */
package com.gartalix.resources.spark;

import com.gartalix.resources.dialect.spark.SparkSQLDialect;
import com.gartalix.type.TypeBytes;
import com.gartalix.type.TypePostGisGeometry;
import com.gartalix.type.Types;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SparkSQLDialectTest {
    final SparkSQLDialect dialect = SparkSQLDialect.INSTANCE;

    @Test
    void typesByNameAndByValue() {
        assertEquals(Types.STRING, dialect.getTypeByName("string"));
        assertEquals(Types.INTEGER, dialect.getTypeByName("INT4"));
        assertEquals(TypePostGisGeometry.INSTANCE, dialect.getTypeByName("geometry"));
        // A date column maps to the timestamp type, not to a date type.
        assertEquals(Types.TIME_STAMP, dialect.getTypeByName("date"));
        assertEquals(Types.LONG, dialect.getTypeByObject(1L));
        assertEquals(TypeBytes.INSTANCE, dialect.getTypeByObject(new byte[0]));
    }

    @Test
    void spatialPredicatesRenderTheirSQL() throws Exception {
        for (String name : new String[]{"intersects", "equals", "contains", "crosses", "disjoint", "touches", "within", "overlaps"}) {
            // Each of the eight predicates renders as st_ plus its name over the arguments, e.g.
            // st_within(SHAPE, ?), and counts as spatial.
            assertEquals("st_" + name + "(SHAPE, ?)", dialect.getFunction(name).render(Arrays.asList("SHAPE", "?")));
            assertTrue(dialect.getFunction(name).isSpatial());
        }
        // mbr_intersects instead renders the && bounding-box operator, with the space before the
        // closing parenthesis that the assertion expects.
        assertEquals("(SHAPE && ? )", dialect.getFunction("mbr_intersects").render(Arrays.asList("SHAPE", "?")));
    }
}
