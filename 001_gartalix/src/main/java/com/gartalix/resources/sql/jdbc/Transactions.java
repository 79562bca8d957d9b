package com.gartalix.resources.sql.jdbc;

import com.gartalix.resources.datasource.db.DbDataSource;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Data sources bound to the current thread, one per DbDataSource. While one is bound, the JDBC
 * classes take their connections from it instead of the pool and leave them open, so the work of a
 * transaction shares its connection.
 */
public class Transactions {
    private static final ThreadLocal<Map<DbDataSource, DataSource>> THREAD_DATA_SOURCES = new ThreadLocal<Map<DbDataSource, DataSource>>() {
        @Override
        protected Map<DbDataSource, DataSource> initialValue() {
            return new HashMap<DbDataSource, DataSource>();
        }
    };

    /**
     * @return the data source bound to this thread for dbDataSource, or null
     */
    public static DataSource getThreadDataSource(DbDataSource dbDataSource) {
        return THREAD_DATA_SOURCES.get().get(dbDataSource);
    }
}
