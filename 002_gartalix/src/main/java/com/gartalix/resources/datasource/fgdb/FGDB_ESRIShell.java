/*
 * Runs writes against one file geodatabase through the native ESRI API, on a single worker thread
 * per shell. Callers wrap an operation in a Cmd and pass it to addCmd, which queues it. run takes
 * the commands one by one under the shared lock and dispatches them through execute to the table
 * helpers. It then completes each Cmd's future with the result or the exception. The geodatabase
 * handle is shared state guarded by that lock: it is opened on demand and closed whenever the
 * queue drains, after createtable, and by close. Each successful change fires GDB_DATA_CHANGE
 * synchronously on the worker thread.
 */
package com.gartalix.resources.datasource.fgdb;

import com.gartalix.commons.event.EventContainer;
import com.gartalix.commons.event.Listener;
import com.gartalix.exception.UException;
import com.gartalix.resources.datatable.operate.IIndex;
import com.gartalix.resources.datatable.operate.TableSchemaBean;
import com.gartalix.resources.dialect.fgdb.FGDBResourcesDataInput;
import com.gartalix.resources.dialect.fgdb.FGDBTableBuilder;
import com.gartalix.resources.dialect.fgdb.IndexXMLBean;
import com.gartalix.type.Type;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.fgdbapi.thindriver.FGDBLibrariesInitializer;
import org.fgdbapi.thindriver.swig.EnumRows;
import org.fgdbapi.thindriver.swig.FGDBJNIWrapper;
import org.fgdbapi.thindriver.swig.Geodatabase;
import org.fgdbapi.thindriver.swig.IndexDef;
import org.fgdbapi.thindriver.swig.Row;
import org.fgdbapi.thindriver.swig.Table;

public class FGDB_ESRIShell implements Runnable {
    private String file;
    private Geodatabase geodatabase;
    /**
     * Event fired after each successful change command; getIndex, which only reads, does not fire
     * it.
     */
    public static final String GDB_DATA_CHANGE = "gdbDataChange";
    boolean loadOnlyMode = false;
    /**
     * Set by the worker each time the queue drains and it closes the geodatabase.
     */
    Date lastUseTime;
    /**
     * True from addCmd until the worker next finds the queue empty.
     */
    Boolean isUse = false;
    /**
     * Commands wait here in arrival order; run is the only place that polls it.
     */
    private ConcurrentLinkedQueue<Cmd> cmdQueue = new ConcurrentLinkedQueue();
    ReentrantLock lock = new ReentrantLock();
    /**
     * Signalled by addCmd when the worker is idle, and by close.
     */
    Condition notEmpty=lock.newCondition();
    /**
     * Holds the listeners added through onDataChange; GDBPool adds one per shell to count changes
     * and reload the GDAL reader.
     */
    protected EventContainer<Listener> eventContainer = new EventContainer();
    /**
     * Only insertBatch stores its table here; every other helper keeps its table in a local.
     */
    Table table;
    Thread thread;
    /**
     * Set under the lock just before the worker awaits, and cleared by the addCmd that signals it,
     * so each idle spell gets exactly one signal and a true value means the worker is waiting.
     */
    volatile boolean empty=false;
    /**
     * The worker reads this under the lock before it waits and after it wakes. close sets it and then
     * signals.
     */
    volatile boolean isDestroy=false;
    /**
     * Creates the worker thread, named after the file, and starts it at once.
     */
    FGDB_ESRIShell(String file) {
        this.file = file;
        init();
    }
    void init(){
        // Loads the native libraries before the thread starts, so neither the worker nor addCmd
        // reaches FGDBJNIWrapper first.
        FGDBLibrariesInitializer.initLibraries();
        thread = new Thread(this);
        thread.setName(file+" 处理线程");
        thread.start();
    }
    /**
     * The worker leaves run through the InterruptedException from await: at once if it is waiting,
     * otherwise the next time it goes idle.
     */
    public void destroy(){
        if(thread.isAlive()){
            thread.interrupt();
        }
    }
    //处理线程
    @Override
    public void run() {
        // While commands are queued, the worker runs them one at a time under the lock. Once the
        // queue is empty, it closes the geodatabase and sleeps until addCmd or close signals. After
        // close it leaves the loop once the queue is empty; an interrupt (destroy) ends it while it
        // sleeps.
        while (true){
            try{
                lock.lock();
                Cmd cmd = cmdQueue.poll();
                if(cmd!=null){
                    try {
                        // A createtable before this command, or close, may have closed the geodatabase.
                        if(geodatabase ==null) {
                            geodatabase = FGDBJNIWrapper.openGeodatabase(file);
                        }
                        Object result = execute(cmd);
                        // Dependent stages registered without an executor run here, on the worker
                        // thread, while it still holds the lock.
                        cmd.promise.complete(result);
                    }catch (Exception e){
                        UException.printStackTrace(e);
                        // Parameter and native errors reach the caller through the future, and the
                        // worker keeps running.
                        cmd.promise.completeExceptionally(e);
                    }
                    // Passes through finally, so the lock is released between commands and addCmd
                    // or close can get in.
                    continue;
                }else{
                    //没有需要执行的命令了
                    if(geodatabase !=null) {
                        // Closing when idle means the native handle is not held while no command
                        // waits; the next addCmd or command reopens it.
                        FGDBJNIWrapper.CloseGeodatabase(geodatabase);
                        geodatabase.delete();
                    }
                    geodatabase =null;
                    isUse=false;
                    lastUseTime = new Date();
                    empty=true;
                    //等待新的命令
                    if(!isDestroy){
                        // await releases the lock while sleeping, which is what lets addCmd and
                        // close run; once close has run, no wait happens.
                        notEmpty.await();
                    }


                    // If close came while commands were still queued, the loop runs them,
                    // reopening the geodatabase, and leaves only once the queue is empty; a
                    // spurious wake-up just loops back to the poll.
                    if(isDestroy&&cmdQueue.isEmpty()){
                        break;
                    }
                }
            }catch (InterruptedException e){
                e.printStackTrace();
                break;
            }finally {
                lock.unlock();
            }
        }

    }
    public void addCmd(Cmd cmd){
        isUse = true;
        // All under the lock: otherwise a worker between its empty poll and await closes the
        // geodatabase opened here, and misses the signal, so the command never runs.
        lock.lock();
        // Opening on the caller's thread gives the worker an open handle; the worker still reopens
        // it if createtable or close closed it in between.
        if(geodatabase ==null) {
            geodatabase = FGDBJNIWrapper.openGeodatabase(file);
        }
        cmdQueue.offer(cmd);
        if(empty){
            notEmpty.signal();
            empty = false;
        }
        lock.unlock();

    }



    /**
     * The listener runs synchronously on the worker thread, inside the lock, after each successful
     * change command.
     */
    public void onDataChange(Listener listener){
        eventContainer.on(GDB_DATA_CHANGE, (parameter)->{
            listener.fire(parameter);
        });
    }
    /**
     * Runs only on the worker thread, with the lock held and the geodatabase open. Arguments are
     * read by position from cmd.objects. A wrong cast or a missing entry becomes a
     * ParameterException that names the expected layout.
     */
    Object execute(Cmd cmd) throws Exception {
        Cmd.CMD_TYPE type = cmd.getType();
        String tableName=null;
        switch (type){
            case droptable:
                try {
                    tableName =(String) cmd.objects[0];
                }catch (Exception e){
                    throw new ParameterException("droptable 参数必须是String");
                }
                dropTable(tableName);
                // Fired only after the helper returns normally, so a failed change notifies no
                // listener.
                eventContainer.syncFireEvent(GDB_DATA_CHANGE,new Object[]{type});
                return null;
            case createtable:
                TableSchemaBean tableSchemaBean;
                try {
                    tableSchemaBean =(TableSchemaBean) cmd.objects[0];
                }catch (Exception e){
                    throw new ParameterException("createtable 参数必须是TableSchemaBean ");
                }
                // createtable leaves the geodatabase closed; run reopens it before the next
                // command.
                createtable(tableSchemaBean);
                eventContainer.syncFireEvent(GDB_DATA_CHANGE,new Object[]{type});
                return null;
            case insert:
                String[] fields ;
                Type[] types;
                Object[] objects;
                try {
                    tableName =(String) cmd.objects[0];
                    fields =(String[]) cmd.objects[1];
                    types =(Type[]) cmd.objects[2];
                    objects=(Object[]) cmd.objects[3];
                }catch (Exception e){
                    throw new ParameterException("insert 参数必须是String,String[],Type[],Object[]");
                }
                // The new object id from _insert becomes the future's value.
                int id=insert(tableName,fields,types,objects);
                eventContainer.syncFireEvent(GDB_DATA_CHANGE,new Object[]{type});
                return id;
            case insertbatch:
                List<Object[]> objectsList;
                try {
                    tableName =(String) cmd.objects[0];
                    fields =(String[]) cmd.objects[1];
                    types =(Type[]) cmd.objects[2];
                    objectsList=(List<Object[]>) cmd.objects[3];
                }catch (Exception e){
                    throw new ParameterException("insert 参数必须是String,String[],Type[],List<Object[]>");
                }
                // Rows are inserted without reading their ids, so the future completes with null.
                insertBatch(tableName,fields,types,objectsList);
                eventContainer.syncFireEvent(GDB_DATA_CHANGE,new Object[]{type});
                return null;
            case createindex:
                IIndex index;
                try {
                    tableName =(String) cmd.objects[0];
                    index =(IIndex) cmd.objects[1];
                }catch (Exception e){
                    throw new ParameterException("createindex 参数必须是String,IndexBean");
                }
                createIndex(tableName,index);
                eventContainer.syncFireEvent(GDB_DATA_CHANGE,new Object[]{type});
                return null;
            case dropindex:
                String indexName;
                try {
                    tableName =(String) cmd.objects[0];
                    indexName =(String) cmd.objects[1];
                }catch (Exception e){
                    throw new ParameterException("dropindex 参数必须是String,String");
                }
                dropIndex(tableName,indexName);
                eventContainer.syncFireEvent(GDB_DATA_CHANGE,new Object[]{type});
                return null;
            case getIndex:
                try {
                    tableName =(String) cmd.objects[0];
                }catch (Exception e){
                    throw new ParameterException("getIndex 参数必须是String");
                }
                // Reading only, so no change event is fired.
                return getIndex(tableName);
        }
        // Reached for kinds without a case, such as update and delete; the future then completes
        // exceptionally.
        throw new RuntimeException("不支持操作"+type);
    }
    private void dropIndex(String tableName,String indexName) throws Exception {
        Table table = getTable(tableName);
        // Every helper that needs the table fails here when getTable gives null; only dropTable
        // treats a missing table as done.
        if(table==null){
            throw new Exception("不存在表 "+tableName);
        }
        try{
            table.DeleteIndex(indexName);
        } finally{
            // closeTable in finally releases the native table even when DeleteIndex throws.
            closeTable(table);
        }
    }

    List<IndexXMLBean> getIndex(String tableName) throws Exception {
        Table table = getTable(tableName);
        if(table==null){
            throw new Exception("不存在表 "+tableName);
        }
        try{
            // The native size is narrowed to int; the index list is fetched again on each access.
            int size=(int)table.getIndexes().size();
            List<IndexXMLBean> indexBeans = new ArrayList(size);
            // With two indexes, i takes 0 and 1 and the list holds two beans in the table's order.
            for(int i=0;i<size;i++){
                String xml =table.getIndexes().get(i);

                // Each entry is an index definition in XML, encoded as UTF-8 for the parser.
                IndexXMLBean bean = IndexXMLBean.fromXML(xml.getBytes("utf-8"));
                indexBeans.add(bean);
            }
            return indexBeans;
        } finally{
            closeTable(table);
        }
    }

    Table getTable(String tableName){
        try{
            // Tables are addressed by path from the root, so "roads" opens "\roads"; any failure,
            // a missing table included, yields null.
            return geodatabase.openTable("\\" + tableName);
        }catch (Exception e){
            return null;
        }
    }
    void closeTable(Table table){
        // Both calls are needed: the first closes the table in the geodatabase, and delete frees
        // the SWIG wrapper's native object.
        geodatabase.closeTable(table);
        table.delete();
    }
    //建表，删除原生创建的空间索引后关闭数据库
    void createtable(TableSchemaBean tableSchemaBean) throws Exception {
        FGDBTableBuilder tableBuilder = new FGDBTableBuilder(tableSchemaBean);
        geodatabase.createTable(tableBuilder.buildCreateTableXML(), "");

        // Only an index whose first field has geometry type is dropped; attribute indexes stay.
        List<IndexXMLBean> indexXMLBeanList =  getIndex(tableSchemaBean.getTableName());
        for(IndexXMLBean indexXMLBean:indexXMLBeanList){
            if("esriFieldTypeGeometry".equalsIgnoreCase(indexXMLBean.getFields().get(0).getType())){
                //删除原生创建的空间索引
                dropIndex(tableSchemaBean.getTableName(),indexXMLBean.getName());
            }
        }

        // Leaves the handle null; run or addCmd reopens it before the next command.
        FGDBJNIWrapper.CloseGeodatabase(geodatabase);
        geodatabase.delete();
        geodatabase =null;

    }
    void dropTable(String tableName){
        // A missing table is not an error here: the command succeeds and still fires the change
        // event.
        Table table = getTable(tableName);

        if(table!=null){
            // The table is closed first, then the item is deleted by path as a "Table".
            closeTable(table);
            geodatabase.Delete("\\" + tableName, "Table");
        }
    }
    void createIndex(String tableName, IIndex index) throws Exception {
        Table table = getTable(tableName);
        if(table==null){
            throw new Exception("不存在表 "+tableName);
        }
        // Column names are joined with commas, so columns a and b become "a,b".
        IndexDef indexDef = new IndexDef(index.getName(),String.join(",",index.getColnames()),index.getUnique());
        try{
            table.AddIndex(indexDef);
        } finally{
            closeTable(table);
        }
    }

    /**
     * Deletes each row that the where clause matches, fetching only idFieldName, while it holds
     * the table's write lock.
     */
    void delete(String tableName,String idFieldName,String where) throws Exception {
        Table table = getTable(tableName);
        if(table==null){
            throw new Exception("不存在表 "+tableName);
        }
        try{
            EnumRows enumRows = table.search(idFieldName, where,true);
            table.setWriteLock();
            Row row =null;
            while ( (row = enumRows.next())!=null){
                table.deleteRow(row);
                // Each row wrapper is freed after its delete.
                row.delete();
            }
            table.freeWriteLock();
            enumRows.delete();
            return;
        } finally{
            closeTable(table);
        }
    }

    void update(String tableName,String[] fields, Object[] objects, Type[] types){

    }

    int insert(String tableName,String[] fields, Type[] types, Object[] objects) throws Exception {
        Table table = getTable(tableName);
        if(table==null){
            throw new Exception("不存在表 "+tableName);
        }
        try{
            // The write lock covers only the insert. It is freed and the table closed in finally
            // whether or not the insert succeeds.
            table.setWriteLock();
            return _insert(table, fields, types, objects,true);
        } finally{
            table.freeWriteLock();
            closeTable(table);
        }
    }
    /**
     * fields, types and objects are matched by position, so types and objects need at least
     * fields.length entries. Returns the new object id when needReturn is set, otherwise 0. The
     * native row is freed after the insert, and when a value or the insert fails.
     */
    int  _insert(Table table,String[] fields, Type[] types, Object[] objects,Boolean needReturn) throws Exception {
        Row row = table.createRowObject();
        try{
            for(int i=0;i<fields.length;i++){
                Type type = types[i];
                Object object = objects[i];
                String fieldName = fields[i];
                // Hands each value, with its Type and field name, to FGDBResourcesDataInput to set
                // on the row.
                FGDBResourcesDataInput.INSATNCE.input(row,type,object,fieldName);
            }
            table.insertRow(row);
            int oid = 0;
            if(needReturn){
                oid = row.getOid();
            }
            return oid;
        } finally{
            row.delete();
        }
    }

    void insertBatch(String tableName, String[] fields, Type[] types, List<Object[]> objectsList) throws Exception {
        table = getTable(tableName);
        if(table==null){
            throw new Exception("不存在表 "+tableName);
        }
        System.currentTimeMillis();
        try{
            // One write lock and one table open cover the whole batch, so 1000 rows take one lock
            // instead of 1000.
            table.setWriteLock();
            // An exception on any row ends the loop and goes to finally; later rows are not
            // attempted.
            for(Object[] objects :objectsList){
                _insert(table, fields, types, objects,false);
            }
        } finally{
            table.freeWriteLock();
            closeTable(table);
        }
    }


    /**
     * Creates a new geodatabase file without a shell or a worker thread.
     */
    public static void create(String fileName){
        FGDBLibrariesInitializer.initLibraries();
        FGDBJNIWrapper.createGeodatabase(fileName);

    }
    /**
     * Closes the geodatabase on the calling thread, under the lock, so never under a running command.
     * It then sets isDestroy and wakes the worker so that it leaves its loop once the queue is empty.
     */
    public void close(){
        lock.lock();
        if(geodatabase!=null){
            FGDBJNIWrapper.CloseGeodatabase(geodatabase);
            geodatabase.delete();
            geodatabase=null;
        }
        isDestroy=true;
        // Wakes a waiting worker; a busy worker finds isDestroy set when it next goes idle and
        // does not wait.
        notEmpty.signal();
        lock.unlock();
    }
}
