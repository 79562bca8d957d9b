package com.gartalix.resources.dialect.sql;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datatable.operate.ColumnBean;
import com.gartalix.resources.datatable.operate.FieldDefaultValueBean;
import com.gartalix.resources.datatable.operate.TableSchemaBean;
import com.gartalix.resources.dialect.ICreateTableFieldRefDialect;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.IResourcesDataOutput;
import com.gartalix.resources.dialect.db.kingbase.KingbaseDialect;
import com.gartalix.resources.dialect.db.mysql.MySQLDialect;
import com.gartalix.resources.dialect.db.oracle.OracleSQLDialect;
import com.gartalix.resources.dialect.db.postgresql.PostgreSQLDialect;
import com.gartalix.resources.dialect.function.sql.SQLFunction;
import com.gartalix.type.Type;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public interface ISQLDialect extends IDialect {

    /**
     * By default no field counts as a system mark field.
     */
    default boolean isSystemMarkFiled(String filedName) {
        return false;
    }

    /**
     * 获取具体的数据库方言
     */
    static ISQLDialect getSQLDialect(Constants.DATA_SOURCE_TYPE type) {
        switch (type) {
            case postgreSQL:
                return PostgreSQLDialect.INSTANCE;
            case oracle:
                return OracleSQLDialect.INSTANCE;
            case mysql:
                return MySQLDialect.INSTANCE;
            case kingbase:
                return KingbaseDialect.INSTANCE;
            default:
                throw new RuntimeException("SQLDialect不支持" + type);
        }
    }


    @Override
    Type getTypeByName(String typeName);

    Type getTypeByObject(Object value);

    String getLimitString(String sql, boolean hasOffset, List<Object> parameterList, List<Type> inputTypes, int firstResult, int maxResults);

    @Override
    SQLFunction getFunction(String functionName);

    String getJDBCDriver();

    String createConnectUrl(String url);

    /**
     * When true, the default insert and update builders double-quote column names.
     */
    Boolean markForTableNameAndColumnName();

    /**
     * 指定拉取数据流大小
     *
     * @param connection        jdbc connection
     * @param preparedStatement 拉取的数据流的句柄
     * @param streamSize        大小
     */
    void setFetchSize(Connection connection, PreparedStatement preparedStatement, Integer streamSize) throws SQLException;

    /**
     * Joins schema and table name into the qualified form used in generated SQL.
     */
    String processTableNameAndSchema(String schema, String tableName);

    /**
     * create insert sql
     *
     * @param basicSchema schema
     * @param tableName   tableName
     * @param fields      fields
     * @return insert sql
     */
    String createInsertSQL(String basicSchema, String tableName, String[] fields);

    /**
     * create delete sql
     *
     * @param basicSchema schema
     * @param tableName   tableName
     * @param where       where
     * @return delete sql
     */
    String createDeleteSQL(String basicSchema, String tableName, String where);

    /**
     * create update sql
     *
     * @param basicSchema schema
     * @param tableName   tableName
     * @param fields      fields
     * @param where       where
     * @return update sql
     */
    String createUpdateSQL(String basicSchema, String tableName, String[] fields, String where);

    /**
     * 获取 默认的 Schema
     */
    String getDefaultSchema();

    /**
     * Whether a column of this database type name fills itself (serial, autoincrement id ...).
     */
    Boolean isFieldSerial(String columnTypeName);

    boolean isColumnSerial(ColumnBean columnBean, String columnTypeName);

    /**
     * What a column's default text is (sequence, function, current time); null when it is none of
     * these.
     */
    FieldDefaultValueBean.VALUE_TYPE getColumnDefaultValueType(String columnTypeName, String defaultValue);

    /**
     * The statements that create the table described by the bean.
     */
    String[] getCreateTableSQLS(TableSchemaBean tableSchemaBean);

    String createSequenceName(String schema, String tableName, String fieldName);

    /**
     * SQL that finds a sequence; the sequence name is bound to its one parameter.
     */
    String hasSequenceSql(String sequenceName);

    String getCreateSequenceSQL(String sequenceName);

    String processTableNameAndSchema(String tableName);

    /**
     * Writes values into statements of this database (for JDBC: PreparedStatement, 1-based index).
     */
    <INPUT, INDEX_OR_LABEL> IResourcesDataInput<INPUT, INDEX_OR_LABEL> getResourcesDataDataInput();

    <OUTPUT, INDEX_OR_LABEL> IResourcesDataOutput<OUTPUT, INDEX_OR_LABEL> getResourcesDataOutput();

    <TABLE_BUILD, FIELD> ICreateTableFieldRefDialect<TABLE_BUILD, FIELD> getCreateTableFieldRefDialect();
}
