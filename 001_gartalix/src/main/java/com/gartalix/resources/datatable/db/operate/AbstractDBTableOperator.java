/*
 * Loads the schema of one database table or view through JDBC metadata and runs DDL against it,
 * leaving database-specific lookups, column classes and spatial index SQL to subclasses. init
 * tests and opens a connection, lets the subclass settle table name and schema, then reads table
 * type, columns, indexes and primary key in that order, and closes the connection in a finally
 * block. Later DDL such as dropping or creating indexes and primary keys runs in CompletableFuture
 * tasks through genericDao, and each task updates the inherited index map after its statement
 * returns. The public DDL methods reject views before any task starts.
 */
package com.gartalix.resources.datatable.db.operate;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatable.AbstractTable;
import com.gartalix.resources.datatable.db.DBTable;
import com.gartalix.resources.datatable.operate.AbstractTableOperator;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.datatable.operate.IIndex;
import com.gartalix.resources.datatable.operate.TableSchemaBean;
import com.gartalix.resources.datatable.operate.Index;
import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.resources.sql.jdbc.IJDBCGenericDao;
import com.gartalix.resources.sql.jdbc.IJDBCTransformer;
import com.gartalix.resources.sql.jdbc.JDBCGenericDaoImpl;
import com.gartalix.spatial.Constants.SPATIAL_TYPE;
import com.gartalix.spatial.Geom;
import com.gartalix.spatial.geofeature.GeoBuffer;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDBTableOperator extends AbstractTableOperator implements IDBTableOperator {
    /**
     * Column labels of the result set that DatabaseMetaData.getColumns returns, read by
     * buildColumns.
     */
    public static final String COLUMN_NAME = "COLUMN_NAME";
    public static final String DATA_TYPE = "DATA_TYPE";
    public static final String TYPE_NAME = "TYPE_NAME";
    public static final String COLUMN_SIZE = "COLUMN_SIZE";
    public static final String DECIMAL_DIGITS = "DECIMAL_DIGITS";
    public static final String NULLABLE = "NULLABLE";
    public static final String COLUMN_DEF = "COLUMN_DEF";
    public static final String KEY_SEQ = "KEY_SEQ";
    public static final String REMARKS = "REMARKS";
    /**
     * Column name, matched without regard to case, that getPrimaryInfo treats as a view's primary
     * key, since a view has no key in the metadata.
     */
    public static final String VIEW_PK_COLUMN_NAME = "vid";
    protected Logger logger = LoggerFactory.getLogger(AbstractDBTableOperator.class);
    /**
     * Set in init from processDataBaseType.
     */
    protected Constants.DATA_BASE_TYPE dbType;
    /**
     * 模式
     */
    protected String schema;
    /**
     * 是否区分大小写
     */
    protected Boolean isCaseSensitive;
    /**
     * 数据库连接
     */
    protected Connection dbconn;
    /**
     * 目录(catalog)
     */
    protected String cataLog;
    /**
     * 是否为视图
     */
    protected Boolean isView = false;
    /**
     * 是否存在序列
     */
    protected Boolean hasSequence;
    /**
     * Created in init over the data source; all SQL after init goes through it, because init
     * closes dbconn before returning.
     */
    protected IJDBCGenericDao genericDao;
    /**
     * REMARKS of the table's metadata row, set by getTableInfo and handed on by toBean.
     */
    protected String tableRemarks;

    /**
     * 获得 数据库连接
     *
     * @return 数据库连接
     */
    protected Connection getConnection() {
        // Returns the connection taken in init, which init closes before it returns.
        return dbconn;
    }

    /**
     * 执行初始化
     *
     * @param tableName 表/视图名称
     * @param config    配置参数
     */
    public void init(String tableName, IDataSource dataSource, Map<String, ?> config) throws Exception {
        this.tableName = tableName;
        if (config != null) {
            // Defaults to true when config is null or has no isCaseSensitive entry; a non-Boolean
            // value there fails the cast.
            this.isCaseSensitive = config.get("isCaseSensitive") == null ? true : (Boolean) config.get("isCaseSensitive");
        } else {
            this.isCaseSensitive = true;
        }
        this.dataSource = dataSource;
        // The data source must be a DbDataSource, or this cast throws before any connection is
        // made.
        DbDataSource dbDataSource = (DbDataSource) this.dataSource;
        // A failed test stops init with a message naming the data source, before a connection is
        // taken.
        tryConnection(dbDataSource);
        this.dbconn = dbDataSource.connection().getConnection();
        try {
            // processTableNameAndSchema gets the schema field, which is null here unless it was
            // set before init, and may look the schema up over the open connection.
            this.dbType = processDataBaseType();
            processTableNameAndSchema(tableName, schema, isCaseSensitive);
            this.dialect = ISQLDialect.getSQLDialect(dbDataSource.getDataSourceType());
            this.genericDao = new JDBCGenericDaoImpl(dbDataSource);
            // 获得连接
            this.dbconn = getConnection();
            //获取 CatLog
            this.cataLog = this.getCataLog();
            // Table type, columns, indexes and primary key are all read from this one
            // DatabaseMetaData while the connection is still open.
            DatabaseMetaData dbmd = this.dbconn.getMetaData();
            buildTableInfo(dbmd, this.tableName, schema);
            // 是否包含几何类字段
            if (hasSpatialColumn()) {
                buildSpatialColumnInfo();
            }
        } finally {
            // Runs even when metadata loading throws, so init never leaves its connection open.
            this.dbconn.close();
        }
    }

    protected void tryConnection(DbDataSource dbDataSource) throws Exception {
        try {
            dbDataSource.testConnection();
        } catch (Exception e) {
            // Only the message of the original exception is carried into the new one.
            throw new Exception(dbDataSource.toString() + " 测试连接失败,请检查数据库信息是否正确:" + e.getMessage());
        }
    }

    /**
     * 获得CatLog
     *
     * @return CatLog
     * @throws SQLException SQL执行异常
     */
    protected String getCataLog() throws SQLException {
        // The connection's own database; getCatalogs() lists every database of the server.
        return this.dbconn.getCatalog();
    }

    /**
     * 获得schema
     *
     * @return schema
     * @throws SQLException SQL查询异常
     */
    protected String getSchemaValue() throws SQLException {
        // Takes the schema of the first row for any column of a table with this name; with no
        // ORDER BY, which schema comes first when several hold such a table is left to the
        // database.
        String sql = "select table_schema from information_schema.COLUMNS where table_name=?";
        PreparedStatement pstmt = dbconn.prepareCall(sql);
        pstmt.setString(1, tableName);
        ResultSet resultSet = pstmt.executeQuery();
        if (resultSet == null) {
            pstmt.close();
            return null;
        }
        // No row means information_schema does not know the table, and null is returned.
        if (resultSet.next()) {
            String schema = resultSet.getString("table_schema");
            resultSet.close();
            pstmt.close();
            return schema;
        } else {
            resultSet.close();
            pstmt.close();
            return null;
        }
    }

    /**
     * 检测数据库类型
     *
     * @return 返回不同的数据库类型
     */
    protected Constants.DATA_BASE_TYPE processDataBaseType() {
        // The database types carry the same names as the data source types they serve.
        return Constants.DATA_BASE_TYPE.valueOf(this.dataSource.getDataSourceType().name());
    }

    /**
     * 检测表名称和schema
     *
     * @param tableName      表名称
     * @param schema         schema
     * @param isCaseSensitive 是否区分大小写
     */
    protected abstract void processTableNameAndSchema(String tableName, String schema, Boolean isCaseSensitive);

    /**
     * 当前版本不同数据库获得字段备注信息
     *
     * @param columns 表/视图字段
     * @return 字段备注信息
     * @throws SQLException SQL查询异常
     */
    protected abstract String getRemarks(ResultSet columns) throws SQLException;

    /**
     * 获得字段信息
     * <p>
     * 根据不同的数据库 (Oracle/PostgreSQL/MySQL)
     *
     * @param dbmd        数据库DatabaseMetaData
     * @param tableName   表/视图名称
     * @param schema      schema
     * @return 字段查询ResultSet
     * @throws SQLException SQL查询异常
     */
    protected abstract ResultSet getColumns(DatabaseMetaData dbmd, String tableName, String schema) throws SQLException;

    /**
     * 生成字段类
     * 具体参见 com.gartalix.resources.datatablebuilder
     *
     * @param columnName       字段名称
     * @param columnSize       字段大小
     * @param digits           小数
     * @param columnTypeName   字段类型
     * @param nullable         是否为空
     * @param defaultValue     是否有默认值
     * @param colRemarks 字段备注
     * @return IColumn字段实现
     */
    protected abstract IColumn createColumn(String columnName, Integer columnSize, Integer digits, String columnTypeName, Boolean nullable, String defaultValue,
                                            String colRemarks);

    /**
     * 创建空间索引
     *
     * @param colname 字段名称
     * @return 异步通知类
     */
    protected abstract CompletableFuture<Object> createSpatialIndex(String colname);

    /***
     * 序列值名称
     * @return 序列值名称
     */
    protected String sequenceName() {
        // Requires a primary key; for example, table roads with key column id gives roads_id_seq.
        if (getPk() == null) {
            throw new RuntimeException(this.mark() + "没有主键设置,不能创建序列");
        }
        return this.tableName + "_" + getPk().getColname() + "_seq";
    }

    @Override
    public String getSchema() {
        return this.schema;
    }

    public String mark() {
        // For example, catalog gis, schema public and table roads give gis_public.roads@ followed
        // by the data source's mark; a null catalog or schema appears as null.
        return this.cataLog + '_' + this.schema + '.' + this.tableName + "@" + this.dataSource.mark();
    }

    @Override
    public String toString() {
        // Same form as mark, but ends with the data source's toString.
        return this.cataLog + '_' + this.schema + '.' + this.tableName + "@" + this.dataSource.toString();
    }

    /**
     * 创建空间索引名称
     *
     * @param colname 字段名称
     * @return 索引名称
     */
    protected String createSpatialIndexName(String colname) {
        // For example, column geom on table roads gives sindex_geom_roads.
        return "sindex_" + colname + "_" + this.tableName;
    }

    /**
     * 是否为视图
     */
    public Boolean getIsView() {
        return isView;
    }

    @Override
    protected GeoBuffer getGeoBufferInfoByData(String colunmName) throws SQLException {
        // The dialect qualifies schema and table in its own way, but the column name goes into the
        // SQL as given.
        String sql = "select " + colunmName + " from " + ((ISQLDialect) this.dialect).processTableNameAndSchema(this.schema, this.tableName);
        // Asks for at most one row from the start, so a single stored value stands for the whole
        // column.
        List<Map<String, Object>> rows = this.genericDao.queryBySql(sql, null, null, null, 0, 1, null, IJDBCTransformer.MAP);
        // An empty table gives null, and so does a null value in the first row.
        if (rows.isEmpty()) {
            return null;
        }
        Object value = rows.get(0).get(colunmName);
        if (value == null) {
            return null;
        }
        // The dialect's geometry type gives a Geom; its GeoBuffer form carries the SRID.
        if (value instanceof Geom) {
            Geom geom = (Geom) value;
            geom.changeType(SPATIAL_TYPE.geoBuffer);
            return (GeoBuffer) geom.getOriginGeom();
        }
        return (GeoBuffer) value;
    }

    public CompletableFuture<Object> dropIndex(String indexName) {
        // The view check throws at once on the calling thread, while failures inside the task
        // complete the returned future exceptionally.
        if (isView) {
            throw new RuntimeException(mark() + "为视图,不支持此操作");
        }
        //异步执行
        return CompletableFuture.supplyAsync(() -> {
            logger.info(mark() + ";删除索引" + indexName);
            String sql = dropIndexSql(indexName);
            logger.info("execute sql" + sql);
            this.genericDao.doExecuteSql(sql, null, null);
            //将索引删除
            dropIndexInIndexMap(indexName);
            return null;
        });
    }

    /**
     * 删除索引的SQL
     */
    protected String dropIndexSql(String indexName) {
        // Subclasses override this where the database needs the table named in the statement, as
        // MySQL does.
        return "drop index " + indexName;
    }

    /**
     * 删除主键的SQL
     */
    protected String dropPKSql() {
        // Uses the key's own name as the constraint name, so a primary key must exist; dropPK
        // checks that before calling this.
        return "ALTER TABLE " + tableName + " DROP CONSTRAINT " + this.getPk().getName();
    }

    public CompletableFuture<Object> dropPK() {
        if (isView) {
            throw new RuntimeException(mark() + "为视图,不支持此操作");
        }
        if (this.getPk() == null) {
            // With no key, the future only logs and completes with null, so callers can chain on
            // it in both cases.
            return CompletableFuture.supplyAsync(() -> {
                logger.info(mark() + ";没有主键索引");
                return null;
            });
        } else {
            //异步执行
            return CompletableFuture.supplyAsync(() -> {
                // getPk() is read again when the task runs, not when dropPK is called.
                logger.info(mark() + ";删除索引" + this.getPk().getName());
                String sql = dropPKSql();
                logger.info("execute sql" + sql);
                this.genericDao.doExecuteSql(sql, null, null);
                //将索引删除
                dropIndexInIndexMap(this.getPk().getName());
                return null;
            });
        }

    }

    public CompletableFuture<Object> createPK(String colname) {
        if (isView) {
            throw new RuntimeException(mark() + "为视图,不支持此操作");
        }
        // Only one primary key is allowed, and this check runs before the task is submitted.
        if (this.getPk() != null) {
            throw new RuntimeException(mark() + "已有主键字段:" + getPk().getColname());
        }
        return CompletableFuture.supplyAsync(() -> {
            logger.info(mark() + "_" + colname + "创建主键");

            String pkName = createPKName();
            // For example, key name P on column id of table roads gives ALTER TABLE roads ADD
            // CONSTRAINT P PRIMARY KEY(id).
            String sql = "ALTER TABLE " + tableName + " ADD CONSTRAINT " + pkName
                    + " PRIMARY KEY(" + colname + ")";
            logger.info("execute sql" + sql);
            this.genericDao.doExecuteSql(sql, null, null);
            Index index = new Index();
            index.setName(pkName);
            index.setUnique(true);
            index.addColname(colname);
            index.setIsPK(true);
            // The new key is stored in the index map under the column name, not under pkName.
            this.addToIndexMap(colname, index);
            return null;
        });
    }

    @Override
    public CompletableFuture<Object> createIndex(Boolean unique, String... colnames) {
        if (isView) {
            throw new RuntimeException(mark() + "为视图,不支持此操作");
        }
        // A spatial column may only be indexed alone; the base class checks the columns and hands
        // a spatial index to createSpatialIndex, where the subclass builds its own name and SQL.
        return super.createIndex(unique, colnames);
    }

    @Override
    protected CompletableFuture<Object> _createIndex(Boolean unique, String... colnames) {
        //其余索引
        return CompletableFuture.supplyAsync(() -> {
            logger.info(mark() + "_" + String.join(",", colnames) + "创建索引");
            String indexName = createIndexName(colnames);
            // For example, unique=true on columns a,b gives "CREATE UNIQUE INDEX <name> ON roads
            // (a,b)". A null unique fails when unboxed inside the task.
            String sql = "CREATE " + (unique ? "UNIQUE" : "") + " INDEX " + indexName + " ON " + tableName + " (" + String.join(",", colnames) + ")";
            logger.info("execute sql" + sql);
            this.genericDao.doExecuteSql(sql, null, null);
            Index index = new Index();
            index.setName(indexName);
            index.setUnique(unique);

            // Every listed column's map entry points at the same Index object, which lists all the
            // columns once the loop ends.
            for (String indexColname : colnames) {
                index.addColname(indexColname);
                addToIndexMap(indexColname, index);
            }
            return null;
        });
    }

    /**
     * 构建一般索引
     *
     * @param dbmd DatabaseMetaData
     * @throws SQLException SQL查询异常
     */
    protected void buildIndexInfo(DatabaseMetaData dbmd) throws SQLException {
        // Replaces the whole index map, so it must run before buildPrimaryInfo adds the key to it.
        this.indexMap = this.getIndexInfo(dbmd);
    }

    /**
     * 获得索引Map
     *
     * @param dbmd DatabaseMetaData
     * @return 索引Map[fieldName,索引]
     * @throws SQLException SQL查询异常
     */
    protected HashMap<String, IIndex> getIndexInfo(DatabaseMetaData dbmd) throws SQLException {
        // In this class the map is always empty, for tables and for views alike.
        HashMap<String, IIndex> map = new HashMap<>();
        if (isView) {

        }
        return map;
    }

    /**
     * 获得主键信息
     *
     * @param dbmd DatabaseMetaData
     * @return 获得主键索引
     * @throws SQLException SQL查询异常
     */
    public IIndex getPrimaryInfo(DatabaseMetaData dbmd) throws SQLException {
        IIndex pk = null;
        if (isView) {
            //视图从字段中找
            for (Map.Entry<String, IColumn> entry : columnMap.entrySet()) {
                IColumn column = entry.getValue();
                String columnName = column.getColumnName();
                //找到主键字段
                if (VIEW_PK_COLUMN_NAME.equalsIgnoreCase(columnName)) {
                    pk = new Index();
                    pk.setName(this.createPKName());
                    pk.setUnique(false);
                    pk.setIsPK(true);
                    pk.setColname(columnName);
                }
            }
        } else {
            //通过JDBC获得主键
            ResultSet pkeys = dbmd.getPrimaryKeys(cataLog, schema, tableName.replace("\"", ""));
            String pkName = null;
            if (pkeys.next()) {
                String pkeystr = pkeys.getString("COLUMN_NAME");
                // The key column is looked up by exact name in columnMap; if it is not there, no
                // key is returned.
                IColumn colunm = columnMap.get(pkeystr);
                pkName=pkeys.getString("PK_NAME");
                if (colunm != null) {
                    pk = new Index();
                    pk.setName(pkName);
                    pk.setUnique(true);
                    pk.setIsPK(true);
                    pk.setColname(colunm.getColumnName());
                }
            }
            //存在联合主键,暂不支持
            if (pkeys.next()) {
                throw new RuntimeException("表/视图" + this.mark() + "为联合主键,系统不支持联合主键");
            }
            pkeys.close();
        }
        return pk;
    }

    /**
     * 构建主键索引
     *
     * @param dbmd DatabaseMetaData
     * @throws SQLException SQL查询异常
     */
    protected void buildPrimaryInfo(DatabaseMetaData dbmd) throws SQLException {
        IIndex pk = getPrimaryInfo(dbmd);
        if (pk != null) {
            // Stored under the key's name, while createPK stores its key under the column name.
            this.addToIndexMap(pk.getName(), pk);
            if (pk.isComposite()) {
                throw new RuntimeException("不支持混合主键");
            }
            IColumn idColumn = columnMap.get(pk.getColname());
            // Marks the matching column as the key, so that column must be in columnMap or this
            // call fails.
            idColumn.setPK();
        }
    }

    /**
     * 获得表/视图信息[包含字段信息]
     *
     * @param dbmd      DatabaseMetaData
     * @param tableName 表名称
     * @param schema    schema
     * @throws Exception 处理异常
     */
    protected void buildTableInfo(DatabaseMetaData dbmd, String tableName, String schema) throws Exception {
        //获得表信息
        this.getTableInfo(dbmd, tableName);
        //获得列信息
        buildColumns(dbmd, tableName, schema);
        //创建索引信息
        this.buildIndexInfo(dbmd);
        //主键
        buildPrimaryInfo(dbmd);
    }

    /**
     * 获得表/视图信息
     *
     * @param dbmd      DatabaseMetaData
     * @param tableName 表/视图名称
     * @throws SQLException SQL查询异常
     */
    protected void getTableInfo(DatabaseMetaData dbmd, String tableName) throws SQLException {
        // Uses the stored catalog, schema and table name rather than the tableName argument, and
        // accepts both TABLE and VIEW rows.
        ResultSet resultSet = dbmd.getTables(this.cataLog, this.schema, this.tableName, new String[]{"TABLE", "VIEW"});
        if (resultSet.wasNull()) {
            throw new RuntimeException("表/视图" + this.mark() + "不存在");
        } else {
            // Only the first matching row is read.
            if (resultSet.next()) {
                String type = resultSet.getString("TABLE_TYPE");
                this.tableRemarks = resultSet.getString("REMARKS");
                resultSet.close();
                // Any type other than TABLE, such as VIEW, marks the object as a view, which
                // switches getPrimaryInfo to the vid rule and makes the DDL methods throw.
                if (!"TABLE".equalsIgnoreCase(type)) {
                    isView = true;
                }
            } else {
                throw new RuntimeException("表/视图" + this.mark() + "不存在");
            }
        }
    }

    /**
     * 加载表字段属性
     *
     * @param dbmd      DatabaseMetaData
     * @param tableName 表名称
     * @param schema    schema
     * @throws SQLException SQL查询异常
     */
    protected void buildColumns(DatabaseMetaData dbmd, String tableName, String schema) throws SQLException {
        // The subclass supplies the result set, and a null result makes loading fail.
        ResultSet columns = this.getColumns(dbmd, tableName, schema);
        if (columns == null) {
            throw new RuntimeException(schema + "." + tableName + "获取列失败");
        } else {
            Set<String> colnameSet = new HashSet<>();
            List<String> columnNames = new ArrayList<>();
            IColumn column; // 字段
            // Each metadata row becomes one column, put into columnMap by name and into
            // columnArray in result order; a repeated name keeps only the last column in the map
            // but appears twice in the array.
            while (columns.next()) {
                // 字段名
                String columName = columns.getString(AbstractDBTableOperator.COLUMN_NAME);
                colnameSet.add(columName);
                // 字段类型
                Short columType = columns.getShort(AbstractDBTableOperator.DATA_TYPE);
                // 字段大小
                Integer columSize = columns.getInt(AbstractDBTableOperator.COLUMN_SIZE);
                // 小数点
                Integer digits = 0;
                //字段类型名字
                String columTypeName = columns.getString(AbstractDBTableOperator.TYPE_NAME);
                //是否可空
                Boolean nullable = false;
                //默认值
                String defaultValue = null;
                //为DECIMAL或NUMERIC类型时读取小数位数
                if (columType == Types.DECIMAL || columType == Types.NUMERIC) {
                    // 小数点
                    digits = columns.getInt(AbstractDBTableOperator.DECIMAL_DIGITS);
                }
                // Unknown nullability counts as not nullable.
                if (columns.getInt(AbstractDBTableOperator.NULLABLE) == DatabaseMetaData.columnNullable) {
                    nullable = true;
                } else {
                    nullable = false;
                }
                // 默认值
                defaultValue = columns.getString(AbstractDBTableOperator.COLUMN_DEF);
                // 字段备注
                String colRemarks = this.getRemarks(columns);
                // For example, NUMERIC(10,2) arrives with size 10 and digits 2, while VARCHAR(50)
                // arrives with size 50 and digits 0.
                column = this.createColumn(columName, columSize, digits, columTypeName, nullable, defaultValue, colRemarks);
                this.columnMap.put(column.getColumnName(), column);
                columnNames.add(column.getColumnName());
            }
            // columnArray keeps the columns in the order the metadata returned them.
            this.columnArray = columnNames.toArray(new String[columnNames.size()]);
            columns.close();
        }
    }

    /**
     * 生成Table对象
     * @return com.gartalix.resources.datatable.db.DBTable
     */
    @Override
    protected AbstractTable _getTable() {
        // Each call returns a new DBTable.
        return new DBTable();
    }

    @Override
    public TableSchemaBean toBean() {
        TableSchemaBean bean = new TableSchemaBean();
        bean.setCataLog(this.cataLog);
        bean.setColumnMap(this.columnMap);
        bean.setHasSequence(this.hasSequence);
        bean.setIndexMap(this.indexMap);
        bean.setSchema(this.schema);
        bean.setTableName(this.tableName);
        bean.setTableRemarks(this.tableRemarks);
        return bean;
    }
}
