/*
 * Builds one LinkedHashMap per feature by calling the inherited readField for every name in the
 * type map, in that map's key order. getMapping returns this single shared lambda.
 */
package com.gartalix.resources.datatable.fgdb;

import com.gartalix.resources.sql.ResultSetMapping;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each feature becomes a map from field name to value, in query order.
 */
public class MapFGDBTransformer extends AbstractFGDBTransformer<Map<String, Object>> implements IFGDBTransformer<Map<String, Object>> {

    /**
     * The lambda ignores its dialect argument. An empty type map gives an empty row.
     */
    private final ResultSetMapping<Map<String, Object>, Cursor> mapping = (cursor, typeMap, dialect) -> {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String name : typeMap.keySet()) {
            row.put(name, readField(cursor, typeMap, name));
        }
        return row;
    };

    @Override
    protected ResultSetMapping<Map<String, Object>, Cursor> getMapping() {
        return mapping;
    }
}
