/*
 * Carries one command for FGDB_ESRIShell's worker: its kind, its positional arguments, and a
 * future that the worker completes with the result or the error.
 */
package com.gartalix.resources.datasource.fgdb;

import java.util.concurrent.CompletableFuture;

public class Cmd{

    public enum CMD_TYPE{
        insert,
        insertbatch,
        update,
        delete,
        createtable,
        droptable,
        createindex,
        dropindex,
        getIndex,
    }
    CMD_TYPE type;
    Object[] objects;
    CompletableFuture<Object> promise;
    public Cmd(CMD_TYPE type, Object... objects) {
        this.type = type;
        this.objects = objects;
        // Each command gets its own future, so a caller waits on exactly its own result.
        this.promise=new CompletableFuture<>();
    }



    public CMD_TYPE getType() {
        return type;
    }

    public Object[] getObjects() {
        return objects;
    }

    public CompletableFuture<Object> getPromise() {
        return promise;
    }
}
