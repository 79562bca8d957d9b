package com.gartalix.resources.sql;

/**
 * Rows for a batch write, read once from first to last. size() is the number of rows next() gives.
 */
public interface IBatchDataScroll {

    boolean hasNext();

    Object[] next();

    int size();
}
