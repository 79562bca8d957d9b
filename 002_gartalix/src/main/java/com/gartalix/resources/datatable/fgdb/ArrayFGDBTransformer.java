/*
 * Turns each FGDB cursor row into an Object[] whose positions follow the iteration order of
 * typeMap's keys, reading every value through readField, which it inherits from
 * AbstractFGDBTransformer.
 */
package com.gartalix.resources.datatable.fgdb;

import com.gartalix.resources.sql.ResultSetMapping;

/**
 * Each feature becomes an array of its values, in query order.
 */
public class ArrayFGDBTransformer extends AbstractFGDBTransformer<Object[]> implements IFGDBTransformer<Object[]> {

    /**
     * The mapping is created once per transformer and does not use the dialect; each call
     * allocates a new array of typeMap.size() slots.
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
