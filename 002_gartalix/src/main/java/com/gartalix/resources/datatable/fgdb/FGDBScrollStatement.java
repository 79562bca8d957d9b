package com.gartalix.resources.datatable.fgdb;

import com.gartalix.resources.datatable.ITable;

public class FGDBScrollStatement {
    ITable table;
    int firstResult=-1;
    int maxResults=-1;
    int spatialFieldIndex=-1;
    String[] queryFields;

    public FGDBScrollStatement(ITable table, String[] queryFields,int firstResult, int maxResults) {
        this.table = table;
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
