/*
 * Kingbase dialect: maps Kingbase column type names and Java classes to framework types, and maps
 * spatial predicate names to PostGIS-style SQL functions. JDBC settings are Kingbase-specific:
 * driver class, URL prefix, fetch size and default schema. Serial detection and reading and
 * writing values are delegated to the PostgreSQL dialect's shared objects, so geometry is handled
 * exactly as for PostgreSQL.
 */
package com.gartalix.resources.dialect.db.kingbase;

import com.gartalix.resources.Constants;
import com.gartalix.resources.dialect.ADialect;
import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.IResourcesDataOutput;
import com.gartalix.resources.dialect.db.postgresql.PostgreSQLDialect;
import com.gartalix.resources.dialect.sql.AbstractSQLDialect;
import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.resources.dialect.function.sql.SQLSpatialRelateFunction;
import com.gartalix.resources.dialect.function.sql.SpatialFilterExpression;
import com.gartalix.type.Type;
import com.gartalix.type.TypeBytes;
import com.gartalix.type.TypePostGisGeometry;
import com.gartalix.type.Types;
import com.gartalix.spatial.geofeature.GeoBuffer;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.locationtech.jts.geom.Geometry;

@ADialect(name = "kingbase", type = Constants.DATA_SOURCE_TYPE.kingbase)
public class KingbaseDialect  extends AbstractSQLDialect implements ISQLDialect {

    /**
     * Shared, non-final static instance; any code can reassign it for every user of the class.
     */
    public static KingbaseDialect  INSTANCE = new KingbaseDialect ();

    public KingbaseDialect() {
        this.name = Constants.DATA_SOURCE_TYPE.kingbase.name();
    }



    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return Constants.DATA_SOURCE_TYPE.kingbase;
    }

    /**
     * Each registerType call ties database type names to one framework type, and the matching
     * registerClassType ties Java classes to it. For example, "int2" and Short both resolve to
     * INTEGER, while "int8" resolves to LONG. "date" shares TIME_STAMP with "timestamp", so both
     * are handled as java.util.Date.
     */
    protected void registerTypes() {//注册类型;
        this.registerType(Types.INTEGER, new String[]{"serial", "int", "int2", "int4", "integer"});
        this.registerClassType(Types.INTEGER, new Class[]{Integer.class, Short.class});

        this.registerType(TypePostGisGeometry.INSTANCE, new String[]{"geometry"});
        this.registerClassType(TypePostGisGeometry.INSTANCE, new Class[]{Geometry.class, GeoBuffer.class});

        this.registerType(Types.STRING, new String[]{"varchar", "bpchar", "character varying", "text", "json", "jsonb","path"});
        this.registerClassType(Types.STRING, new Class[]{String.class});

        this.registerType(Types.DOUBLE, new String[]{"float", "float4", "float8", "double"});
        this.registerClassType(Types.DOUBLE, new Class[]{Double.class, Float.class});

        this.registerType(Types.BIGDECIMAL, new String[]{"numeric", "number"});
        this.registerClassType(Types.BIGDECIMAL, new Class[]{BigDecimal.class, BigInteger.class});

        this.registerType(Types.TIME_STAMP, new String[]{"timestamp", "date"});
        this.registerClassType(Types.TIME_STAMP, new Class[]{Date.class});

        this.registerType(Types.BOOLEAN, new String[]{"boolean", "bool"});
        this.registerClassType(Types.BOOLEAN, new Class[]{Boolean.class});

        this.registerType(Types.LONG, new String[]{"long", "int8"});
        this.registerClassType(Types.LONG, new Class[]{Long.class});

        this.registerType(TypeBytes.INSTANCE, new String[]{"bytea", "byte[]"});
        this.registerClassType(TypeBytes.INSTANCE, new Class[]{byte[].class});

    }

    @Override
    public String getSelfDesc() {
        return "Kingbase方言";
    }

    protected void registerFunctions() {
        // One argument-type array is shared by every registered function: both operands are
        // PostGIS geometries.
        Type[] typeIn = new Type[]{TypePostGisGeometry.INSTANCE, TypePostGisGeometry.INSTANCE};
        // The generic predicate name on the left is rendered as the st_ function on the right,
        // returning BOOLEAN.
        this.registerFunction("intersects", new SQLSpatialRelateFunction("st_intersects", Types.BOOLEAN, typeIn));
        this.registerFunction("equals",new SQLSpatialRelateFunction("st_equals",Types.BOOLEAN,typeIn));
        this.registerFunction("contains",new SQLSpatialRelateFunction("st_contains",Types.BOOLEAN,typeIn));
        this.registerFunction("crosses",new SQLSpatialRelateFunction("st_crosses",Types.BOOLEAN,typeIn));
        this.registerFunction("disjoint",new SQLSpatialRelateFunction("st_disjoint",Types.BOOLEAN,typeIn));
        this.registerFunction("touches",new SQLSpatialRelateFunction("st_touches",Types.BOOLEAN,typeIn));
        this.registerFunction("within",new SQLSpatialRelateFunction("st_within",Types.BOOLEAN,typeIn));
        this.registerFunction("overlaps",new SQLSpatialRelateFunction("st_overlaps",Types.BOOLEAN,typeIn));
        // Unlike the other predicates, this renders the bounding-box operator through
        // SpatialFilterExpression rather than a named function call.
        this.registerFunction("mbr_intersects",new SpatialFilterExpression(Types.BOOLEAN,typeIn));
    }

    @Override
    public String getJDBCDriver() {
        return "com.kingbase8.Driver";
    }

    @Override
    public String createConnectUrl(String url) {
        return "jdbc:kingbase8://"+url;
    }

    @Override
    public Boolean markForTableNameAndColumnName() {
        return true;
    }

    @Override
    public void setFetchSize(Connection connection, PreparedStatement ps, Integer fetchSize) throws SQLException {
        // Turning auto-commit off changes the whole connection, not just this statement, and is
        // not restored here. The caller owns committing or resetting it.
        connection.setAutoCommit(false);
        ps.setFetchSize(fetchSize);
        ps.setFetchDirection(ResultSet.FETCH_FORWARD);
    }
    //金仓数据库默认schema
    @Override
    public String getDefaultSchema() {
        return "public";
    }

    /**
     * Kingbase reports serial columns by the type name "serial", as PostgreSQL does.
     */
    @Override
    public Boolean isFieldSerial(String columnTypeName) {
        // Matching ignores case, and a null type name yields false.
        return PostgreSQLDialect.KEY_WORD_SERIAL.equalsIgnoreCase(columnTypeName);
    }

    /**
     * Kingbase geometry is PostGIS geometry, so values are bound and read as PostgreSQL does.
     */
    @Override
    public IResourcesDataInput<PreparedStatement, Integer> getResourcesDataDataInput() {
        return PostgreSQLDialect.resourcesDataInput;
    }

    /**
     * Returns the same static PostgreSQL output object, so results are read exactly as the
     * PostgreSQL dialect reads them.
     */
    @Override
    public IResourcesDataOutput<ResultSet, Integer> getResourcesDataOutput() {
        return PostgreSQLDialect.resourcesDataOutput;
    }
}
