/*
 * Holds an index's name, unique, spatial and key flags, sort direction and ordered column list for
 * table operators. The single-column accessors work on the first list entry, and more than one
 * column makes the index composite.
 */
package com.gartalix.resources.datatable.operate;

import java.util.ArrayList;
import java.util.List;

/**
 * 索引信息
 */
public abstract class AbstractIndex implements IIndex {
    protected String name;
    /**
     * The flags start false, but the setters accept null, which is why AbstractTableOperator.getPk
     * tests them with Boolean.TRUE.equals.
     */
    protected Boolean unique = false;
    protected Boolean spatial = false;
    protected Boolean isPK = false;
    protected String asc;
    protected List<String> colnames = new ArrayList<>();

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Boolean getUnique() {
        return unique;
    }

    @Override
    public void setUnique(Boolean unique) {
        this.unique = unique;
    }

    @Override
    public Boolean getSpatial() {
        return spatial;
    }

    @Override
    public void setSpatial(Boolean spatial) {
        this.spatial = spatial;
    }

    @Override
    public void isSpatial(Boolean spatial) {
        this.spatial = spatial;
    }

    @Override
    public Boolean getIsPK() {
        return isPK;
    }

    @Override
    public void setIsPK(Boolean isPK) {
        this.isPK = isPK;
    }

    @Override
    public String getAsc() {
        return asc;
    }

    @Override
    public void setAsc(String asc) {
        this.asc = asc;
    }

    @Override
    public String getColname() {
        // Returns null when no column has been added.
        return colnames.isEmpty() ? null : colnames.get(0);
    }

    @Override
    public void setColname(String colname) {
        // Starts a new list, so adding a, then b, then setting c leaves only [c], and isComposite
        // is false.
        this.colnames = new ArrayList<>();
        this.colnames.add(colname);
    }

    @Override
    public void addColname(String colname) {
        this.colnames.add(colname);
    }

    @Override
    public List<String> getColnames() {
        // This is the live list, so a caller's changes alter the index.
        return colnames;
    }

    @Override
    public boolean isComposite() {
        return colnames.size() > 1;
    }
}
