/*
 * Oracle dialect: it maps Oracle column type names and Java value classes to the program's Type
 * objects, supplies the JDBC driver class and the connect URL, and pages queries by wrapping them
 * in ROWNUM subqueries. It also hands out one shared binder for writing values into statements and
 * one for reading them from result sets. ISQLDialect.getSQLDialect returns the INSTANCE field for
 * the oracle data source type.
 */
package com.gartalix.resources.dialect.db.oracle;

import com.gartalix.resources.Constants;
import com.gartalix.resources.dialect.ADialect;
import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.IResourcesDataOutput;
import com.gartalix.resources.dialect.sql.AbstractSQLDialect;
import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.spatial.Geom;
import com.gartalix.type.Type;
import com.gartalix.type.TypeBytes;
import com.gartalix.type.TypeInteger;
import com.gartalix.type.TypeSDOGeometry;
import com.gartalix.type.Types;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

/**
 * Dialect for Oracle. Column names are quoted (they come upper-case from the metadata), geometry
 * columns are SDO_GEOMETRY, and paging goes through ROWNUM.
 */
@ADialect(name = "oracle", type = Constants.DATA_SOURCE_TYPE.oracle)
public class OracleSQLDialect extends AbstractSQLDialect implements ISQLDialect {

    /**
     * Shared instance that ISQLDialect.getSQLDialect returns for
     * Constants.DATA_SOURCE_TYPE.oracle.
     */
    public static OracleSQLDialect INSTANCE = new OracleSQLDialect();
    /**
     * Static, so every OracleSQLDialect instance returns these same two binder objects from its
     * getters.
     */
    public static final OracleSQLResourcesDataInput resourcesDataInput = new OracleSQLResourcesDataInput();
    public static final OracleSQLResourcesDataOutput resourcesDataOutput = new OracleSQLResourcesDataOutput();

    public OracleSQLDialect() {
        // The name is the enum constant's name, the same value getDataSourceType returns.
        this.name = Constants.DATA_SOURCE_TYPE.oracle.name();
    }

    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return Constants.DATA_SOURCE_TYPE.oracle;
    }

    @Override
    public String getSelfDesc() {
        return "Oracle方言";
    }

    /**
     * Names are those the Oracle driver reports, e.g. "NUMBER", "VARCHAR2", "TIMESTAMP(6)". NUMBER
     * columns read as BIGDECIMAL.
     */
    @Override
    protected void registerTypes() {
        // Each Type gets two registrations: registerType takes the database type names and
        // registerClassType takes the Java value classes.
        registerType(Types.INTEGER, "INTEGER", "INT", "SMALLINT");
        registerClassType(Types.INTEGER, Integer.class, Short.class);

        registerType(Types.BIGDECIMAL, "NUMBER", "NUMERIC", "DECIMAL");
        registerClassType(Types.BIGDECIMAL, BigDecimal.class, BigInteger.class);

        registerType(Types.DOUBLE, "FLOAT", "BINARY_FLOAT", "BINARY_DOUBLE");
        registerClassType(Types.DOUBLE, Double.class, Float.class);

        // Types.LONG is given a Java class but no type name, and the type name "LONG" is
        // registered under Types.STRING below.
        registerClassType(Types.LONG, Long.class);

        registerClassType(Types.BOOLEAN, Boolean.class);

        registerType(Types.STRING, "VARCHAR2", "NVARCHAR2", "VARCHAR", "CHAR", "NCHAR", "CLOB", "NCLOB", "LONG");
        registerClassType(Types.STRING, String.class);

        // Oracle DATE holds a time of day as well, so it maps to TIME_STAMP like TIMESTAMP does.
        registerType(Types.TIME_STAMP, "DATE", "TIMESTAMP", "TIMESTAMP(6)");
        registerClassType(Types.TIME_STAMP, Date.class);

        registerType(TypeBytes.INSTANCE, "BLOB", "RAW", "LONG RAW");
        registerClassType(TypeBytes.INSTANCE, byte[].class);

        registerType(TypeSDOGeometry.INSTANCE, "SDO_GEOMETRY", "MDSYS.SDO_GEOMETRY");
        registerClassType(TypeSDOGeometry.INSTANCE, Geom.class);
    }

    /**
     * No functions are registered for Oracle.
     */
    @Override
    protected void registerFunctions() {
    }

    @Override
    public String getJDBCDriver() {
        return "oracle.jdbc.OracleDriver";
    }

    /**
     * host:port/service or host:port:sid, e.g. jdbc:oracle:thin:@127.0.0.1:1521/orcl.
     */
    @Override
    public String createConnectUrl(String url) {
        // The "jdbc:oracle:thin:@" prefix is prepended to the URL as given, with no check of its
        // form.
        return "jdbc:oracle:thin:@" + url;
    }

    @Override
    public Boolean markForTableNameAndColumnName() {
        // Returning true makes generated SQL double-quote column names, which SelectFragment.mark
        // relies on.
        return true;
    }

    /**
     * Rows from firstResult (0-based) up to maxResults (exclusive), as the other dialects page.
     * maxResults is bound here; with an offset the caller binds firstResult after it.
     */
    @Override
    public String getLimitString(String sql, boolean hasOffset, List<Object> parameterList, List<Type> inputTypes, int firstResult, int maxResults) {
        // maxResults is appended after the parameters the inner sql already holds, because its
        // "rownum <= ?" is the first placeholder after the inner sql in both forms. Example:
        // firstResult 20 and maxResults 30 keep rownum_ 21 to 30, which is 10 rows.
        parameterList.add(maxResults);
        inputTypes.add(TypeInteger.INSTANCE);
        StringBuilder builder = new StringBuilder(sql.length() + 100);
        if (hasOffset) {
            // The inner query caps rows at rownum <= maxResults and saves each row's number as
            // rownum_. The outer query then drops the first firstResult rows. Filtering on rownum
            // > n directly would return nothing, because Oracle numbers rows only as they pass the
            // filter.
            builder.append("select * from ( select row_.*, rownum rownum_ from ( ").append(sql)
                    .append(" ) row_ where rownum <= ? ) where rownum_ > ?");
        } else {
            // Without an offset a single wrapper with one placeholder is enough.
            builder.append("select * from ( ").append(sql).append(" ) where rownum <= ?");
        }
        return builder.toString();
    }

    /**
     * Oracle's default schema is the connecting user, which the dialect does not know.
     */
    @Override
    public String getDefaultSchema() {
        return null;
    }

    @Override
    public IResourcesDataInput<PreparedStatement, Integer> getResourcesDataDataInput() {
        // Returns the static binder shared by every instance.
        return resourcesDataInput;
    }

    @Override
    public IResourcesDataOutput<ResultSet, Integer> getResourcesDataOutput() {
        return resourcesDataOutput;
    }
}
