/*
 * Gives SQL dialects default behaviour built by string concatenation. Names are joined as
 * schema.table, insert, update and delete statements use ? placeholders, paging appends a limit
 * clause, and create-table statements are assembled through a field ref dialect. Subclasses decide
 * through markForTableNameAndColumnName whether names get double quotes. getCreateTableSQLS needs
 * the field ref hook, and needs the sequence hooks when a column defaults to a sequence; both
 * throw UnsupportedOperationException unless overridden. The default-value predicates all answer
 * false, so getColumnDefaultValueType returns null unless a subclass overrides them.
 */
package com.gartalix.resources.dialect.sql;

import com.gartalix.resources.datatable.operate.ColumnBean;
import com.gartalix.resources.datatable.operate.FieldDefaultValueBean;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.datatable.operate.TableSchemaBean;
import com.gartalix.resources.dialect.AbstractDialect;
import com.gartalix.resources.dialect.ICreateTableFieldRefDialect;
import com.gartalix.resources.dialect.function.sql.SQLFunction;
import com.gartalix.type.Type;
import com.gartalix.type.TypeInteger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 提供了一些默认实现，用户可以拓展此类
 */
public abstract class AbstractSQLDialect extends AbstractDialect implements ISQLDialect {


    protected static final String INSERT = "insert";
    protected static final String VALUES = "values";
    protected static final String UPDATE = "update";
    protected static final String DELETE = "delete";


    public SQLFunction getFunction(String functionName) {
        // Function names are matched lower-cased, so registered keys must be lower-case; a null
        // name throws.
        return (SQLFunction) getFunctions().get(functionName.toLowerCase());
    }

    /**
     * 是否给表名和列名加双引号
     */
    public abstract Boolean markForTableNameAndColumnName();

    public String processTableNameAndSchema(String schema, String tableName) {
        // A null or empty schema gives the bare table name; otherwise, e.g., gis and roads give
        // gis.roads, with no quoting added.
        if (schema == null || "".equalsIgnoreCase(schema)) {
            return tableName;
        }
        return schema + "." + tableName;
    }

    public String getLimitString(String sql, boolean hasOffset, List<Object> parameterList, List<Type> inputTypes, int firstResult, int maxResults) {
        // Binds maxResults - firstResult as the row count, e.g. firstResult 20 and maxResults 50
        // give 30, and records its type in the matching slot of inputTypes.
        parameterList.add(maxResults - firstResult);
        inputTypes.add(TypeInteger.INSTANCE);
        return new StringBuilder(sql.length() + 20).append(sql).append(hasOffset ? " limit ? offset ?" : " limit ?").toString();
    }


    public String createInsertSQL(String schema, String tableName, String[] fields) {
        // Quoting rewrites the caller's fields array in place, e.g. id becomes "id", so the array
        // is changed after the call.
        if (markForTableNameAndColumnName()) {
            for (int i = 0; i < fields.length; i++) {
                fields[i] = "\"" + fields[i] + "\"";
            }
        }
        String fieldsPart = StringUtils.join(fields, ",");
        String[] argsPartArr = new String[fields.length];
        Arrays.fill(argsPartArr, "?");
        String argsPart = StringUtils.join(argsPartArr, ",");
        // For schema gis, table roads and fields id and name this yields insert into gis.roads
        // (id,name) values (?,?), with one placeholder per field.
        return new StringBuilder(INSERT)
                .append(" into " + processTableNameAndSchema(schema, tableName))
                .append(" (")
                .append(fieldsPart)
                .append(") ")
                .append(VALUES).append(" (").append(argsPart).append(")").toString();
    }

    public String createUpdateSQL(String schema, String tableName, String[] fields, String where) {
        // Each entry of the caller's array is replaced by its assignment, e.g. name becomes name =
        // ? , so values must be bound in field order, ahead of any placeholders in the where text.
        if (markForTableNameAndColumnName()) {
            for (int i = 0; i < fields.length; i++) {
                fields[i] = new StringBuilder().append("\"").append(fields[i]).append("\"").append(" = ? ").toString();
            }
        } else {
            for (int i = 0; i < fields.length; i++) {
                fields[i] = fields[i] + " = ? ";
            }
        }
        String fieldsPart = StringUtils.join(fields, ",");
        StringBuilder sqlBuilder = new StringBuilder(UPDATE)
                .append(" ")
                .append(processTableNameAndSchema(schema, tableName))
                .append(" set " + fieldsPart);
        // The where text is appended as given; without it every row is updated.
        if (where != null) {
            sqlBuilder.append(" where ").append(where);
        }
        return sqlBuilder.toString();
    }

    public String createDeleteSQL(String schema, String tableName, String where) {
        StringBuilder sqlBuilder = new StringBuilder(DELETE)
                .append(" from ")
                .append(processTableNameAndSchema(schema, tableName));
        // Without a where clause the statement deletes every row of the table.
        if (where != null) {
            sqlBuilder.append(" where ").append(where);
        }
        return sqlBuilder.toString();
    }


    public void setFetchSize(Connection connection, PreparedStatement preparedStatement, Integer fetchSize) throws SQLException {
        // Sets how many rows the driver fetches per round trip and hints forward-only reading.
        preparedStatement.setFetchSize(fetchSize);
        preparedStatement.setFetchDirection(ResultSet.FETCH_FORWARD);
    }

    /**
     * No column type fills itself unless a dialect says so.
     */
    public Boolean isFieldSerial(String columnTypeName) {
        return false;
    }

    public boolean isColumnSerial(ColumnBean columnBean, String columnTypeName) {
        // Boolean.TRUE.equals treats a null answer from an overriding isFieldSerial as not serial.
        return Boolean.TRUE.equals(isFieldSerial(columnTypeName));
    }

    /**
     * Returning false here means no default is classified unless a subclass overrides these
     * checks.
     */
    protected boolean defaultValueIsSequence(String columnTypeName, String defaultValue) {
        return false;
    }

    protected boolean defaultValueIsFuntion(String columnTypeName, String defaultValue) {
        return false;
    }

    protected boolean defaultValueIsNowDate(String columnTypeName, String defaultValue) {
        return false;
    }

    /**
     * Sequence is checked first (a nextval call is also a function), then current time, then
     * function. Null when the default is none of them.
     */
    public FieldDefaultValueBean.VALUE_TYPE getColumnDefaultValueType(String columnTypeName, String defaultValue) {
        if (defaultValueIsSequence(columnTypeName, defaultValue)) {
            return FieldDefaultValueBean.VALUE_TYPE.sequence;
        }
        if (defaultValueIsNowDate(columnTypeName, defaultValue)) {
            return FieldDefaultValueBean.VALUE_TYPE.nowDate;
        }
        if (defaultValueIsFuntion(columnTypeName, defaultValue)) {
            return FieldDefaultValueBean.VALUE_TYPE.function;
        }
        return null;
    }

    /**
     * One create table statement: each column is written by the dialect's field ref dialect, key
     * columns make the primary key, e.g. create table gis.roads ("id" serial not null, "name"
     * varchar(50), primary key ("id")). A column whose default is a sequence gets a sequence of its
     * own, created first (createSequenceName, getCreateSequenceSQL), and draws its default from it.
     */
    public String[] getCreateTableSQLS(TableSchemaBean tableSchemaBean) {
        ICreateTableFieldRefDialect<List<String>, String> fieldRefDialect = getCreateTableFieldRefDialect();
        List<String> sqls = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        for (IColumn column : tableSchemaBean.getColumnMap().values()) {
            // Column order in the statement follows the iteration order of
            // getColumnMap().values().
            FieldDefaultValueBean defaultValue = column.getFieldDefaultValue();
            if (defaultValue != null && defaultValue.getType() == FieldDefaultValueBean.VALUE_TYPE.sequence) {
                String sequenceName = createSequenceName(tableSchemaBean.getSchema(), tableSchemaBean.getTableName(), column.getColumnName());
                // Each sequence statement is added ahead of the create table statement, so running
                // the array in order creates the sequence first.
                sqls.add(getCreateSequenceSQL(sequenceName));
                // the default form the dialects' sequence test knows, e.g. nextval('roads_gid_seq'::regclass)
                ((ColumnBean) column).setDefaultValue("nextval('" + sequenceName + "'::regclass)");
            }
            // The cast requires every column in the schema bean to be a ColumnBean; the field ref
            // dialect appends the column's definition text to fields.
            fieldRefDialect.createField(fields, (ColumnBean) column);
            if (column.isPK()) {
                // Key names get the same quoting as the fields, so the primary key clause matches
                // them.
                keys.add(markForTableNameAndColumnName() ? "\"" + column.getColumnName() + "\"" : column.getColumnName());
            }
        }
        // With no key column the statement has no primary key clause.
        if (!keys.isEmpty()) {
            fields.add("primary key (" + StringUtils.join(keys, ", ") + ")");
        }
        String sql = new StringBuilder("create table ")
                .append(processTableNameAndSchema(tableSchemaBean.getSchema(), tableSchemaBean.getTableName()))
                .append(" (").append(StringUtils.join(fields, ", ")).append(")").toString();
        sqls.add(sql);
        return sqls.toArray(new String[0]);
    }

    public <TABLE_BUILD, FIELD> ICreateTableFieldRefDialect<TABLE_BUILD, FIELD> getCreateTableFieldRefDialect() {
        // Dialects that can create tables override this; the default message names the dialect
        // through getSelfDesc.
        throw new UnsupportedOperationException(getSelfDesc() + "不支持创建表");
    }

    public String createSequenceName(String schema, String tableName, String fieldName) {
        throw new UnsupportedOperationException(getSelfDesc() + "不支持序列");
    }

    public String hasSequenceSql(String sequenceName) {
        throw new UnsupportedOperationException(getSelfDesc() + "不支持序列");
    }

    public String getCreateSequenceSQL(String sequenceName) {
        throw new UnsupportedOperationException(getSelfDesc() + "不支持序列");
    }

    /**
     * The one-argument form adds no schema.
     */
    public String processTableNameAndSchema(String tableName) {
        return tableName;
    }

}
