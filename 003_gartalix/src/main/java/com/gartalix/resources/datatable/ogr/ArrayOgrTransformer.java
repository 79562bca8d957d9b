/*
 * Turns each feature of an OGR query into an Object[] whose slots follow the typeMap's key order.
 */
package com.gartalix.resources.datatable.ogr;

import com.gartalix.resources.sql.ResultSetMapping;

/**
 * Each feature becomes an array of its values, in query order.
 */
public class ArrayOgrTransformer extends AbstractOgrTransformer<Object[]> implements IOgrTransformer<Object[]> {

    /**
     * Slot i holds the value for the i-th typeMap key, so keys code, name give the row [code,
     * name]; readField does the per-type reading.
     */
    private final ResultSetMapping<Object[], Cursor> mapping = (cursor, typeMap, dialect) -> {
        Object[] row = new Object[typeMap.size()];
        int i = 0;
        for (String name : typeMap.keySet()) {
            row[i++] = readField(cursor, typeMap, name);
        }
        return row;
    };

    @Override
    protected ResultSetMapping<Object[], Cursor> getMapping() {
        return mapping;
    }
}
