/*
 * Describes PostgreSQL to the SQL dialect framework: it maps database type names and Java classes
 * onto the framework's Type instances, maps logical function names onto PostGIS predicates and
 * standard SQL functions, and supplies the JDBC driver, URL prefix, default schema and sequence
 * SQL. registerTypes and registerFunctions override hooks of AbstractSQLDialect and only fill its
 * registries. The defaultValueIs* checks classify a column default, and the sequence and function
 * checks rule out serial columns before looking at the value. Column values are written and read
 * through the two static input and output objects, which all instances share.
 */
package com.gartalix.resources.dialect.db.postgresql;

import com.gartalix.commons.util.StringUtility;
import com.gartalix.resources.Constants;
import com.gartalix.resources.datatable.operate.ColumnBean;
import com.gartalix.resources.dialect.ADialect;
import com.gartalix.resources.dialect.ICreateTableFieldRefDialect;
import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.IResourcesDataOutput;
import com.gartalix.resources.dialect.function.sql.SQLSpatialRelateFunction;
import com.gartalix.resources.dialect.function.sql.SpatialFilterExpression;
import com.gartalix.resources.dialect.function.sql.StandardSQLFunction;
import com.gartalix.resources.dialect.sql.AbstractSQLDialect;
import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.spatial.Geom;
import com.gartalix.type.Type;
import com.gartalix.type.TypeAny;
import com.gartalix.type.TypeBytes;
import com.gartalix.type.TypeDouble;
import com.gartalix.type.TypePostGisGeometry;
import com.gartalix.type.TypeString;
import com.gartalix.type.Types;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

@ADialect(name="postgreSQL",type=Constants.DATA_SOURCE_TYPE.postgreSQL)
public class PostgreSQLDialect extends AbstractSQLDialect implements ISQLDialect{
  /**
   * Shared instance; the constructor stays public, so other instances can still be created and
   * they share the same input and output objects.
   */
  public static PostgreSQLDialect INSTANCE = new PostgreSQLDialect();
  public static final String KEY_WORD_SERIAL = "serial";
  public static final String KEY_WORD_NOW_DATE = "now()";
  public static final String KEY_WORD_CURRENT_TIMESTAMP = "current_timestamp";
  /**
   * Schema that getDefaultSchema returns and that createSequenceName leaves out of sequence names.
   */
  public static final String KET_WORD_DEFAULT_SCHEMA = "public";
  /**
   * Returned by getResourcesDataDataInput; the output below is returned by getResourcesDataOutput.
   */
  public static final PostgresSQLResourcesDataInput resourcesDataInput = new PostgresSQLResourcesDataInput();
  public static final PostgresSQLResourcesDataOutput resourcesDataOutput = new PostgresSQLResourcesDataOutput();
  public PostgreSQLDialect() {
    this.name = Constants.DATA_SOURCE_TYPE.postgreSQL.name();
  }

  public Constants.DATA_SOURCE_TYPE getDataSourceType() {
    return Constants.DATA_SOURCE_TYPE.postgreSQL;
  }

  /**
   * A null or empty schema gives the bare name: ("gis","roads") gives "gis.roads" and ("","roads")
   * gives "roads". Neither part is quoted here.
   */
  public String processTableNameAndSchema(String schema,String tableName){
    if(schema==null||"".equalsIgnoreCase(schema)){
      return tableName;
    }else{
      return schema+"."+tableName;
    }
  }

  /**
   * Several database names can share one Type: serial columns read as Types.INTEGER, "date" shares
   * Types.TIME_STAMP with "timestamp", and int8 maps to Types.LONG rather than INTEGER.
   */
  protected void registerTypes(){
    registerType(Types.INTEGER,new String[]{"serial","int","int2","int4","integer","smallint"});
    registerClassType(Types.INTEGER, new Class[]{Integer.class,Short.class});

    // Geometry columns pair with Geom values, which PostgresSQLResourcesDataOutput builds from hex
    // WKB text.
    registerType(TypePostGisGeometry.INSTANCE,new String[]{"geometry"});
    registerClassType(TypePostGisGeometry.INSTANCE,new Class[]{Geom.class});

    registerType(Types.STRING,new String[]{"varchar","bpchar","character varying","text","json","jsonb","path","name"});
    registerClassType(Types.STRING,new Class[]{String.class});

    registerType(Types.DOUBLE,new String[]{"float","float4","float8","double","double precision"});
    registerClassType(Types.DOUBLE,new Class[]{Double.class,Float.class});

    registerType(Types.BIGDECIMAL,new String[]{"numeric","number"});
    registerClassType(Types.BIGDECIMAL,new Class[]{BigDecimal.class,BigInteger.class});

    registerType(Types.TIME_STAMP,new String[]{"timestamp","date"});
    registerClassType(Types.TIME_STAMP,new Class[]{Date.class});

    registerType(Types.BOOLEAN, new String[]{"boolean","bool"});
    registerClassType(Types.BOOLEAN, new Class[]{Boolean.class});

    registerType(Types.LONG, new String[]{"long","int8"});
    registerClassType(Types.LONG, new Class[]{Long.class});

    registerType(TypeBytes.INSTANCE,new String[]{"bytea","byte[]"});
    registerClassType(TypeBytes.INSTANCE,new Class[]{byte[].class});
  }

  public String getSelfDesc() {
    return "PostgreSQL方言";
  }

  /**
   * The first argument is the framework's logical name and the first constructor argument is the
   * PostgreSQL function emitted. For example, "intersects" becomes st_intersects, which takes two
   * geometries and returns a boolean.
   */
  protected void registerFunctions() {
    //空间函数
    {
      Type[] typeIn = new Type[]{TypePostGisGeometry.INSTANCE,TypePostGisGeometry.INSTANCE};
      //相交
      registerFunction("intersects", new SQLSpatialRelateFunction("st_intersects",Types.BOOLEAN, typeIn));
      //相等
      registerFunction("equals", new SQLSpatialRelateFunction("st_equals",Types.BOOLEAN, typeIn));
      //包含
      registerFunction("contains", new SQLSpatialRelateFunction("st_contains",Types.BOOLEAN,typeIn));
      //交叉
      registerFunction("crosses", new SQLSpatialRelateFunction("st_crosses",Types.BOOLEAN, typeIn));
      //相离
      registerFunction("disjoint", new SQLSpatialRelateFunction("st_disjoint",Types.BOOLEAN, typeIn));
      //触碰
      registerFunction("touches", new SQLSpatialRelateFunction("st_touches",Types.BOOLEAN, typeIn));
      //被包含
      registerFunction("within", new SQLSpatialRelateFunction("st_within",Types.BOOLEAN, typeIn));
      //重叠
      registerFunction("overlaps", new SQLSpatialRelateFunction("st_overlaps",Types.BOOLEAN, typeIn));

      // This entry is given only types and no function name, so its SQL text comes from
      // SpatialFilterExpression itself.
      registerFunction("mbr_intersects",new SpatialFilterExpression(Types.BOOLEAN,typeIn));
    }

    //标准函数
    {
      // sum and avg declare a double input and a Types.DOUBLE result, while count accepts any type
      // and returns Types.LONG.
      registerFunction("sum",new StandardSQLFunction("sum",new Type[]{TypeDouble.INSTANCE},Types.DOUBLE));
      registerFunction("avg",new StandardSQLFunction("avg",new Type[]{TypeDouble.INSTANCE},Types.DOUBLE));
      registerFunction("count",new StandardSQLFunction("count",new Type[]{TypeAny.INSTANCE},Types.LONG));
      registerFunction("concat",new StandardSQLFunction("concat",new Type[]{TypeAny.INSTANCE,TypeAny.INSTANCE},Types.STRING));
      //（定义一个分隔符，将后续的参数使用这分隔符串联为字符串）
      registerFunction("concatWithSeparator",new StandardSQLFunction("concat_ws",new Type[]{TypeString.INSTANCE,TypeAny.INSTANCE},Types.STRING));
      //（编码）
      registerFunction("encode",new StandardSQLFunction("encode",new Type[]{TypeBytes.INSTANCE,TypeString.INSTANCE},Types.STRING));
    }
  }

  public String getJDBCDriver() {
    return "org.postgresql.Driver";
  }

  public String createConnectUrl(String url) {
    return "jdbc:postgresql://"+url;
  }

  public Boolean markForTableNameAndColumnName() {
    return true;
  }

  /**
   * The PostgreSQL JDBC driver only fetches rows in batches through a cursor when autocommit is
   * off and results are read forward; otherwise it loads the whole result. The connection
   * therefore keeps autocommit off after this call.
   */
  @Override
  public void setFetchSize(Connection connection, PreparedStatement preparedStatement, Integer fetchSize) throws SQLException {
    connection.setAutoCommit(false);
    preparedStatement.setFetchSize(fetchSize);
    preparedStatement.setFetchDirection(ResultSet.FETCH_FORWARD);
  }

  @Override
  public String getDefaultSchema() {
    return KET_WORD_DEFAULT_SCHEMA;
  }

  /**
   * A case-insensitive match against "serial" only, so "bigserial" and "smallserial" give false.
   */
  @Override
  public Boolean isFieldSerial(String columnTypeName) {
    if(KEY_WORD_SERIAL.equalsIgnoreCase(columnTypeName)){
      return true;
    }else{
      return false;
    }
  }

  /**
   * Serial columns are excluded first because their default is itself a nextval call. The prefix
   * and suffix must be both lower case or both upper case: "nextval('t_id_seq'::regclass)" gives
   * true, "NEXTVAL('X'::REGCLASS)" gives true, and "Nextval('x'::regclass)" gives false.
   */
  protected boolean defaultValueIsSequence(String columnTypeName,String defaultValue) {
    if(isFieldSerial(columnTypeName)){//类型是serial
      return false;
    }
    if(defaultValue==null){
      return false;
    }
    if(defaultValue.startsWith("nextval(")&&defaultValue.endsWith("::regclass)")){
      return true;
    }else if(defaultValue.startsWith("nextval(".toUpperCase())&&defaultValue.endsWith("::regclass)".toUpperCase())){
      return true;
    }else{
      return false;
    }
  }

  /**
   * Serial columns are excluded in the same way; any other default counts as a function when
   * StringUtility.isFunction says so.
   */
  protected boolean defaultValueIsFuntion(String columnTypeName,String defaultValue) {
    if(isFieldSerial(columnTypeName)){//类型是serial
      return false;
    }
    if(StringUtility.isFunction(defaultValue)){
      return true;
    }else{
      return false;
    }
  }

  /**
   * The column type is not consulted. A match is "now()" or "current_timestamp" in any case, and a
   * null default gives false.
   */
  protected boolean defaultValueIsNowDate(String columnTypeName,String defaultValue) {
    if(KEY_WORD_NOW_DATE.equalsIgnoreCase(defaultValue)||KEY_WORD_CURRENT_TIMESTAMP.equalsIgnoreCase(defaultValue)){
      return true;
    }else{
      return false;
    }
  }

  /**
   * (null,"roads","id") gives "roads_id_seq", ("GIS","roads","id") gives "gis_roads_id_seq", and
   * "public" is dropped like null. Only the schema is lowercased; the table and field names go in
   * as given.
   */
  @Override
  public String createSequenceName(String schema, String tableName, String fieldName) {
    StringBuilder seqName = new StringBuilder();
    if(schema!=null &&!KET_WORD_DEFAULT_SCHEMA.equalsIgnoreCase(schema)){
      seqName.append(schema.toLowerCase()).append("_");
    }
    seqName.append(tableName).append("_");
    seqName.append(fieldName).append("_seq");
    return seqName.toString();
  }

  /**
   * The name is not put into the text; the caller binds it as the single parameter. The query
   * filters on relname only.
   */
  public  String hasSequenceSql(String sequenceName) {
    return "select relname from pg_class where relname = ?";
  }

  /**
   * With START 0 and MINVALUE 0 the first nextval returns 0. MAXVALUE equals Long.MAX_VALUE, and
   * CACHE 1 hands out one value at a time.
   */
  public String getCreateSequenceSQL(String sequenceName) {

    StringBuilder sql = new StringBuilder("CREATE SEQUENCE ").append(sequenceName).append(" ")
        .append("INCREMENT 1 ")
        .append("MINVALUE 0 ")
        .append("MAXVALUE 9223372036854775807 ")
        .append("START 0 ")
        .append("CACHE 1 ");
    return sql.toString();
  }

  public ICreateTableFieldRefDialect<List<String>,String> getCreateTableFieldRefDialect(){
     return PostgresFieldRefDialect.INSTANCE;
  }

  /**
   * Applies the same rule as isFieldSerial; columnBean is not consulted.
   */
  public boolean isColumnSerial(ColumnBean columnBean,String columnTypeName) {
    if(KEY_WORD_SERIAL.equalsIgnoreCase(columnTypeName)){
      return true;
    }else{
      return false;
    }
  }

  /**
   * This overload returns the name unchanged, with no schema prefix.
   */
  public String processTableNameAndSchema(String tableName) {
    return tableName;
  }
  @Override
  public IResourcesDataInput<PreparedStatement,Integer> getResourcesDataDataInput(){
    return resourcesDataInput;
  }

  @Override
  public IResourcesDataOutput<ResultSet,Integer> getResourcesDataOutput(){
    return resourcesDataOutput;
  }


}
