/*
 * Spark SQL dialect that maps database type names and Java classes to the project's types and
 * registers spatial predicate functions under short names. It also sets fetch behaviour on JDBC
 * statements. registerTypes and registerFunctions are overrides, so the base class decides when
 * they run. Sequence, driver, URL, data input/output and table-field queries return null, and
 * every default value is reported as neither a sequence, a function nor the current date.
 */
package com.gartalix.resources.dialect.spark;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datatable.operate.ColumnBean;
import com.gartalix.resources.dialect.ADialect;
import com.gartalix.resources.dialect.ICreateTableFieldRefDialect;
import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.IResourcesDataOutput;
import com.gartalix.resources.dialect.function.sql.SQLSpatialRelateFunction;
import com.gartalix.resources.dialect.function.sql.SpatialFilterExpression;
import com.gartalix.resources.dialect.sql.AbstractSQLDialect;
import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.spatial.geofeature.GeoBuffer;
import com.gartalix.type.Type;
import com.gartalix.type.TypeBytes;
import com.gartalix.type.TypePostGisGeometry;
import com.gartalix.type.Types;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.locationtech.jts.geom.Geometry;

@ADialect(name = "spark", type = Constants.DATA_SOURCE_TYPE.spark)
public class SparkSQLDialect extends AbstractSQLDialect implements ISQLDialect {
    /**
     * Shared instance that SparkTableBuilder.init assigns as its dialect.
     */
    public static SparkSQLDialect INSTANCE = new SparkSQLDialect();

    public SparkSQLDialect() {
        // Taken from the enum constant spark, the same value the annotation and getDataSourceType
        // give.
        this.name = Constants.DATA_SOURCE_TYPE.spark.name();
    }

    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return Constants.DATA_SOURCE_TYPE.spark;
    }

    @Override
    public boolean isColumnSerial(ColumnBean columnBean, String columnTypeName) {
        // No column is reported as auto-incrementing, whatever its bean or type name.
        return false;
    }

    @Override
    public <INPUT, INDEX_OR_LABEL> IResourcesDataInput<INPUT, INDEX_OR_LABEL> getResourcesDataDataInput() {
        return null;
    }

    @Override
    public <OUTPUT, INDEX_OR_LABEL> IResourcesDataOutput<OUTPUT, INDEX_OR_LABEL> getResourcesDataOutput() {
        return null;
    }

    @Override
    public <TABLE_BUILD, FIELD> ICreateTableFieldRefDialect<TABLE_BUILD, FIELD> getCreateTableFieldRefDialect() {
        return null;
    }

    @Override
    protected void registerTypes() {
        // Each registerType lists database type names for one type, and each registerClassType
        // lists the Java classes mapped to it; "serial" resolves to plain INTEGER here.
        this.registerType(Types.INTEGER, new String[]{"serial", "int", "int2", "int4", "integer"});
        this.registerClassType(Types.INTEGER, new Class[]{Integer.class, Short.class});

        // "geometry" is the type name SparkTableBuilder gives the SHAPE column, and both JTS
        // Geometry and GeoBuffer values map to this type.
        this.registerType(TypePostGisGeometry.INSTANCE, new String[]{"geometry"});
        this.registerClassType(TypePostGisGeometry.INSTANCE, new Class[]{Geometry.class, GeoBuffer.class});

        //字符串
        this.registerType(Types.STRING, new String[]{"string", "varchar", "bpchar", "character varying", "text", "json", "jsonb", "path"});
        this.registerClassType(Types.STRING, new Class[]{String.class});

        this.registerType(Types.DOUBLE, new String[]{"float", "float4", "float8", "double"});
        this.registerClassType(Types.DOUBLE, new Class[]{Double.class, Float.class});

        this.registerType(Types.BIGDECIMAL, new String[]{"numeric", "number"});
        this.registerClassType(Types.BIGDECIMAL, new Class[]{BigDecimal.class, BigInteger.class});

        // Both names resolve to TIME_STAMP; the class registered is java.util.Date from the
        // imports.
        this.registerType(Types.TIME_STAMP, new String[]{"timestamp", "date"});
        this.registerClassType(Types.TIME_STAMP, new Class[]{Date.class});

        this.registerType(Types.BOOLEAN, new String[]{"boolean", "bool"});
        this.registerClassType(Types.BOOLEAN, new Class[]{Boolean.class});

        // "int8" resolves to LONG, while "int", "int2" and "int4" resolve to INTEGER above.
        this.registerType(Types.LONG, new String[]{"long", "int8"});
        this.registerClassType(Types.LONG, new Class[]{Long.class});

        this.registerType(TypeBytes.INSTANCE, new String[]{"bytea", "byte[]"});
        this.registerClassType(TypeBytes.INSTANCE, new Class[]{byte[].class});
    }

    @Override
    public String getSelfDesc() {
        return "spark 方言";
    }

    @Override
    protected void registerFunctions() {
        // One shared argument signature: each predicate takes two geometries and yields a boolean.
        Type[] typeIn = new Type[]{TypePostGisGeometry.INSTANCE, TypePostGisGeometry.INSTANCE};
        // The key is the short name callers look up; the name given to SQLSpatialRelateFunction is
        // "st_" plus that key, so "intersects" pairs with st_intersects.
        registerFunction("intersects", new SQLSpatialRelateFunction("st_intersects", Types.BOOLEAN, typeIn));
        registerFunction("equals", new SQLSpatialRelateFunction("st_equals", Types.BOOLEAN, typeIn));
        registerFunction("contains", new SQLSpatialRelateFunction("st_contains", Types.BOOLEAN, typeIn));
        registerFunction("crosses", new SQLSpatialRelateFunction("st_crosses", Types.BOOLEAN, typeIn));
        registerFunction("disjoint", new SQLSpatialRelateFunction("st_disjoint", Types.BOOLEAN, typeIn));
        registerFunction("touches", new SQLSpatialRelateFunction("st_touches", Types.BOOLEAN, typeIn));
        registerFunction("within", new SQLSpatialRelateFunction("st_within", Types.BOOLEAN, typeIn));
        registerFunction("overlaps", new SQLSpatialRelateFunction("st_overlaps", Types.BOOLEAN, typeIn));
        // Unlike the eight above, this entry uses SpatialFilterExpression and passes no function
        // name.
        registerFunction("mbr_intersects", new SpatialFilterExpression(Types.BOOLEAN, typeIn));
    }

    @Override
    public String getJDBCDriver() {
        return null;
    }

    @Override
    public String createConnectUrl(String url) {
        return null;
    }

    @Override
    public Boolean markForTableNameAndColumnName() {
        return true;
    }

    @Override
    protected boolean defaultValueIsSequence(String columnTypeName, String defaultValue) {
        return false;
    }

    @Override
    protected boolean defaultValueIsFuntion(String columnTypeName, String defaultValue) {
        return false;
    }

    @Override
    protected boolean defaultValueIsNowDate(String columnTypeName, String defaultValue) {
        return false;
    }

    @Override
    public String getDefaultSchema() {
        // Every call returns "public" as the default schema.
        return "public";
    }

    @Override
    public Boolean isFieldSerial(String columnTypeName) {
        return null;
    }

    @Override
    public String createSequenceName(String schema, String tableName, String fieldName) {
        return null;
    }

    @Override
    public String hasSequenceSql(String sequenceName) {
        return null;
    }

    @Override
    public String getCreateSequenceSQL(String sequenceName) {
        return null;
    }

    @Override
    public void setFetchSize(Connection connection, PreparedStatement preparedStatement, Integer fetchSize) throws SQLException {
        // Auto-commit is turned off on the whole connection, not just this statement, and stays
        // off after the call returns.
        connection.setAutoCommit(false);
        // A null fetchSize is unboxed to int here and throws NullPointerException.
        preparedStatement.setFetchSize(fetchSize);
        // Hints that rows will be read first to last.
        preparedStatement.setFetchDirection(ResultSet.FETCH_FORWARD);
    }

}
