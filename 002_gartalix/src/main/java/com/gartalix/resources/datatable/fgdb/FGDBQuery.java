/*
 * Builds and runs a SQL query against a file geodatabase through GDAL/OGR. Chained setters collect
 * parameters, input types, paging bounds, result types and the transformer before execution.
 * scroll() writes each parameter value into its '?' placeholder as text and runs the SQL on the
 * GDAL data source, with a spatial filter geometry when a spatial command is present. It then
 * hands the result layer to the transformer, together with an FGDBScrollStatement carrying the
 * paging and field details. list() drains that scroll into a list, so the transformer must be set
 * before either is called.
 */
package com.gartalix.resources.datatable.fgdb;

import com.gartalix.resources.command.CommandImpl.SpatialCommand;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datasource.fgdb.FGDBDataSource;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.resources.dialect.fgdb.FGDBDialect;
import com.gartalix.resources.dialect.fgdb.FGDBQueryParmsDataInput;
import com.gartalix.resources.sql.IQuery;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.Geom;
import com.gartalix.type.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FGDBQuery<T> implements IQuery<T, IFGDBTransformer<T>> {
    FGDBDialect dialect;
    IFGDBTransformer<T> transformer;
    String sql;
    Map<String, Type> returnTypeMap = new HashMap<>();
    /**
     * -1 means unset; firstResult and maxResults are not applied to the SQL here but are passed on
     * to FGDBScrollStatement.
     */
    int firstResult = -1;
    int maxResults = -1;
    Integer fetchSize;
    List<Type> inputTypes = new ArrayList<>();
    FGDBDataSource fgdbDataSource;
    boolean ignoreWarnings = false;
    static final Logger logger = LoggerFactory.getLogger(FGDBQuery.class);
    /**
     * Entries must line up one-to-one, by position, with both the '?' placeholders in sql and
     * inputTypes, because setValuesIntoSql pairs them by index.
     */
    List<Object> parameterList =  new ArrayList<>();
    /**
     * When non-null, executeSQL uses its geometry as the spatial filter instead of running the
     * plain SQL.
     */
    SpatialCommand command;
    ITable table;
    String[] queryFields;

    public FGDBQuery(IDataSource dataSource, FGDBDialect dialect, String sql,String[] queryFields,ITable table,SpatialCommand command) {
        this.fgdbDataSource = (FGDBDataSource) dataSource;
        this.dialect = dialect;
        this.sql = sql;
        this.command = command;
        this.table = table;
        this.queryFields=queryFields;
    }

    public IQuery<T, IFGDBTransformer<T>> setResultTransformer(IFGDBTransformer<T> transformer) {
        this.transformer = transformer;
        return this;
    }

    public IQuery<T, IFGDBTransformer<T>> addScalar(String key, Type type) {
        this.returnTypeMap.put(key, type);
        return this;
    }

    public IQuery<T, IFGDBTransformer<T>> addScalar(Map<String, Type> returnTypeMap) {
        // Replaces the map wholesale, so scalars added earlier are dropped and later
        // addScalar(key, type) calls write into the caller's map.
        this.returnTypeMap = returnTypeMap;
        return this;
    }

    public IQuery<T, IFGDBTransformer<T>> setParameter(int index, Object arg) {
        // List.add(index, ...) inserts and shifts later entries rather than replacing, so setting
        // index 0 twice leaves two values; an index above the current size throws
        // IndexOutOfBoundsException.
        parameterList.add(index,arg);
        return this;
    }


    @Override
    public IQuery<T, IFGDBTransformer<T>> setFirstResult(Integer firstResult) {
        if (firstResult != null) {
            this.firstResult = firstResult;
        }
        return this;
    }

    @Override
    public IQuery<T, IFGDBTransformer<T>> setMaxResults(Integer maxResults) {
        if (maxResults != null) {
            this.maxResults = maxResults;
        }
        return this;
    }

    public IQuery<T, IFGDBTransformer<T>> setFetchSize(Integer fetchSize) {
        this.fetchSize = fetchSize;
        return this;
    }

    public IQuery<T, IFGDBTransformer<T>> setParameters(Object[] args) {
        parameterList.addAll(Arrays.asList(args));
        return this;
    }

    @Override
    public void setInputTypes(Type[] inputTypes) {
        if (inputTypes != null) {
            // Copies into a new list so later changes to the caller's array are not seen; a null
            // array keeps the previous types.
            this.inputTypes = new ArrayList<>(Arrays.asList(inputTypes));
        }
    }



    public List<T> list() throws DataAccessException {
        long start=System.currentTimeMillis();
        List<T> list = new ArrayList<>();
        // try-with-resources closes the scroll even when reading fails.
        try (IScroll<T> scroll = scroll()) {
            while (scroll.hasNext()) {
                list.add(scroll.next());
            }
        } catch (DataAccessException e) {
            throw e;
        } catch (Exception e) {
            throw new DataAccessException(e);
        }
        System.out.println("list time: "+(System.currentTimeMillis()-start));
        return list;
    }

    protected void printSQL() {
        logger.debug(sql);
        logger.debug("use parameters:"+StringUtils.join(parameterList,","));
    }

    /**
     * Fills placeholders left to right. For "a=? and b=?" with two args, each arg is rendered to
     * text by FGDBQueryParmsDataInput, and the result is "a=" + v0 + " and b=" + v1. Surplus args
     * find no '?' and are skipped, while surplus '?' stay in the copied tail. Because from
     * advances over the original sql, a '?' inside an inserted value is never replaced.
     */
    private  String setValuesIntoSql(String sql,Object[] args,Type[] types) {
        int size=args.length;
        if(args.length!=types.length){ throw new RuntimeException("查询时值的长度需要和类型的长度一致");}
        List<String> parmsList=new ArrayList<>();
        StringBuilder builder=new StringBuilder();
        int from=0;
        for (int i = 0; i <size ; i++) {
            FGDBQueryParmsDataInput.INSTANCE.input(parmsList,types[i],args[i],i);
            // Reads entry i, relying on input having appended exactly one string per argument.
            String value=parmsList.get(i);
            int pos=sql.indexOf('?',from);
            if(pos<0){
                continue;
            }
            builder.append(sql,from,pos).append(value);
            from=pos+1;
        }
        builder.append(sql.substring(from));
        return builder.toString();
    }

    private Layer executeSQL(DataSource dataSource,String sql,SpatialCommand command){
        Layer layer=null;
        if(command==null){
            layer=dataSource.ExecuteSQL(sql);
        }else {
            command.build(dialect);
            Geom geom=command.getGeometry();
            // The conversion must come before getOriginGeom so that the cast to the GDAL Geometry
            // succeeds.
            geom.changeType(Constants.SPATIAL_TYPE.gdalGeometry);
            // Any literal "where null" is removed before execution, so the geometry passed to
            // ExecuteSQL carries the spatial filtering.
            sql=sql.replace("where null","");
            layer=dataSource.ExecuteSQL(sql,(Geometry)geom.getOriginGeom());
        }
        return layer;
    }
    @Override
    public IScroll<T> scroll() throws DataAccessException {
        printSQL();
        // The values are rendered into the SQL text as strings rather than bound, so their textual
        // form comes from FGDBQueryParmsDataInput.
        Object[] args = parameterList.toArray(new Object[parameterList.size()]);
        try {
            Type[] types = inputTypes.toArray(new Type[inputTypes.size()]);
            String sql=setValuesIntoSql(this.sql,args,types);
            // A GDAL data source is fetched from the connection on every call and is handed to the
            // scroll statement together with the layer it produced.
            DataSource dataSource= fgdbDataSource.connection().getGDALShell().getDataSource();
            Layer layer=executeSQL(dataSource,sql,command);
            return transformer.extractDataScroll(dialect,layer,returnTypeMap,new FGDBScrollStatement(table,queryFields,firstResult,maxResults,dataSource));

        } catch (Exception e) {
            throw new DataAccessException(e);
        }

    }


}
