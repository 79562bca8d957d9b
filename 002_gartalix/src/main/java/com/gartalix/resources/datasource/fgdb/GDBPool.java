package com.gartalix.resources.datasource.fgdb;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A singleton that maps a file path to per-thread shells. Each thread gets its own GDAL shell and
 * ESRI shell for a file.
 */
class GDBPool {
    static GDBPool instance=new GDBPool();
    public static GDBPool getPool(){
        return instance;
    }


    static Map<String,ThreadLocal<FGDB_ESRIShell>> esripool = new ConcurrentHashMap<>();
    static Map<String,ThreadLocal<FGDB_GDALShell>> gdalpool = new ConcurrentHashMap<>();
    /**
     * How many changes each file has had through any thread's ESRI shell. A GDAL shell loaded
     * before the latest of them is loaded again when its own thread next asks for it.
     */
    static Map<String,AtomicInteger> changes = new ConcurrentHashMap<>();
    static int changes(String file){
        return changes.computeIfAbsent(file,f->new AtomicInteger()).get();
    }
    synchronized void close(String file){

    }

    /**
     * The first lookup takes no lock. On a miss or a stale shell, createFGDB_GDALShell checks again
     * under the pool lock and loads the data source, wrapping any IOException in a RuntimeException.
     */
    FGDB_GDALShell getFGDB_GDALShell(String file){
        ThreadLocal<FGDB_GDALShell>  gdalShellLocal = gdalpool.get(file);
        if(gdalShellLocal==null){
            gdalShellLocal = new ThreadLocal<>();
            gdalpool.putIfAbsent(file,gdalShellLocal);
        }
        FGDB_GDALShell shell = gdalShellLocal.get();

        if(shell==null||shell.loadedChanges!=changes(file)){
            try {
                shell=createFGDB_GDALShell(file);
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        return shell;
    }
    synchronized FGDB_GDALShell createFGDB_GDALShell(String file) throws IOException {
        ThreadLocal<FGDB_GDALShell>  gdalShellLocal = gdalpool.get(file);
        if(gdalShellLocal==null){
            gdalShellLocal = new ThreadLocal<>();
            gdalpool.put(file,gdalShellLocal);
        }
        FGDB_GDALShell shell = gdalShellLocal.get();

        if(shell==null){
            shell=new FGDB_GDALShell(file);
            shell.load();
            gdalShellLocal.set(shell);
        }else if(shell.loadedChanges!=changes(file)){
            shell.reload();
        }else{
            return shell;
        }

        return shell;
    }

    /**
     * The ThreadLocal is stored in esripool only when createFGDB_ESRIShell builds a new shell.
     */
    FGDB_ESRIShell getFGDB_ESRIShell(String file){
        ThreadLocal<FGDB_ESRIShell>  esriShellLocal = esripool.get(file);
        if(esriShellLocal==null){
            esriShellLocal = new ThreadLocal<>();
        }
        FGDB_ESRIShell shell = esriShellLocal.get();

        if(shell==null){
            shell=createFGDB_ESRIShell(file);
        }

        return shell;
    }
    synchronized FGDB_ESRIShell createFGDB_ESRIShell(String file){

        ThreadLocal<FGDB_ESRIShell>  esriShellLocal = esripool.get(file);
        if(esriShellLocal==null){
            esriShellLocal = new ThreadLocal<>();
        }
        FGDB_ESRIShell shell = esriShellLocal.get();

        if(shell==null){
            shell=new FGDB_ESRIShell(file);
            // Every change made through this ESRI shell is counted for the file and reloads the GDAL
            // shell of the same file and thread. It is looked up here: the listener runs on the ESRI
            // worker thread, whose ThreadLocal holds none. Reload failures are only printed.
            FGDB_GDALShell gdalShell = getFGDB_GDALShell(file);
            shell.onDataChange((parameter)->{
                changes.computeIfAbsent(file,f->new AtomicInteger()).incrementAndGet();
                try {
                    gdalShell.reload();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            esriShellLocal.set(shell);

            esripool.put(file,esriShellLocal);

        }else {
            return shell;
        }

        return shell;
    }
}
