/*
 * Defines the SQL dialect for file geodatabases, registered under the name "fgdb". It maps column
 * type names and Java classes to the framework's types and registers two geometry-on-geometry
 * predicates. It supplies the FGDB input, output and field-definition helpers, and treats
 * esriFieldTypeOID, compared without case, as the serial type. Limit clauses, JDBC drivers, fetch
 * size, DML and DDL SQL, default schemas, sequences and default-value typing all throw NotSupport,
 * so this SQL-string route is unavailable for them. Table names pass through unchanged.
 */
package com.gartalix.resources.dialect.fgdb;

import com.gartalix.exception.NotSupport;
import com.gartalix.resources.Constants;
import com.gartalix.resources.datatable.operate.ColumnBean;
import com.gartalix.resources.datatable.operate.FieldDefaultValueBean;
import com.gartalix.resources.datatable.operate.TableSchemaBean;
import com.gartalix.resources.dialect.ADialect;
import com.gartalix.resources.dialect.ICreateTableFieldRefDialect;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.IResourcesDataOutput;
import com.gartalix.resources.dialect.function.sql.SQLSpatialRelateFunction;
import com.gartalix.resources.dialect.function.sql.SpatialFilterExpression;
import com.gartalix.resources.dialect.sql.AbstractSQLDialect;
import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.spatial.Geom;
import com.gartalix.spatial.geofeature.GeoBuffer;
import com.gartalix.type.Type;
import com.gartalix.type.TypeBytes;
import com.gartalix.type.TypeFGDBGeometry;
import com.gartalix.type.Types;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.fgdbapi.thindriver.swig.Row;
import org.fgdbapi.thindriver.xml.Field;
import org.gdal.ogr.Feature;
import org.locationtech.jts.geom.Geometry;

@ADialect(name = "fgdb",type = Constants.DATA_SOURCE_TYPE.fgdb)
public class FGDBDialect extends AbstractSQLDialect implements ISQLDialect {

     /**
      * Shared instance, typed as IDialect.
      */
     public static final IDialect INSTANCE=new FGDBDialect();
     /**
      * Field type name treated as auto-increment by isColumnSerial and isFieldSerial.
      */
     public static final String KEY_WORD_SERIAL="esriFieldTypeOID";
     public static final String KEY__WORD_GEOMETRY="esriFieldTypeGeometry";


     @Override
     public String getSelfDesc() {
          return "fgdb方言";
     }

     @Override
     public Constants.DATA_SOURCE_TYPE getDataSourceType() {
          return Constants.DATA_SOURCE_TYPE.fgdb;
     }

     @Override
     public boolean isColumnSerial(ColumnBean columnBean, String columnTypeName) {
          if(KEY_WORD_SERIAL.equalsIgnoreCase(columnTypeName)){
               return true;
          }
          return false;
     }

     @Override
     protected void registerTypes() {
          registerType(Types.INTEGER, "serial","int","int2","int4","integer");
          registerClassType(Types.INTEGER,Integer.class, Short.class);
          registerType(TypeFGDBGeometry.INSTANCE, "geometry");
          // Geometry here is the JTS class, not the GDAL one; JTS geometries, GeoBuffer and Geom
          // all map to the FGDB geometry type.
          registerClassType(TypeFGDBGeometry.INSTANCE,Geometry.class, GeoBuffer.class,Geom.class);
          registerType(Types.STRING, "String");
          registerClassType(Types.STRING,String.class);
          registerType(Types.DOUBLE, "real","float4","float8","double");
          registerClassType(Types.DOUBLE,Double.class, Float.class);
          registerType(Types.BIGDECIMAL, "numeric","number");
          registerClassType(Types.BIGDECIMAL,BigDecimal.class, BigInteger.class);
          registerType(Types.TIME_STAMP, "timestamp","dateTime");
          registerClassType(Types.TIME_STAMP,Date.class);
          registerType(Types.BOOLEAN, "boolean","bool");
          registerClassType(Types.BOOLEAN,Boolean.class);
          registerType(Types.LONG, "long", "int8");
          registerClassType(Types.LONG,Long.class);
          registerType(TypeBytes.INSTANCE, "Binary","byte[]");
          registerClassType(TypeBytes.INSTANCE,byte[].class);
     }

     @Override
     protected void registerFunctions() {
          // Both functions take two geometries: "intersects" maps to the SQL function
          // st_intersects, while "mbr_intersects" becomes a SpatialFilterExpression; each returns
          // BOOLEAN.
          Type in[]=new Type[]{TypeFGDBGeometry.INSTANCE,TypeFGDBGeometry.INSTANCE};
          registerFunction("intersects",new SQLSpatialRelateFunction("st_intersects", Types.BOOLEAN,in));
          registerFunction("mbr_intersects", new SpatialFilterExpression(Types.BOOLEAN, in));
     }

     @Override
     public IResourcesDataInput<Row, String> getResourcesDataDataInput() {
          return FGDBResourcesDataInput.INSATNCE;
     }

     @Override
     public IResourcesDataOutput<Feature, Integer> getResourcesDataOutput() {
          return FGDBResourcesDataOutput.INSTANCE;
     }

     @Override
     public ICreateTableFieldRefDialect<FGDBTableBuilder, Field> getCreateTableFieldRefDialect() {
          return FGDBFieldRefDialect.INSTANCE;
     }

     @Override
     public String getLimitString(String sql, boolean hasOffset, List<Object> parameterList, List<Type> inputTypes, int firstResult, int maxResults) {
          throw new NotSupport();
     }

     @Override
     public String getJDBCDriver() {
          throw new NotSupport();
     }

     @Override
     public String createConnectUrl(String url) {
          return url;
     }

     @Override
     public Boolean markForTableNameAndColumnName() {
          return true;
     }

     @Override
     public void setFetchSize(Connection connection, PreparedStatement preparedStatement, Integer fetchSize) throws SQLException {
          throw new NotSupport();
     }

     @Override
     public String createInsertSQL(String schema, String tableName, String[] fields) {
          throw new NotSupport();
     }

     @Override
     public String createDeleteSQL(String schema, String tableName, String where) {
          throw new NotSupport();
     }

     @Override
     public String createUpdateSQL(String schema, String tableName, String[] fields, String where) {
          throw new NotSupport();
     }

     @Override
     public String getDefaultSchema() {
          throw new NotSupport();
     }

     @Override
     public Boolean isFieldSerial(String columnTypeName) {
          if(KEY_WORD_SERIAL.equalsIgnoreCase(columnTypeName)){
               return true;
          }
          return false;
     }

     @Override
     public FieldDefaultValueBean.VALUE_TYPE getColumnDefaultValueType(String columnTypeName, String defaultValue) {
          throw new NotSupport();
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
     public String[] getCreateTableSQLS(TableSchemaBean tableSchemaBean) {
          throw new NotSupport();
     }

     @Override
     public String createSequenceName(String schema, String tableName, String fieldName) {
          throw new NotSupport();
     }

     @Override
     public String hasSequenceSql(String sequenceName) {
          throw new NotSupport();
     }

     @Override
     public String getCreateSequenceSQL(String sequenceName) {
          throw new NotSupport();
     }

     @Override
     public String processTableNameAndSchema(String tableName) {
          return tableName;
     }


}
