/*
 * Holds the concrete query commands, each carrying its relation to the previous command plus the
 * values a later SQL translation reads through getters. The base build does nothing;
 * FunctionCommand's build replaces its working column array with a fresh copy of the originals.
 * SpatialCommand is a FunctionCommand whose function is the spatial relation, compared with EQ
 * against TRUE. SortCommand uses RELATION.NONE.
 */
package com.gartalix.resources.command;

import com.gartalix.resources.dialect.IDialect;
import com.gartalix.resources.dialect.function.Function;
import com.gartalix.spatial.Geom;

/**
 * 查询指令的实现. 每种指令由 QueryFilterToSQL 转为对应的 SQL 片段.
 */
public abstract class CommandImpl implements ICommand {
    /**
     * How this command joins the command before it.
     */
    protected Constants.RELATION relation;

    public CommandImpl(Constants.RELATION relation) {
        this.relation = relation;
    }

    @Override
    public Constants.RELATION getRelation() {
        return relation;
    }

    @Override
    public void build(IDialect dialect) {
    }

    /**
     * 字段与一个值比较, 如 name = ?. IS_NULL 与 IS_NOT_NULL 不用值.
     */
    public static class FieldCommand extends CommandImpl {
        protected String property;
        protected Constants.OPERATION operation;
        /**
         * May be null, e.g. when addFilter is called with no values.
         */
        protected Object value;

        public FieldCommand(Constants.RELATION relation, String property, Constants.OPERATION operation, Object value) {
            super(relation);
            this.property = property;
            this.operation = operation;
            this.value = value;
        }

        public String getProperty() {
            return property;
        }

        public Constants.OPERATION getOperation() {
            return operation;
        }

        public Object getValue() {
            return value;
        }
    }

    /**
     * 字段与多个值比较, 用于 IN 与 NOT_IN, 如 id in (?,?,?).
     */
    public static class MultipleParametersCommand extends CommandImpl {
        protected String property;
        protected Constants.OPERATION operation;
        /**
         * The caller's array is kept as is, not copied, so later changes to it show up here.
         */
        protected Object[] values;

        public MultipleParametersCommand(Constants.RELATION relation, String property, Constants.OPERATION operation, Object[] values) {
            super(relation);
            this.property = property;
            this.operation = operation;
            this.values = values;
        }

        public String getProperty() {
            return property;
        }

        public Constants.OPERATION getOperation() {
            return operation;
        }

        public Object[] getValues() {
            return values;
        }
    }

    /**
     * 方言函数的结果与一个值比较, 如 st_intersects("geom", ?) = ?.
     * columnNames 中是 "?" 的位置取 leftValues 中同一位置的值作为参数, 其余是字段名.
     */
    public static class FunctionCommand extends CommandImpl {
        protected String functionName;
        /**
         * Parallel to leftValues: index i of both describes argument i of the function.
         */
        protected String[] columnNames;
        protected Object[] leftValues;
        protected Constants.OPERATION operation;
        protected Object rightValue;
        /**
         * QueryFilterToSQL 会把字段名就地换成库中的列名, 所以每次 build 都从 columnNames 重新复制.
         */
        protected String[] builtColumnNames;

        public FunctionCommand(Constants.RELATION relation, String functionName, String[] columnNames, Object[] leftValues,
                               Constants.OPERATION operation, Object rightValue) {
            super(relation);
            this.functionName = functionName;
            this.columnNames = columnNames;
            this.leftValues = leftValues;
            this.operation = operation;
            this.rightValue = rightValue;
            // Copied at construction so getColumnNames works even if build is never called.
            this.builtColumnNames = columnNames.clone();
        }

        @Override
        public void build(IDialect dialect) {
            // Each build discards earlier in-place edits, e.g. if a translation replaced "shape"
            // with a stored column name, this restores "shape" so it can be mapped again.
            builtColumnNames = columnNames.clone();
        }

        public String getFunctionName() {
            return functionName;
        }

        public String[] getColumnNames() {
            // Returns the working copy, not columnNames, so callers may overwrite its entries.
            return builtColumnNames;
        }

        public Object[] getFunctionLeftvalues() {
            // Only entries whose column is the parameter marker are meant as values; the rest are
            // placeholders such as null.
            return leftValues;
        }

        public Object getFunctionRightValue() {
            return rightValue;
        }

        public Constants.OPERATION getOperation() {
            return operation;
        }
    }

    /**
     * 空间关系过滤: 空间字段与几何图形满足关系 (如 intersects, within), 即方言函数 relation(字段, ?) 为真.
     */
    public static class SpatialCommand extends FunctionCommand {
        protected Geom geometry;

        public SpatialCommand(Constants.RELATION relation, String spatialField, String spatialRelation, Geom geometry) {
            // E.g. field "geom" with relation "st_intersects" gives names {"geom", PARAMETER} and
            // left values {null, geometry}; null fills the field's slot because that argument is a
            // column.
            super(relation, spatialRelation, new String[]{spatialField, Function.PARAMETER}, new Object[]{null, geometry},
                    Constants.OPERATION.EQ, Boolean.TRUE);
            // Kept separately so getGeometry need not read it back out of leftValues.
            this.geometry = geometry;
        }

        public Geom getGeometry() {
            return geometry;
        }
    }

    /**
     * 排序指令, 不是条件: QueryFilterToSQL 转换条件时跳过它.
     */
    public static class SortCommand extends CommandImpl {
        protected String property;
        protected boolean asc;

        public SortCommand(String property, boolean asc) {
            // NONE because a sort adds no connective to the condition.
            super(Constants.RELATION.NONE);
            this.property = property;
            this.asc = asc;
        }

        public String getProperty() {
            return property;
        }

        public boolean isAsc() {
            return asc;
        }
    }
}
