/*
 * MySQL dialect: maps upper-case MySQL type names and Java classes to framework types, and
 * registers seven spatial predicates under their plain MySQL names. Registration runs in the
 * constructor, types before functions. Reading and writing values go through MySQL-specific input
 * and output objects held in static fields.
 */
package com.gartalix.resources.dialect.db.mysql;

import com.gartalix.resources.Constants;
import com.gartalix.resources.dialect.ADialect;
import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.IResourcesDataOutput;
import com.gartalix.resources.dialect.sql.AbstractSQLDialect;
import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.resources.dialect.function.sql.StandardSQLFunction;
import com.gartalix.type.Type;
import com.gartalix.type.TypeWKBGeometry;
import com.gartalix.type.Types;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import org.locationtech.jts.geom.Geometry;

@ADialect(name = "mysql", type = Constants.DATA_SOURCE_TYPE.mysql)
public class MySQLDialect extends AbstractSQLDialect implements ISQLDialect {

    /**
     * Created during class initialization before the two fields below are assigned, so the
     * constructor must not read them.
     */
    public static MySQLDialect INSTANCE = new MySQLDialect();
    public static final MySQLResourcesDataInput resourcesDataInput = new MySQLResourcesDataInput();
    public static final MySQLResourcesDataOutput resourcesDataOutput = new MySQLResourcesDataOutput();
    public MySQLDialect() {
        this.name = Constants.DATA_SOURCE_TYPE.mysql.name();
        this.registerTypesAndFunctions();
    }

    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return Constants.DATA_SOURCE_TYPE.mysql;
    }

    @Override
    public String getSelfDesc() {
        return "MySql方言";
    }

    @Override
    public String getJDBCDriver() {
        return "com.mysql.jdbc.Driver";
    }

    @Override
    public String createConnectUrl(String url) {
        return "jdbc:mysql://" + url;
    }

    @Override
    protected void registerTypes() {
        // Only these listed names are mapped. For example, "BIGINT" or "TEXT" have no entry here.
        this.registerType(Types.INTEGER, new String[]{"INTEGER", "INT"});
        this.registerClassType(Types.INTEGER, new Class[]{Integer.class});
        this.registerType(Types.DOUBLE,new String[]{"DOUBLE"});
        this.registerClassType(Types.DOUBLE,new Class[]{Double.class});

        // Geometry is handled as WKB here, not as the PostGIS type the Kingbase dialect uses.
        this.registerType(TypeWKBGeometry.INSTANCE, new String[]{"GEOMETRY"});
        this.registerClassType(TypeWKBGeometry.INSTANCE, new Class[]{Geometry.class});

        this.registerType(Types.STRING, new String[]{"VARCHAR", "CHAR"});
        this.registerClassType(Types.STRING, new Class[]{String.class});

        this.registerType(Types.BIGDECIMAL, new String[]{"DECIMAL"});
        this.registerClassType(Types.BIGDECIMAL, new Class[]{BigDecimal.class});

        this.registerType(Types.TIME_STAMP, new String[]{"DATE", "TIMESTAMP"});
        this.registerClassType(Types.TIME_STAMP, new Class[]{Date.class});
    }

    /**
     * Types are registered before functions, since the function signatures use TypeWKBGeometry.
     */
    protected void registerTypesAndFunctions(){
        this.registerTypes();
        this.registerFunctions();
    }
    protected void registerFunctions() {
        // Both operands are WKB geometries, and every predicate here is declared with a VOID
        // return type. No "overlaps" or "mbr_intersects" entries are registered.
        Type[] typeIn = new Type[]{TypeWKBGeometry.INSTANCE, TypeWKBGeometry.INSTANCE};
        this.registerFunction("intersects", new SpatialRelateFunction("intersects", Types.VOID, typeIn));
        this.registerFunction("equals",new SpatialRelateFunction("equals",Types.VOID,typeIn));
        this.registerFunction("contains",new SpatialRelateFunction("contains",Types.VOID,typeIn));
        this.registerFunction("crosses",new SpatialRelateFunction("crosses",Types.VOID,typeIn));
        this.registerFunction("disjoint",new SpatialRelateFunction("disjoint",Types.VOID,typeIn));
        this.registerFunction("touches",new SpatialRelateFunction("touches",Types.VOID,typeIn));
        this.registerFunction("within",new SpatialRelateFunction("within",Types.VOID,typeIn));
    }

    /**
     * Non-static inner class, so each instance keeps a reference to the dialect that created it.
     */
    public class SpatialRelateFunction extends StandardSQLFunction{

        public SpatialRelateFunction(String name, Type returnType, Type[] argumentsType) {
            // The superclass takes arguments before the return type, so the order is swapped from
            // this constructor's parameters.
            super(name, argumentsType, returnType);
        }

        @Override
        public Boolean isSpatial() {
            return true;
        }
    }



    @Override
    public Boolean markForTableNameAndColumnName() {
        return false;
    }
    //mysql默认是没有schema
    @Override
    public String getDefaultSchema() {
        // MySQL has no schema level separate from the database, so callers get null rather than a
        // name.
        return null;
    }

    @Override
    public IResourcesDataInput<PreparedStatement, Integer> getResourcesDataDataInput() {
        return resourcesDataInput;
    }

    @Override
    public IResourcesDataOutput<ResultSet, Integer> getResourcesDataOutput() {
        return resourcesDataOutput;
    }
}
