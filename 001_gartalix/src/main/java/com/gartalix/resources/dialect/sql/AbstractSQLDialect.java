package com.gartalix.resources.dialect.sql;

import com.gartalix.resources.dialect.AbstractDialect;
import com.gartalix.resources.dialect.function.sql.SQLFunction;
import com.gartalix.type.Type;
import com.gartalix.type.TypeInteger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 提供了一些默认实现，用户可以拓展此类
 */
public abstract class AbstractSQLDialect extends AbstractDialect {


    protected static final String INSERT = "insert";
    protected static final String VALUES = "values";
    protected static final String UPDATE = "update";
    protected static final String DELETE = "delete";


    /**
     * Lookup is by lower-cased name, so registered function keys must be lower case.
     */
    public SQLFunction getFunction(String functionName) {
        return (SQLFunction) getFunctions().get(functionName.toLowerCase());
    }

    /**
     * 是否给表名和列名加双引号
     */
    public abstract Boolean markForTableNameAndColumnName();

    /**
     * A null or empty schema gives the bare table name. Otherwise it gives "schema.table" with no
     * quoting added.
     */
    public String processTableNameAndSchema(String schema, String tableName) {
        if (schema == null || "".equalsIgnoreCase(schema)) {
            return tableName;
        }
        return schema + "." + tableName;
    }

    /**
     * Binds maxResults - firstResult as the limit value. For example, firstResult 0 and maxResults
     * 1 bind limit 1.
     */
    public String getLimitString(String sql, boolean hasOffset, List<Object> parameterList, List<Type> inputTypes, int firstResult, int maxResults) {
        parameterList.add(maxResults - firstResult);
        inputTypes.add(TypeInteger.INSTANCE);
        return new StringBuilder(sql.length() + 20).append(sql).append(hasOffset ? " limit ? offset ?" : " limit ?").toString();
    }


    public String createInsertSQL(String schema, String tableName, String[] fields) {
        // Quoting rewrites the caller's fields array in place. For example, {"a","b"} on table t
        // gives: insert into t ("a","b") values (?,?).
        if (markForTableNameAndColumnName()) {
            for (int i = 0; i < fields.length; i++) {
                fields[i] = "\"" + fields[i] + "\"";
            }
        }
        String fieldsPart = StringUtils.join(fields, ",");
        String[] argsPartArr = new String[fields.length];
        Arrays.fill(argsPartArr, "?");
        String argsPart = StringUtils.join(argsPartArr, ",");
        String sql = new StringBuilder(INSERT)
                .append(" into " + processTableNameAndSchema(schema, tableName))
                .append(" (")
                .append(fieldsPart)
                .append(") ")
                .append(VALUES).append(" (").append(argsPart).append(")").toString();
        return sql;
    }

    public String createUpdateSQL(String schema, String tableName, String[] fields, String where) {
        // Overwrites each entry of the caller's array with its "= ?" assignment. For example,
        // {"a","b"} gives "set a = ? ,b = ? ".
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
        // A null where updates every row. The where text is appended verbatim.
        if (where != null) {
            sqlBuilder.append(" where ").append(where);
        }
        return sqlBuilder.toString();
    }

    public String createDeleteSQL(String schema, String tableName, String where) {
        StringBuilder sqlBuilder = new StringBuilder(DELETE)
                .append(" from ")
                .append(processTableNameAndSchema(schema, tableName));
        // A null where produces a delete with no filter, which removes all rows.
        if (where != null) {
            sqlBuilder.append(" where ").append(where);
        }
        return sqlBuilder.toString();
    }


    /**
     * A null fetchSize fails on unboxing. Results are read forward only.
     */
    public void setFetchSize(Connection connection, PreparedStatement preparedStatement, Integer fetchSize) throws SQLException {
        preparedStatement.setFetchSize(fetchSize);
        preparedStatement.setFetchDirection(ResultSet.FETCH_FORWARD);
    }

}
