/*
 * Checks OracleSQLDialect without a database: paging SQL and the bind values it adds, lookups from
 * type names, objects and NUMBER columns to Types, and insert and update statements. The dialect
 * comes from IDialect.getByType and is cast when each test instance is built, so if the registry
 * returned another class for oracle, every test would fail with a ClassCastException.
 */
package com.gartalix.resources.dialect.db.oracle;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datatable.db.operate.column.OracleColumn;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.spatial.Geom;
import com.gartalix.type.Type;
import com.gartalix.type.TypeSDOGeometry;
import com.gartalix.type.Types;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The Oracle pieces that need no server: paging SQL, type lookups, insert and update SQL.
 */
class OracleSQLDialectTest {

    private final OracleSQLDialect dialect = (OracleSQLDialect) IDialect.getByType(Constants.DATA_SOURCE_TYPE.oracle);

    @Test
    void limitStringPagesThroughRownum() {
        // Both getLimitString calls append to these same two lists, so the checks at the end see
        // what the two calls left together, not either call alone.
        List<Object> parameters = new ArrayList<>();
        List<Type> types = new ArrayList<>();
        // With an offset, the query is wrapped twice: the inner level caps rownum at the upper
        // bound, and the outer level drops the leading rows through the rownum_ alias, because
        // Oracle's rownum cannot be filtered with > on the level that assigns it.
        assertEquals("select * from ( select row_.*, rownum rownum_ from ( select * from T ) row_ where rownum <= ? ) where rownum_ > ?",
                dialect.getLimitString("select * from T", true, parameters, types, 20, 30));
        // Without an offset, only the single rownum <= ? wrapper is produced.
        assertEquals("select * from ( select * from T ) where rownum <= ?",
                dialect.getLimitString("select * from T", false, parameters, types, 0, 10));
        assertEquals("[30, 10]", parameters.toString());
        // Only the first bound type is checked.
        assertEquals(Types.INTEGER, types.get(0));
    }

    @Test
    void typesByNameByClassAndByNumberPrecision() {
        // Names are matched as Oracle reports them, including a schema-qualified spatial type and
        // a TIMESTAMP with a precision suffix; a name the dialect does not map gives Types.UNKNOWN
        // rather than an error.
        assertSame(TypeSDOGeometry.INSTANCE, dialect.getTypeByName("MDSYS.SDO_GEOMETRY"));
        assertSame(Types.STRING, dialect.getTypeByName("VARCHAR2"));
        assertSame(Types.TIME_STAMP, dialect.getTypeByName("TIMESTAMP(6)"));
        assertSame(Types.UNKNOWN, dialect.getTypeByName("XMLTYPE"));
        assertSame(TypeSDOGeometry.INSTANCE, dialect.getTypeByObject(new Geom(com.gartalix.spatial.Constants.SPATIAL_TYPE.sdo, null)));
        // The two columns differ only in the third constructor number: 0 is expected to give
        // INTEGER and 2 to give BIGDECIMAL.
        assertSame(Types.INTEGER, new OracleColumn("ID", 10, 0, "NUMBER", false, null, null, dialect).getType());
        assertSame(Types.BIGDECIMAL, new OracleColumn("PRICE", 10, 2, "NUMBER", true, null, null, dialect).getType());
        // A type name of SDO_GEOMETRY without the MDSYS prefix still marks the column as spatial.
        assertTrue(new OracleColumn("GEOM", 1, 0, "SDO_GEOMETRY", true, null, null, dialect).isSpatial());
    }

    @Test
    void insertAndUpdateSqlQuoteColumns() {
        // Column names are double-quoted, while the schema and table are joined with a dot and
        // left unquoted.
        assertEquals("insert into GIS.ROADS (\"ID\",\"NAME\") values (?,?)",
                dialect.createInsertSQL("GIS", "ROADS", new String[]{"ID", "NAME"}));
        // The where clause is appended exactly as given, and the expected string fixes the spacing
        // around the comma and before where, so any change to the builder has to keep that
        // spacing.
        assertEquals("update GIS.ROADS set \"NAME\" = ? ,\"GEOM\" = ?  where ID = ?",
                dialect.createUpdateSQL("GIS", "ROADS", new String[]{"NAME", "GEOM"}, "ID = ?"));
    }
}
