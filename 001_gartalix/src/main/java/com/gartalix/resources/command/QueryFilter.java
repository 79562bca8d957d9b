package com.gartalix.resources.command;

import com.gartalix.resources.command.CommandImpl.FieldCommand;
import com.gartalix.resources.command.CommandImpl.MultipleParametersCommand;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.type.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询条件: 指令 (条件), 输出字段, 输出字段的类型和行范围. QueryFilterToSQL 把指令转为 where 条件,
 * SQLQueryEngine 把其余部分转为 select.
 * <p>
 * 它本身也是一个指令结构, 可作为括号中的一组条件加入另一个 QueryFilter.
 */
public class QueryFilter implements ICommandStructure {
    protected Constants.RELATION relation;
    protected List<ICommand> commands = new ArrayList<ICommand>();
    /**
     * 为空时输出表的全部字段. 可写成 "字段 as 别名" 或函数, 如 "count(id) as total".
     */
    protected List<String> outputFieldNames = new ArrayList<String>();
    /**
     * 按输出名 (别名) 指定的返回类型, 优先于字段本身的类型.
     */
    protected Map<String, Type> returnTypeMap = new HashMap<String, Type>();
    /**
     * 行范围 [start, end): start 是第一行的序号 (从 0 开始), end 是结束行的序号 (不含). null 表示不限.
     */
    protected Integer start;
    protected Integer end;

    public QueryFilter() {
        this(Constants.RELATION.AND);
    }

    /**
     * @param relation 作为一组条件加入另一个 QueryFilter 时与前一条指令的连接方式
     */
    public QueryFilter(Constants.RELATION relation) {
        this.relation = relation;
    }

    /**
     * 以 and 加入一个字段条件. IN 与 NOT_IN 使用全部值, IS_NULL 与 IS_NOT_NULL 不用值, 其余使用第一个值.
     */
    public QueryFilter addFilter(String property, Constants.OPERATION operation, Object... values) {
        if (operation == Constants.OPERATION.IN || operation == Constants.OPERATION.NOT_IN) {
            return addCommand(new MultipleParametersCommand(Constants.RELATION.AND, property, operation, values));
        }
        Object value = (values == null || values.length == 0) ? null : values[0];
        return addCommand(new FieldCommand(Constants.RELATION.AND, property, operation, value));
    }

    /**
     * 加入任意指令, 如 or 连接的条件、空间条件或一组条件 (QueryFilter).
     */
    public QueryFilter addCommand(ICommand command) {
        commands.add(command);
        return this;
    }

    @Override
    public List<ICommand> getCommands() {
        return commands;
    }

    @Override
    public Constants.RELATION getRelation() {
        return relation;
    }

    @Override
    public void build(IDialect dialect) {
    }

    public List<String> getOutputFieldNames() {
        return outputFieldNames;
    }

    public QueryFilter setOutputFieldNames(String... outputFieldNames) {
        this.outputFieldNames = new ArrayList<String>(Arrays.asList(outputFieldNames));
        return this;
    }

    public Map<String, Type> getReturnTypeMap() {
        return returnTypeMap;
    }

    public Integer getStart() {
        return start;
    }

    public QueryFilter setStart(Integer start) {
        this.start = start;
        return this;
    }

    public Integer getEnd() {
        return end;
    }

    public QueryFilter setEnd(Integer end) {
        this.end = end;
        return this;
    }
}
