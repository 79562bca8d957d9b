/*
 * Carries the table, requested field names, paging bounds and GDAL data source from
 * FGDBQuery.scroll() to the transformer that turns the result layer into a scroll.
 */
package com.gartalix.resources.datatable.fgdb;

import com.gartalix.resources.datatable.ITable;

import org.gdal.ogr.DataSource;

public class FGDBScrollStatement {
    ITable table;
    /**
     * Both bounds arrive as -1 when FGDBQuery had no value set.
     */
    int firstResult=-1;
    int maxResults=-1;
    int spatialFieldIndex=-1;
    String[] queryFields;
    /** The data source that executed the SQL: it releases the result layer. */
    DataSource dataSource;

    /**
     * spatialFieldIndex is not a parameter and keeps its -1 default.
     */
    public FGDBScrollStatement(ITable table, String[] queryFields,int firstResult, int maxResults, DataSource dataSource) {
        this.table = table;
        this.dataSource = dataSource;
        this.firstResult=firstResult;
        this.maxResults=maxResults;
        this.queryFields=queryFields;
    }

    public ITable getTable() {
        return table;
    }

    public int getFirstResult() {
        return firstResult;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public String[] getQueryFields() {
        return queryFields;
    }

}
