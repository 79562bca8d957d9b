/*
 * Builds and runs a SQL query against an OGR data source and hands the resulting layer to a
 * transformer as a scroll. Callers configure it through the fluent setters (transformer, scalar
 * types, parameters, input types, paging), then call scroll() or list(). scroll() writes the
 * parameters into the '?' placeholders as literal text, opens the connection's read shell and runs
 * the SQL, adding the spatial command's geometry as a filter when a command is present. The paging
 * values, and for a plain FID-list query the parameter values, reach the transformer inside an
 * OgrScrollStatement.
 */
package com.gartalix.resources.datatable.ogr;

import com.gartalix.resources.command.CommandImpl.SpatialCommand;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datasource.ogr.IOgrShellDataSource;
import com.gartalix.resources.datasource.ogr.connection.IOgrConnection;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.resources.dialect.ogr.OgrDialect;
import com.gartalix.resources.dialect.ogr.OgrQueryParmsDataInput;
import com.gartalix.resources.sql.IQuery;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.Geom;
import com.gartalix.type.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OgrQuery<T> implements IQuery<T,IOgrTransformer<T>> {
    OgrDialect dialect;
    IOgrTransformer<T> transformer;
    String sql;
    /**
     * Maps column names to result types and is passed to the transformer unchanged; addScalar(Map)
     * replaces it wholesale.
     */
    Map<String, Type> returnTypeMap = new HashMap<>();
    /**
     * -1 means no offset was set; scroll() needs -1 in both firstResult and maxResults to treat
     * the query as unpaged.
     */
    int firstResult = -1;
    int maxResults = -1;
    Integer fetchSize;
    List<Type> inputTypes = new ArrayList<>();
    IOgrShellDataSource ogrShellDataSource;
    boolean ignoreWarnings = false;
    final static Logger logger = LoggerFactory.getLogger(OgrQuery.class);
    /**
     * Positional values for the '?' placeholders, matched by index with inputTypes.
     */
    List<Object> parameterList = new ArrayList<>();
    SpatialCommand command;//空间查询涉及到的连同的空间数据属性值
    ITable table;
    String [] queryFields;

    public OgrQuery(IDataSource dataSource, OgrDialect dialect, String sql,String [] queryFields,ITable table,SpatialCommand command) {
        this.ogrShellDataSource = (IOgrShellDataSource)dataSource;
        this.dialect = dialect;
        this.sql = sql;
        this.command = command;
        this.table = table;
        this.queryFields = queryFields;
    }

    @Override
    public IQuery<T, IOgrTransformer<T>> setResultTransformer(IOgrTransformer<T> transformer) {
        this.transformer = transformer;
        return this;
    }

    public IQuery<T, IOgrTransformer<T>> addScalar(String key, Type type) {
        returnTypeMap.put(key, type);
        return this;
    }
    @Override
    public IQuery<T, IOgrTransformer<T>> addScalar(Map<String, Type> returnTypeMap) {
        // Keeps the caller's map itself, so a later addScalar(key, type) writes into that map.
        this.returnTypeMap = returnTypeMap;
        return this;
    }

    public IQuery<T, IOgrTransformer<T>> setParameter(int index, Object arg) {
        // Inserts at the index and shifts later values right; an index above the current size
        // throws IndexOutOfBoundsException.
        this.parameterList.add(index, arg);
        return this;
    }

    public IQuery<T, IOgrTransformer<T>> setFirstResult(Integer firstResult) {
        // A null keeps the previous value, so -1 stays in place when paging is not requested.
        if (firstResult != null){
            this.firstResult = firstResult;
        }
        return this;
    }

    public IQuery<T, IOgrTransformer<T>> setMaxResults(Integer maxResults) {
        if (maxResults != null){
            this.maxResults = maxResults;
        }
        return this;
    }

    public IQuery<T, IOgrTransformer<T>> setFetchSize(Integer fetchSize) {
        this.fetchSize = fetchSize;
        return this;
    }

    @Override
    public IQuery<T, IOgrTransformer<T>> setParameters(Object[] args) {
        // Appends after any values already set, so mixing this with setParameter changes which
        // placeholder each value fills.
        this.parameterList.addAll(Arrays.asList(args));
        return this;
    }

    @Override
    public void setInputTypes(Type[] inputTypes) {
        // A null array keeps the existing types; otherwise the types are copied into a mutable
        // list.
        if (inputTypes!=null)this.inputTypes = new ArrayList<>(Arrays.asList(inputTypes));
    }

    @Override
    public List<T> list() throws DataAccessException {
        long start = System.currentTimeMillis();
        IScroll<T> scroll = scroll();
        List<T> list = new ArrayList<T>();
        // Drains the whole scroll into memory and drops any null rows the transformer returns.
        while (scroll.hasNext()){
            T next = scroll.next();
            if (next!=null) {
                list.add(next);
            }
        }
        return list;
    }

    protected void printSQL() {
        logger.debug(this.sql);
        logger.debug("use parameters:" + StringUtils.join(parameterList, ","));
    }

    private String setValuesIntoSql(String sql,Object[] args, Type[] types) {
        int size = args.length;
        //如果传入的参数的数量和类型的数量不一致,就报错
        // (注意，这里并没做类型检查,只做了数量检查)
        if(args.length != types.length) {
            throw new RuntimeException("查询时值的长度需要和类型的长度一致");
        }
        //存放参数值的list
        List<String> parmsList = new ArrayList<String>();
        //采用拼接的方式进行sql组装，依次用参数值替换原始sql中的?占位符
        StringBuilder builder = new StringBuilder();
        int from = 0;
        // Walks the placeholders left to right, and value i replaces the first '?' after the
        // previous one. E.g. "a = ? and b = ?" with two args becomes "a = v0 and b = v1", where v0
        // and v1 are the strings from input; a value with no '?' left is formatted but not
        // inserted.
        for(int i = 0; i < size; i++) {
            //input方法会将值按类型处理为字符串
            OgrQueryParmsDataInput.INSTANCE.input(parmsList, types[i], args[i], i);
            int mark = sql.indexOf('?', from);
            if (mark == -1) {
                continue;
            }
            builder.append(sql, from, mark).append(parmsList.get(i));
            from = mark + 1;
        }
        // Copies the text after the last replaced placeholder, or the whole SQL when no '?' was
        // found.
        builder.append(sql.substring(from));
        return builder.toString();
    }

    private Layer executeSQL(DataSource dataSource ,String sql, SpatialCommand command) {
        Layer layer = null;
        if (command==null){
            layer = dataSource.ExecuteSQL(sql);
        }else {
            // build must run before getGeometry so the command's geometry exists; the geometry is
            // then converted to a GDAL Geometry for the filter argument.
            command.build(dialect);
            Geom geom = command.getGeometry();
            geom.changeType(Constants.SPATIAL_TYPE.gdalGeometry);
            // Removes the literal "where null" clause so that only the geometry filter restricts
            // the rows.
            sql = sql.replace("where null","");
            layer = dataSource.ExecuteSQL(sql, (Geometry) geom.getOriginGeom());
        }
        return layer;
    }

    @Override
    public IScroll<T> scroll() throws DataAccessException {
        printSQL();
        Object[] args = this.parameterList.toArray(new Object[this.parameterList.size()]);
        try {
            Type[] types = this.inputTypes.toArray(new Type[this.inputTypes.size()]);
            String sql = setValuesIntoSql(this.sql,args,types);
            IOgrConnection ogrConnection = (IOgrConnection) ogrShellDataSource.connection();
            DataSource dataSource = ogrConnection.getReadShell().getDataSource();
            OgrScrollStatement ogrScrollStatement = null;
            //如果条件只有 "where "FID" in (1810,1950)"和fid列有关的in条件（无空间条件、不分页），传递过去；其余条件由sql执行
            int whereIndex = sql.indexOf("where");
            //获取FID字段名
            String fidColumn = dataSource.GetLayer(this.table.getTablename()).GetFIDColumn();
            if (StringUtils.isEmpty(fidColumn))fidColumn = "FID";
            //执行
            Layer layer = null;
            // The shortcut applies only with no spatial command and no paging, when the WHERE
            // clause is exactly an IN list on the quoted FID column. E.g. `where "FID" in (?,?)`
            // matches, but `where "FID" in (1,2) and x = 1` does not.
            if (command == null && this.firstResult == -1 && this.maxResults == -1 && whereIndex != -1
                    && sql.substring(whereIndex).matches("where " + Pattern.quote("\""+fidColumn+"\" in (") + "[^)]*\\)\\s*")) {
                // The ids come from the bound parameters, not from the SQL text, so literal values
                // in the IN list give an empty list; a non-numeric argument throws
                // NumberFormatException, which becomes a DataAccessException.
                List<Long> fids = Arrays.stream(args).map(arg -> Long.valueOf(arg.toString())).collect(Collectors.toList());
                ogrScrollStatement = new OgrScrollStatement(this.table, this.queryFields, this.firstResult, this.maxResults, fids);
                // Both branches run the same SQL and differ only in whether the statement carries
                // the fid list.
                layer = executeSQL(dataSource,sql,command);
            } else {
                ogrScrollStatement = new OgrScrollStatement(this.table, this.queryFields, this.firstResult, this.maxResults);
                layer = executeSQL(dataSource,sql,command);
            }
            // The transformer must be set before this point; otherwise the NullPointerException is
            // wrapped like any other failure.
            return transformer.extractDataScroll(dialect, layer,returnTypeMap, ogrScrollStatement);
        } catch (Exception e){
            throw new DataAccessException(e);
        }
    }

}
