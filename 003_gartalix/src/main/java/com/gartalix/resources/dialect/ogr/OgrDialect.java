/*
 * Connects OGR-read data sources to the SQL dialect framework. registerTypes ties column type
 * names and Java classes to Type instances, and registerFunctions exposes two geometry predicates.
 * Serial columns are recognised by the esriFieldTypeOID type name. Data input and output are
 * handed off to the OgrResourcesDataInput and OgrResourcesDataOutput singletons. Methods that
 * would generate SQL, page results, set fetch sizes, create tables or sequences, or report a
 * default schema throw instead, and FGDBDialect and ShapeDialect inherit these same limits.
 */
package com.gartalix.resources.dialect.ogr;

import com.gartalix.exception.NotSupport;
import com.gartalix.resources.Constants;
import com.gartalix.resources.datatable.operate.ColumnBean;
import com.gartalix.resources.datatable.operate.FieldDefaultValueBean;
import com.gartalix.resources.datatable.operate.TableSchemaBean;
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
import com.gartalix.type.TypeOgrGeometry;
import com.gartalix.type.Types;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.gdal.ogr.Feature;
import org.locationtech.jts.geom.Geometry;

public class OgrDialect extends AbstractSQLDialect implements ISQLDialect {

	public static final IDialect INSTANCE = new OgrDialect();
	/**
	 * Column type name, compared case-insensitively, that marks a column as serial in both
	 * isColumnSerial and isFieldSerial.
	 */
	public static final String KEY_WORD_SERIAL = "esriFieldTypeOID";
	public static final String KEY__WORD_GEOMETRY = "esriFieldTypeGeometry";

	@Override
	public String getSelfDesc() {
		return "fgdb方言";
	}

	@Override
	public Constants.DATA_SOURCE_TYPE getDataSourceType() {
		return Constants.DATA_SOURCE_TYPE.fgdb;
	}

	/**
	 * Decides this from the type name alone and ignores columnBean. "ESRIFIELDTYPEOID" gives true.
	 * "serial" gives false, even though it is registered as an INTEGER name. A null name also
	 * gives false, because equalsIgnoreCase returns false for null.
	 */
	@Override
	public boolean isColumnSerial(ColumnBean columnBean, String columnTypeName) {
		if (KEY_WORD_SERIAL.equalsIgnoreCase(columnTypeName)) {
			return true;
		}
		return false;
	}

	/**
	 * Table creation is not offered: callers asking for a field-reference dialect get
	 * UnsupportedOperationException, not NotSupport.
	 */
	@Override
	public <TABLE_BUILD, FIELD> ICreateTableFieldRefDialect<TABLE_BUILD, FIELD> getCreateTableFieldRefDialect() {
		throw new UnsupportedOperationException("只读模式不支持创建表字段");
	}

	/**
	 * Each registerType call binds type-name strings to a Type, and each registerClassType call
	 * binds Java classes to that same Type. For example, "int8" resolves to Types.LONG rather than
	 * INTEGER, and a Float value resolves to Types.DOUBLE.
	 */
	@Override
	protected void registerTypes() {
		// 32
		this.registerType(Types.INTEGER, "serial", "int", "int2", "int4", "integer");
		this.registerClassType(Types.INTEGER, Integer.class, Short.class);
		// The name "geometry" and the JTS Geometry, GeoBuffer and Geom classes all resolve to the
		// OGR-specific geometry type.
		this.registerType(TypeOgrGeometry.INSTANCE, "geometry");
		this.registerClassType(TypeOgrGeometry.INSTANCE, Geometry.class, GeoBuffer.class, Geom.class);

		// 串
		this.registerType(Types.STRING, "String");
		this.registerClassType(Types.STRING, String.class);

		// 浮点
		this.registerType(Types.DOUBLE, "real", "float4", "float8", "double");
		this.registerClassType(Types.DOUBLE, Double.class, Float.class);

		this.registerType(Types.BIGDECIMAL, "numeric", "number");
		this.registerClassType(Types.BIGDECIMAL, BigDecimal.class, BigInteger.class);

		// 时间
		this.registerType(Types.TIME_STAMP, "timestamp", "dateTime", "Date");
		this.registerClassType(Types.TIME_STAMP, Date.class);

		// 布尔
		this.registerType(Types.BOOLEAN, "boolean", "bool");
		this.registerClassType(Types.BOOLEAN, Boolean.class);

		// 长整型
		this.registerType(Types.LONG, "long", "int8");
		this.registerClassType(Types.LONG, Long.class);

		this.registerType(TypeBytes.INSTANCE, "Binary", "byte[]");
		this.registerClassType(TypeBytes.INSTANCE, byte[].class);

	}

	@Override
	protected void registerFunctions() {
		// Both functions share this signature of two OGR geometries and return a boolean.
		// "intersects" is rendered through the SQL function name st_intersects. "mbr_intersects"
		// uses a spatial-filter expression instead of a named SQL function.
		Type[] typeIn = new Type[]{TypeOgrGeometry.INSTANCE, TypeOgrGeometry.INSTANCE};
		this.registerFunction("intersects", new SQLSpatialRelateFunction("st_intersects", Types.BOOLEAN, typeIn));
		this.registerFunction("mbr_intersects", new SpatialFilterExpression(Types.BOOLEAN, typeIn));
	}

    /**
     * Every subclass inherits this, so ShapeDialect also receives the input singleton that reports
     * the fgdb source type.
     */
    @Override
    public IResourcesDataInput<Object, String> getResourcesDataDataInput() {
        return OgrResourcesDataInput.INSATNCE;
    }

    @Override
    public IResourcesDataOutput<Feature, Integer> getResourcesDataOutput() {


        return OgrResourcesDataOutput.INSTANCE;
    }

	/**
	 * Paging is unavailable: any attempt to add an offset or limit to a query throws NotSupport.
	 */
	@Override
	public String getLimitString(String sql, boolean hasOffset, List<Object> parameterList, List<Type> inputTypes,
			int firstResult, int maxResults) {
		throw new NotSupport();
	}

	@Override
	public String getJDBCDriver() {
		throw new NotSupport();
	}

	/**
	 * The connection URL is passed through unchanged, with no driver prefix or rewriting.
	 */
	@Override
	public String createConnectUrl(String url) {
		return url;
	}

	@Override
	public Boolean markForTableNameAndColumnName() {
		return true;
	}

	/**
	 * Fetch size cannot be applied. Like the insert, delete, update, schema and sequence methods
	 * below, this call throws NotSupport.
	 */
	@Override
	public void setFetchSize(Connection connection, PreparedStatement preparedStatement, Integer fetchSize)
			throws SQLException {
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

	/**
	 * Same case-insensitive check as isColumnSerial, returned boxed. The result is never null.
	 */
	@Override
	public Boolean isFieldSerial(String columnTypeName) {
		if (KEY_WORD_SERIAL.equalsIgnoreCase(columnTypeName)) {
			return true;
		}
		return false;
	}

	@Override
	public FieldDefaultValueBean.VALUE_TYPE getColumnDefaultValueType(String columnTypeName, String defaultValue) {
		throw new NotSupport();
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

	/**
	 * Table names, with or without a schema part, are returned exactly as given.
	 */
	@Override
	public String processTableNameAndSchema(String tableNameAndSchema) {
		return tableNameAndSchema;
	}

	/**
	 * All three default-value checks return false, so no column default is classed as a sequence,
	 * a function or the current date.
	 */
	@Override
	protected boolean defaultValueIsSequence(String fieldType, String defaultVaule) {
		return false;
	}

	@Override
	protected boolean defaultValueIsFuntion(String fieldType, String defaultVaule) {
		return false;
	}

	@Override
	protected boolean defaultValueIsNowDate(String fieldType, String defaultVaule) {
		return false;
	}


}
