package com.gartalix.resources;

/**
 * Names of the kinds of data sources and databases the resources layer serves.
 */
public class Constants {

    /**
     * The kind of a data source; dialects, data source operators and table operators are
     * registered under it.
     */
    public enum DATA_SOURCE_TYPE {
        oracle, postgreSQL, kingbase, mysql, fgdb, shape, raster, spark
    }

    /**
     * The kinds of relational databases.
     */
    public enum DATA_BASE_TYPE {
        oracle, postgreSQL, kingbase, mysql
    }
}
