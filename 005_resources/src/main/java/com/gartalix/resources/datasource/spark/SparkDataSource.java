package com.gartalix.resources.datasource.spark;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.ADataSource;
import com.gartalix.resources.datasource.AbstractDataSource;
import com.gartalix.resources.datasource.IDataSource;

import java.net.URL;
import java.sql.ResultSet;

/**
 * Spark 目录服务数据源: the service's base URL (e.g. http://127.0.0.1:8090); SparkTableBuilder
 * reads a layer's fields from its catalogue endpoints. It runs no SQL.
 */
@ADataSource(name = "spark", types = "spark")
public class SparkDataSource extends AbstractDataSource implements IDataSource {
    protected String url;

    public SparkDataSource(String url) {
        this.url = url;
        this.dataSourceType = Constants.DATA_SOURCE_TYPE.spark;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Each request opens its own HTTP connection; the source's connection is its URL.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <ConnectionPool> ConnectionPool connection() throws Exception {
        return (ConnectionPool) url;
    }

    @Override
    public void resetConnection() {
    }

    @Override
    public void destory() {
    }

    @Override
    public void testConnection() throws Exception {
        new URL(url).openConnection().connect();
    }

    @Override
    public ResultSet getSqlQuery(String sql) {
        throw new UnsupportedOperationException(mark() + " 不执行SQL");
    }

    @Override
    public Boolean executeSqlCommand(String sql) {
        throw new UnsupportedOperationException(mark() + " 不执行SQL");
    }

    @Override
    public String mark() {
        return url;
    }

    @Override
    public String toString() {
        return mark();
    }
}
