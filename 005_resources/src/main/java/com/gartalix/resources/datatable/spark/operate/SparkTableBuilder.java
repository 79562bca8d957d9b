/*
 * Describes a Spark-backed table by asking the data source's HTTP service for the layer's field
 * names and its key field, then building an ordered column map and a matching name array from the
 * two answers. init stores the table name and source, sets the shared Spark dialect and runs the
 * column build, so it must run before getPKColumn, which reads the stored map. getTableColumns
 * repeats both HTTP requests on every call instead of reading the stored map. getTable wraps a new
 * SparkTable with an encoder that drops fields outside the requested selection.
 */
package com.gartalix.resources.datatable.spark.operate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datasource.spark.SparkDataSource;
import com.gartalix.resources.datatable.AbstractTable;
import com.gartalix.resources.datatable.FieldEncoder;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.operate.ATableOperator;
import com.gartalix.resources.datatable.operate.AbstractTableOperator;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.datatable.operate.ITableOperator;
import com.gartalix.resources.datatable.operate.TableSchemaBean;
import com.gartalix.resources.datatable.spark.SparkTable;
import com.gartalix.resources.datatablebuilder.spark.column.SparkColumn;
import com.gartalix.resources.dialect.spark.SparkSQLDialect;
import com.gartalix.resources.utils.spark.HttpUtils;
import com.gartalix.spatial.geofeature.GeoBuffer;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.client.methods.HttpGet;

@ATableOperator(name = "spark", type = Constants.DATA_SOURCE_TYPE.spark)
public class SparkTableBuilder extends AbstractTableOperator implements ITableOperator {

    /**
     * Formatted with the table name as the layer name and appended to the data source URL; the
     * "message" array in the answer lists the field names.
     */
    protected final String archieveFieldsUrl = "/data/cat/fieldnames?layername=%s";
    /**
     * Built the same way; only the first element of this answer's "message" array is used, as the
     * key field.
     */
    protected final String archievePkFieldUrl = "/data/cat/oids?layername=%s";
    /**
     * Column names in build order, set by buildColumns from the "columnArray" entry.
     */
    String[] columnArray;

    @Override
    public TableSchemaBean toBean() {
        return null;
    }

    @Override
    public void init(String tableName, IDataSource dataSource, Map<String, ?> config) throws Exception {
        this.tableName = tableName;
        this.dataSource = dataSource;
        // Both are cleared before the build, so a failing request leaves them null rather than
        // holding an earlier table's columns.
        this.columnArray = null;
        this.columnMap = null;

        // Must be set before buildColumns because createColumn hands the dialect to each
        // SparkColumn.
        dialect = SparkSQLDialect.INSTANCE;

        buildColumns();
    }

    @Override
    protected SparkTable _getTable() {
        return new SparkTable();
    }

    private void buildColumns() {
        Map<String, Object> buildColumns = getBuildColumns();
        // These unchecked casts hold because getBuildColumns stores a LinkedHashMap under
        // "columnMap" and a String[] under "columnArray".
        this.columnMap = (LinkedHashMap<String, IColumn>) buildColumns.get("columnMap");
        this.columnArray = (String[]) buildColumns.get("columnArray");
    }

    @Override
    public ITable getTable(String[] selectFields) {
        AbstractTable table = _getTable();
        // The encoder returns null for a database field not in selectFields and the default
        // encoder's result otherwise; with selectFields {"A","SHAPE"}, field "B" gives null.
        // ArrayUtils.indexOf also returns -1 for a null array, so a null selection drops every
        // field.
        table.init(this, new FieldEncoder() {
            @Override
            public String encode(String fieldInDB) {
                if (ArrayUtils.indexOf(selectFields, fieldInDB) == -1) {
                    return null;
                }
                return ITableOperator.DEFAULT_ENCODER.encode(fieldInDB);
            }

            @Override
            public String getFieldEncoderName() {
                return "tmp";
            }
        }, selectFields);
        return table;
    }

    @Override
    protected CompletableFuture<Object> createSpatialIndex(String colname) {
        return null;
    }

    @Override
    protected CompletableFuture<Object> _createIndex(Boolean unique, String... colnames) {
        return null;
    }

    @Override
    public String mark() {
        // Relies on the data source's toString for the part before "@".
        return this.dataSource + "@" + this.tableName;
    }

    @Override
    public CompletableFuture<Object> createPK(String colname) {
        return null;
    }

    @Override
    public CompletableFuture<Object> dropIndex(String indexName) {
        return null;
    }

    @Override
    public CompletableFuture<Object> dropPK() {
        return null;
    }

    @Override
    public String getPKColumn() {
        // getBuildColumns puts the marked key column first, so findFirst returns it; the null
        // branch is reached only when no column in the map is marked.
        Optional<IColumn> hasPk = columnMap.values().stream().filter(c -> c.isPK()).findFirst();
        if (hasPk.isPresent()) {
            return hasPk.get().getColumnName();
        }
        return null;
    }

    @Override
    public LinkedHashMap<String, IColumn> getTableColumns() throws Exception {
        // Fetches fresh over HTTP and does not update columnMap or columnArray.
        return (LinkedHashMap<String, IColumn>) getBuildColumns().get("columnMap");
    }

    @Override
    protected Object[] getSpatialInfo(String colunmName) throws SQLException {
        // Every column name gets the same answer: SRID 4490 and the multipolygon type, matching
        // the SRID set on SHAPE in getBuildColumns.
        return new Object[]{4490, com.gartalix.spatial.Constants.GEO_TYPE.MULTIPOLYGON};
    }

    @Override
    protected GeoBuffer getGeoBufferInfoByData(String colunmName) throws SQLException {
        return null;
    }

    @Override
    protected IColumn createColumn(String columnName, Integer columnSize, Integer digits, String columnTypeName, Boolean nullable, Boolean withDefault, String remarks) {
        // withDefault is not passed on; the SparkColumn gets null in its place, plus the dialect
        // set in init.
        return new SparkColumn(columnName, columnSize, digits, columnTypeName, nullable, null, remarks, dialect);
    }

    /**
     * Layout when the field list includes the key, with 3 names: the array has length 4, holding
     * the key, the two other fields, and "SHAPE" at index 3. A list without the key gets the key in
     * front as well, so 3 names give length 5. The map keeps the same insertion order.
     */
    protected Map<String, Object> getBuildColumns() {
        Map<String, Object> mapResult = new HashMap<>();
        String url = ((SparkDataSource) dataSource).getUrl() + String.format(archieveFieldsUrl, this.tableName);
        //获取字段名
        HttpGet httpGet = new HttpGet(url);
        String fieldsStr = HttpUtils.sendHttpGet(httpGet);
        JSONObject fieldsObj = JSON.parseObject(fieldsStr);
        // fastjson returns null for a missing key, so an answer without a "message" array fails at
        // size().
        JSONArray fieldsArr = fieldsObj.getJSONArray("message");
        int size = fieldsArr.size();
        //获取主键字段
        String pkUrl = ((SparkDataSource) dataSource).getUrl() + String.format(archievePkFieldUrl, this.tableName);
        HttpGet pkGet = new HttpGet(pkUrl);
        String pkFieldStr = HttpUtils.sendHttpGet(pkGet);
        JSONObject pkFieldObj = JSON.parseObject(pkFieldStr);
        // An empty "message" array here throws IndexOutOfBoundsException, and a non-string element
        // fails the cast.
        String pkField = (String) pkFieldObj.getJSONArray("message").get(0);

        LinkedHashMap<String, IColumn> columnMap = new LinkedHashMap<>(size + 1);
        // One slot beyond size covers SHAPE when the key is among the fetched fields, since the
        // loop skips it; otherwise a second extra slot holds the key.
        String[] columnArray = new String[fieldsArr.contains(pkField) ? size + 1 : size + 2];
        //优先放入主键字段
        IColumn pkColumn = createColumn(pkField, null, null, "string", null, null, null);
        pkColumn.setPK();
        columnMap.put(pkField, pkColumn);
        columnArray[0] = pkField;
        int index = 1;
        for (Object o : fieldsArr) {
            String field = (String) o;
            // Without this skip the key would be put twice: the map would keep its position but
            // replace the marked column with an unmarked one, and the array would overrun by one.
            if (field.equals(pkField)) {
                continue;
            }
            IColumn column = createColumn(field, null, null, "string", null, null, null);
            columnMap.put(field, column);
            columnArray[index] = field;
            index++;
        }
        //几何字段
        IColumn shape = createColumn("SHAPE", null, null, "geometry", null, null, null);
        shape.setSRID(4490);
        columnMap.put("SHAPE", shape);
        // The last slot, after the key and the other fields.
        columnArray[index] = "SHAPE";
        mapResult.put("columnArray", columnArray);
        mapResult.put("columnMap", columnMap);
        return mapResult;
    }

}
