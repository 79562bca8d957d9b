/*
 * Holds what a query engine produced: SQL text, the values for its placeholders with one Type per
 * value, and the type map for result columns. The field order of the results and the spatial
 * condition left out of the SQL are attached later through setters, and both stay null until they
 * are set.
 */
package com.gartalix.resources.sql;

import com.gartalix.resources.command.CommandImpl.SpatialCommand;
import com.gartalix.type.Type;

import java.util.List;
import java.util.Map;

/**
 * 引擎生成的 SQL 及其参数: values[i] 按 types[i] 写入第 i 个 "?".
 */
public class SQLParameter {
    private String sql;
    /**
     * values and types run in parallel, so both must have the same length and order.
     */
    private List<Object> values;
    private List<Type> types;
    private Map<String, Type> returnTypeMap;
    /**
     * 结果列名, 顺序与 select 中相同
     */
    private String[] returnFieldArray;
    /**
     * exceptSpatialFilter 时未写入 SQL 的空间条件, 否则为 null
     */
    private SpatialCommand spatialCommand;

    /**
     * Keeps the caller's lists and map themselves, so later changes to them show through the
     * getters.
     */
    public SQLParameter(String sql, List<Object> values, List<Type> types, Map<String, Type> returnTypeMap) {
        this.sql = sql;
        this.values = values;
        this.types = types;
        this.returnTypeMap = returnTypeMap;
    }

    public String getSql() {
        return sql;
    }

    /**
     * Each call builds a new array from the list, so changing the array does not change the stored
     * values.
     */
    public Object[] getValues() {
        return values.toArray(new Object[values.size()]);
    }

    public Type[] getTypes() {
        return types.toArray(new Type[types.size()]);
    }

    public Map<String, Type> getReturnTypeMap() {
        return returnTypeMap;
    }

    public String[] getReturnFieldArray() {
        return returnFieldArray;
    }

    public void setReturnFieldArray(String[] returnFieldArray) {
        this.returnFieldArray = returnFieldArray;
    }

    public SpatialCommand getSpatialCommand() {
        return spatialCommand;
    }

    public void setSpatialCommand(SpatialCommand spatialCommand) {
        this.spatialCommand = spatialCommand;
    }
}
