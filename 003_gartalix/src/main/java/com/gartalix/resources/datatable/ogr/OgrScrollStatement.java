/*
 * Holds what a transformer needs to read a layer: the table, the requested fields, the paging
 * bounds (-1 when unset) and, optionally, the feature ids taken from an FID IN-list query.
 */
package com.gartalix.resources.datatable.ogr;

import com.gartalix.resources.datatable.ITable;

import java.util.List;

public class OgrScrollStatement {
    ITable table;
    int firstResult = -1;
    int maxResults = -1;
    int spatialFieldIndex = -1;
    String[] queryFields;
    /**
     * Null when built with the four-argument constructor; OgrQuery passes a list only in the
     * unpaged FID IN-list case.
     */
    List<Long> fids;

    public OgrScrollStatement(ITable table, String[] queryFields, int firstResult, int maxResults) {
        this.table = table;
        this.firstResult = firstResult;
        this.maxResults = maxResults;
        this.queryFields = queryFields;
    }
    public OgrScrollStatement(ITable table, String[] queryFields, int firstResult, int maxResults,List<Long> fids) {
        this.table = table;
        this.firstResult = firstResult;
        this.maxResults = maxResults;
        this.queryFields = queryFields;
        this.fids = fids;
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

    public List<Long> getFids() {
        return fids;
    }
}
