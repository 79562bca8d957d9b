/*
 * Queues a Cmd on the ESRI shell of a connection from the FGDBDataSource and blocks on that
 * command's promise, so the calling thread waits for every write to finish. All commands share the
 * table name, the field names and the types set through setInputTypes; the dialect and DML_TYPE
 * passed to the constructor are not kept. Update and batchUpdate throw NotSupport.
 */
package com.gartalix.resources.datatable.fgdb;

import com.gartalix.exception.NotSupport;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datasource.fgdb.Cmd;
import com.gartalix.resources.datasource.fgdb.FGDBDataSource;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.dialect.fgdb.FGDBDialect;
import com.gartalix.resources.sql.IBatchDataScroll;
import com.gartalix.resources.sql.IDML;
import com.gartalix.type.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes rows of one table as commands on the source's ESRI shell and waits for each: insert gives
 * the new object id; batchInsert sends the rows batchSize at a time.
 */
public class FGDBDML implements IDML {
    /**
     * The constructor takes one of these but does not store it.
     */
    public enum DML_TYPE {
        insert,
        batchInsert,
    }

    private final FGDBDataSource dataSource;
    private final String tableName;
    private final String[] fields;
    /**
     * Read each time a Cmd is built, so setInputTypes has to be called before insert or
     * batchInsert; until then null is passed.
     */
    private Type[] types;
    /**
     * The number of rows in each insertbatch command, unless setBatchSize changes it.
     */
    private int batchSize = 1000;

    public FGDBDML(IDataSource dataSource, FGDBDialect dialect, String tableName, String[] fields, DML_TYPE type) {
        // Any other kind of data source fails here with a ClassCastException.
        this.dataSource = (FGDBDataSource) dataSource;
        this.tableName = tableName;
        this.fields = fields;
    }

    @Override
    public void setInputTypes(Type[] inputTypes) {
        this.types = inputTypes;
    }

    @Override
    public IDML setBatchSize(int batchSize) {
        this.batchSize = batchSize;
        return this;
    }

    private Object run(Cmd cmd) throws DataAccessException {
        // connection() creates a new FGDBConnection on every call; the command is queued on the
        // shell that connection provides.
        dataSource.connection().getESRIShell().addCmd(cmd);
        try {
            // Waits until the shell finishes the command; any failure, including an interrupted
            // wait, is rethrown as a DataAccessException.
            return cmd.getPromise().get();
        } catch (Exception e) {
            throw new DataAccessException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <PK> PK insert(Object[] args) throws DataAccessException {
        return (PK) run(new Cmd(Cmd.CMD_TYPE.insert, tableName, fields, types, args));
    }

    @Override
    public <PK> List<PK> batchInsert(IBatchDataScroll scroll) throws DataAccessException {
        List<Object[]> rows = new ArrayList<>();
        while (scroll.hasNext()) {
            rows.add(scroll.next());
            // A batch is sent when the list reaches batchSize or the scroll is out of rows: with
            // batchSize 1000 and 2500 rows that is 1000, 1000 and 500. An empty scroll sends
            // nothing.
            if (rows.size() == batchSize || !scroll.hasNext()) {
                run(new Cmd(Cmd.CMD_TYPE.insertbatch, tableName, fields, types, rows));
                // A new list is started rather than clearing the old one, which stays with the Cmd
                // that was sent.
                rows = new ArrayList<>();
            }
        }
        // No keys are collected from the batches; callers always get null.
        return null;
    }

    @Override
    public <PK> List<PK> update(Object[] args) throws DataAccessException {
        // Every update call throws NotSupport.
        throw new NotSupport();
    }

    @Override
    public <PK> List<PK> batchUpdate(IBatchDataScroll scroll) throws DataAccessException {
        throw new NotSupport();
    }
}
