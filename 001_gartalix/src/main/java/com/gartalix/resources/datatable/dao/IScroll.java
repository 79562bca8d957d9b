package com.gartalix.resources.datatable.dao;

import java.util.Iterator;

/**
 * 游标: rows are read one at a time; close releases what the scroll holds (result set, statement
 * and connection, or layer).
 */
public interface IScroll<T> extends Iterator<T>, AutoCloseable {

    @Override
    boolean hasNext();

    @Override
    T next();

    @Override
    void close() throws Exception;
}
