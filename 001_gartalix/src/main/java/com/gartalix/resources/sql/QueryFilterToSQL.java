/*
 * Turns a QueryFilter's command list into a parameterized SQL condition fragment that uses "?"
 * placeholders, along with the values and types to bind. translate walks the top-level commands,
 * and toSQL dispatches each one by kind: multi-value, function or spatial, single field, or nested
 * group. Leaf handlers write a column name, then addConditionPart appends the operator and
 * placeholders. Handlers push onto the shared values and types lists as they build each condition,
 * so bindings follow the order of the commands. The lists are not reset between calls, so one
 * instance serves one translation.
 */
package com.gartalix.resources.sql;

import com.gartalix.resources.command.CommandImpl.FieldCommand;
import com.gartalix.resources.command.CommandImpl.FunctionCommand;
import com.gartalix.resources.command.CommandImpl.MultipleParametersCommand;
import com.gartalix.resources.command.CommandImpl.SortCommand;
import com.gartalix.resources.command.CommandImpl.SpatialCommand;
import com.gartalix.resources.command.Constants;
import com.gartalix.resources.command.ICommand;
import com.gartalix.resources.command.ICommandStructure;
import com.gartalix.resources.command.QueryFilter;
import com.gartalix.resources.datatable.FieldDecoder;
import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.resources.dialect.function.Function;
import com.gartalix.resources.dialect.function.sql.SQLFunction;
import com.gartalix.type.Type;
import com.gartalix.type.TypeVoid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueryFilterToSQL {
    QueryFilter        queryFilter;
    String             aliasTable;
    ISQLDialect         dialect;
    FieldDecoder       fieldDecoder;
    /**
     * Maps property names to Types for getFieldType. It must not be null, because getFieldType
     * calls get on it without a check.
     */
    Map<String, Type>  parameterTypeMap;
    public final static String SPACE = " ";
    /**
     * Each keyword is padded with a space on both sides so addToStructure can append it straight
     * between fragments; for example "a" + OR + "b" gives "a or b".
     */
    public final static String AND   = SPACE + "and" + SPACE;
    public final static String OR    = SPACE + "or" + SPACE;
    public final static String NOT   = SPACE + "not" + SPACE;

    /**
     * Result of one translation: the fragment text plus values and types, which are parallel lists
     * where values entry i is bound with types entry i.
     */
    public class WherePartSQL {
        /**
         * 查询条件中的参数值列表，按占位符顺序排列
         */
        public List<Object> values;
        /**
         * 传入的查询条件转换成的sql片段
         */
        public String       wherePart;
        /**
         * Binding type for each entry of values, at the same index.
         */
        public List<Type>   types;

        public WherePartSQL() {
            super();
        }
    }

    /**
     * @param queryFilter  查询条件 不能为null
     * @param dialect
     */
    public QueryFilterToSQL(QueryFilter queryFilter, ISQLDialect dialect, Map<String, Type> parameterTypeMap,FieldDecoder fieldDecoder) {
        super();
        this.dialect = dialect;
        this.fieldDecoder = fieldDecoder;
        this.queryFilter = queryFilter;
        this.parameterTypeMap = parameterTypeMap;
    }

    /**
     * Shared accumulators: every condition handler appends here, so they hold the bindings for all
     * commands translated so far by this instance.
     */
    List<Object>  values      = new ArrayList<Object>();
    StringBuilder wherePart   = new StringBuilder();
    List<Type>    types       = new ArrayList<Type>();

    /**
     * 执行 查询条件转换为sql条件片段 并提供相应的查询参数
     * @return 条件为空时返回null
     */
    public WherePartSQL toWherePartSQL() {
        StringBuilder stringBuilder = new StringBuilder();
        translate(stringBuilder);
        if (stringBuilder.length() == 0) return null;
        WherePartSQL part = new WherePartSQL();
        // The part receives this instance's own lists, not copies, so later appends through this
        // object also show up in it.
        part.types = this.types;
        part.values = this.values;
        part.wherePart = stringBuilder.toString();
        return part;
    }

    /**
     * 解构指令,并查询条件转换为sql
     */
    protected void translate(StringBuilder stringBuilder) {
        // Trace: for commands a (AND), b (OR), c (NOT), the first drops its relation and gives
        // "a", then " or b" is added, then " and " plus " not c", giving "a or b and  not c".
        List<ICommand> commands = queryFilter.getCommands();
        for (int i = 0; i < commands.size(); i++) {
            ICommand command = commands.get(i);
            // Sort commands and empty groups are no conditions, so they write nothing.
            if (command instanceof SortCommand || (command instanceof ICommandStructure && ((ICommandStructure) command).getCommands().isEmpty())) continue;
            StringBuilder subStringBuilder = toSQL(command);
            // A group holding only sort commands or empty groups renders nothing.
            if (subStringBuilder.length() == 0) continue;
            Constants.RELATION relation = command.getRelation();
            if (stringBuilder.length() == 0) {
                // The first condition's AND or OR is dropped because nothing precedes it, but NOT
                // is kept, so a leading NOT x renders as " not x".
                if (relation != Constants.RELATION.NOT) {
                    addToStructure(Constants.RELATION.NONE, subStringBuilder, stringBuilder);
                } else {
                    addToStructure(relation, subStringBuilder, stringBuilder);
                }
            } else {
                // After another condition NOT means "and not".
                if (relation == Constants.RELATION.NOT) stringBuilder.append(AND);
                addToStructure(relation, subStringBuilder, stringBuilder);
            }
        }
    }

    /**
     * 根据指令的类型，对指令进行分别转换
     */
    protected StringBuilder toSQL(ICommand command) {
        // build runs on every command, groups included, before any of its values are read.
        // MultipleParametersCommand is tested ahead of FieldCommand, so a command that is both
        // takes the multi-value path.
        command.build(dialect);
        if (command instanceof MultipleParametersCommand) {
            MultipleParametersCommand multipleParametersCommand = (MultipleParametersCommand) command;
            return toSQL(multipleParametersCommand);
        } else if (command instanceof FunctionCommand || command instanceof SpatialCommand) {
            // A SpatialCommand goes through the function path and is cast to FunctionCommand here.
            FunctionCommand functionCommand = (FunctionCommand) command;
            return toSQL(functionCommand);
        } else if (command instanceof FieldCommand) {
            FieldCommand fieldCommand = (FieldCommand) command;
            return toSQL(fieldCommand);
        } else if (command instanceof ICommandStructure) {
            ICommandStructure commandStructure = (ICommandStructure) command;
            return toSQL(commandStructure);
        }
        return null;
    }

    /**
     * 拼接指令结构，结果用括号包裹
     */
    protected StringBuilder toSQL(ICommandStructure commandStructure) {
        // Sort commands and empty subgroups are removed from the group's own command list through
        // the iterator, so translation changes the filter as a side effect.
        Iterator<ICommand> iterator = commandStructure.getCommands().iterator();
        StringBuilder stringBuilder = new StringBuilder();

        StringBuilder subStringBuilder = null;
        stringBuilder.append("(");
        int handledCount = 0;
        while (iterator.hasNext()) {
            ICommand command = iterator.next();
            //排序指令从结构中移除
            if(command instanceof SortCommand){iterator.remove();continue;}

            if (command instanceof ICommandStructure) {
                ICommandStructure subCommandStructure = (ICommandStructure) command;
                if (subCommandStructure.getCommands().size() == 0) {iterator.remove();continue;}
            }
            subStringBuilder = toSQL(command);
            // A child that renders nothing is skipped without being counted, so the next child is
            // treated as the first.
            if (subStringBuilder.length() == 0) continue;
            // Mirrors translate: the first rendered child loses its AND or OR but keeps NOT, and a
            // later NOT is written as " and  not ". For children x (AND) and y (OR), the result is
            // "(x or y)".
            if (handledCount == 0) {
                if (command.getRelation() != Constants.RELATION.NOT) {
                    addToStructure(Constants.RELATION.NONE, subStringBuilder, stringBuilder);
                } else {
                    addToStructure(command.getRelation(), subStringBuilder, stringBuilder);
                }
            } else {
                if (command.getRelation() == Constants.RELATION.NOT) stringBuilder.append(AND);
                addToStructure(command.getRelation(), subStringBuilder, stringBuilder);
            }
            handledCount++;
        }
        // With no condition left the group renders nothing, not "()".
        if (handledCount == 0) stringBuilder.setLength(0);
        else stringBuilder.append(")");//闭合括号
        return stringBuilder;
    }

    /**
     * 处理字段指令
     * @param command
     * @return
     */
    protected StringBuilder toSQL(FieldCommand command) {
        StringBuilder stringBuilder = new StringBuilder();
        Constants.OPERATION operation = command.getOperation();
        String property = command.getProperty();
        Object value = command.getValue();
        //将值转化为与字段类型相同的类型保证不出问题
        Type fieldType = getFieldType(property);
        // A non-null value that is not already of the field's type is converted with toType, while
        // null passes through unconverted. A failed conversion prints the cause and stops
        // translation with a RuntimeException naming both types.
        if (value != null && !fieldType.isType(value)) {
            try {
                value = fieldType.toType(value);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("类型" + value.getClass() + "不能转换为类型" + fieldType.name() + "." + dialect.getSelfDesc());
            }
        }
        // The column goes first and addConditionPart then appends the operator, so a fragment
        // reads like "name = ? ".
        processColnumField(stringBuilder, property);
        this.addConditionPart(stringBuilder, operation, value, fieldType);

        return stringBuilder;
    }
    protected Type getFieldType(String fieldName){
        Type type = parameterTypeMap.get(fieldName);
        // A property without an entry gets Types.UNKNOWN, so this never returns null.
        if(type == null)return com.gartalix.type.Types.UNKNOWN;
        return type;
    }
    protected StringBuilder toSQL(MultipleParametersCommand command) {
        StringBuilder stringBuilder = new StringBuilder();
        Constants.OPERATION operation = command.getOperation();
        String property = command.getProperty();
        Object[] values = command.getValues();
        Type fieldType = getFieldType(property);
        // Each non-null element is converted to the field type and written back into the array
        // returned by getValues. One failed element aborts the whole command.
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null && !fieldType.isType(values[i])) {
                try {
                    values[i] = fieldType.toType(values[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException("类型" + values[i].getClass() + "不能转换为类型" + fieldType.name() + "." + dialect.getSelfDesc());
                }
            }
        }
        processColnumField(stringBuilder, property);
        // The values are passed as a List: IN and NOT_IN expand it into one placeholder per
        // element, while other operations bind the list as a single value.
        this.addConditionPart(stringBuilder, operation, Arrays.asList(values), fieldType);
        return stringBuilder;
    }

    protected StringBuilder toSQL(FunctionCommand command) {
        String functionName = command.getFunctionName();
        // Functions are looked up by their lower-cased name, and a name the dialect does not know
        // throws before any SQL is written.
        SQLFunction function = dialect.getFunction(functionName.toLowerCase());
        if (function == null) { throw new RuntimeException(dialect.getSelfDesc() + "中找不到函数" + functionName); }
        Object[] leftvalues = command.getFunctionLeftvalues();
        Object rightValue = command.getFunctionRightValue();
        String[] columns = command.getColumnNames();
        Type[] types = function.getArgumentsType();
        // The loop runs over the function's declared argument types, so columns and leftvalues
        // need at least that many entries. A parameter position is converted to its argument type
        // and bound at once. Any other position is replaced in columns by its decoded, possibly
        // quoted, column name before rendering.
        for (int index = 0; index < types.length; index++) {
            String column = columns[index];
            Object leftvalue = leftvalues[index];
            Type type = types[index];
            //逐个处理函数参数
            if (Function.isParameter(column)) {//如果是参数,转换类型后作为预编译参数,否则映射为列名
                if (!type.isType(leftvalue)) {
                    try {
                        leftvalue = type.toType(leftvalue);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException("类型" + leftvalue.getClass() + "不能转换为" + dialect.getSelfDesc() + "," + "函数" + functionName + "的第 " + index + " 参数类型" + type.name());
                    }
                }
                this.values.add(leftvalue);
                this.types.add(type);
            } else {
                StringBuilder columnSb = new StringBuilder();
                processColnumField(columnSb, column);
                columns[index] = columnSb.toString();
            }
        }

        Type returnType = function.getReturnType();
        //当可以确定返回参数类型，则对值进行转换
        if (returnType != null && returnType != TypeVoid.INSTANCE && !returnType.isType(rightValue)) {
            try {
                rightValue = returnType.toType(rightValue);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("类型" + rightValue.getClass() + "不能转换为" + dialect.getSelfDesc() + "," + "函数" + functionName + "的 返回参数类型" + returnType.name());
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        String functionSqlExpression = null;
        try {
            // render receives the columns array after the loop, with mapped column names in place
            // of field names and parameter entries unchanged.
            functionSqlExpression = function.render(Arrays.asList(columns));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("这里基本不可能出错,throw是为了满足接口而已");
        }
        stringBuilder.append(functionSqlExpression);
        Constants.OPERATION operation;
        // A void function is a whole condition on its own: _NULL makes addConditionPart write and
        // bind nothing after the function expression.
        if (returnType == TypeVoid.INSTANCE) operation = Constants.OPERATION._NULL;
        else operation = command.getOperation();

        addConditionPart(stringBuilder, operation, rightValue, function.getReturnType());
        return stringBuilder;
    }

    /**
     * 多个指令拼接时的拼接方式
     */
    protected StringBuilder addToStructure(Constants.RELATION relation, StringBuilder subStringBuilder, StringBuilder stringBuilder) {
        // NONE appends the fragment bare, while AND, OR and NOT prefix it with the padded keyword.
        // Any other relation throws.
        switch (relation) {
            case NONE:
                stringBuilder.append(subStringBuilder);
                return stringBuilder;
            case AND:
                stringBuilder.append(AND).append(subStringBuilder);
                return stringBuilder;
            case NOT:
                stringBuilder.append(NOT).append(subStringBuilder);
                return stringBuilder;
            case OR:
                stringBuilder.append(OR).append(subStringBuilder);
                return stringBuilder;

            default:
                throw new RuntimeException("不支持关系relationTag:" + relation.name());
        }
    }

    protected void processColnumField(StringBuilder stringBuilder, String name) {
        // Maps a property to its database name and throws with the decoder's mark when it is
        // unmapped. The name is wrapped in double quotes when the dialect marks identifiers.
        String nameInDB = fieldDecoder.decode(name);
        if(nameInDB == null)throw new RuntimeException(String.format("%s找不到字段%s的映射",fieldDecoder.getExceptionNameMark(),name));
        if (dialect.markForTableNameAndColumnName()) stringBuilder.append("\"").append(fieldDecoder.decode(name)).append("\"");
        else stringBuilder.append(fieldDecoder.decode(name));
    }

    /**
     * 设置条件语句
     * @param structure
     * @param operation
     * @param value 参数值、或需要设置到数据库中的值
     * @param fieldType 字段类型
     * @throws RuntimeException
     */
    @SuppressWarnings("unchecked")
    protected boolean addConditionPart(StringBuilder structure, Constants.OPERATION operation, Object value, Type fieldType) {
        // Each single-placeholder operator appends exactly one value and one type, keeping the two
        // lists in step. IN and NOT_IN write one "?" per element: three values give " in (?,?,?) "
        // with three values and three copies of fieldType. For an empty list they return false and
        // write nothing. IS_NULL, IS_NOT_NULL and _NULL bind nothing.
        switch (operation) {
            case EQ:
                structure.append(" = ? ");
                values.add(value);
                this.types.add(fieldType);
                return true;
            case LT:
                structure.append(" < ? ");
                values.add(value);
                this.types.add(fieldType);
                return true;
            case NE:
                structure.append(" <> ? ");
                values.add(value);
                this.types.add(fieldType);
                return true;
            case IN:
                List<Object> valuesIn = (List<Object>) value;
                if (valuesIn.size() == 0) return false;
                structure.append(" in (");

                String[] inPlaceholders = new String[valuesIn.size()];
                Arrays.fill(inPlaceholders, "?");
                structure.append(String.join(",", inPlaceholders)).append(") ");
                values.addAll(valuesIn);
                Type[] inTypes = new Type[valuesIn.size()];
                Arrays.fill(inTypes, fieldType);
                this.types.addAll(Arrays.asList(inTypes));
                return true;
            case NOT_IN:
                List<Object> valuesNotIn = (List<Object>) value;
                if (valuesNotIn.size() == 0) return false;
                structure.append(" not in (");
                String[] notInPlaceholders = new String[valuesNotIn.size()];
                Arrays.fill(notInPlaceholders, "?");
                structure.append(String.join(",", notInPlaceholders)).append(") ");
                values.addAll(valuesNotIn);
                Type[] notInTypes = new Type[valuesNotIn.size()];
                Arrays.fill(notInTypes, fieldType);
                this.types.addAll(Arrays.asList(notInTypes));
                return true;
            case GT:
                structure.append(" > ? ");
                values.add(value);
                this.types.add(fieldType);
                return true;
            case LE:
                structure.append(" <= ? ");
                values.add(value);
                this.types.add(fieldType);
                return true;
            case GE:
                structure.append(" >= ? ");
                values.add(value);
                this.types.add(fieldType);
                return true;
            // LK and NOT_LK bind the value as given, so any wildcards must already be in it.
            case LK:
                structure.append(" like ? ");
                values.add(value);
                this.types.add(fieldType);
                return true;
            case NOT_LK:
                structure.append(" not like ? ");
                values.add(value);
                this.types.add(fieldType);
                return true;
            // LFK matches a prefix: value "ab" is bound as "ab%". This case and the three below
            // work only when the type's name is "string" in any letter case, and throw otherwise.
            case LFK:
                if (fieldType.name().equalsIgnoreCase("string")) {
                    structure.append(" like ? ");
                    values.add(String.valueOf(value) + "%");
                    this.types.add(fieldType);
                    return true;
                } else throw new RuntimeException("like只能对应字符串类型");
            case NOT_LFK:
                if (fieldType.name().equalsIgnoreCase("string")) {
                    structure.append(" not like ? ");
                    values.add(String.valueOf(value) + "%");
                    this.types.add(fieldType);
                    return true;
                } else throw new RuntimeException("like只能对应字符串类型");
            // RHK matches a suffix: value "ab" is bound as "%ab".
            case RHK:
                if (fieldType.name().equalsIgnoreCase("string")) {
                    structure.append(" like ? ");
                    values.add("%" + String.valueOf(value));
                    this.types.add(fieldType);
                    return true;
                } else throw new RuntimeException("like只能对应字符串类型");
            case NOT_RHK:
                if (fieldType.name().equalsIgnoreCase("string")) {
                    structure.append(" not like ? ");
                    values.add("%" + String.valueOf(value));
                    this.types.add(fieldType);
                    return true;
                } else throw new RuntimeException("like只能对应字符串类型");

            case IS_NULL:
                structure.append(" is null ");
                return true;

            case IS_NOT_NULL:
                structure.append(" is not null ");
                return true;
            case _NULL://不需要参数 代表无
                return true;
            default:
                throw new RuntimeException("不支持关系" + operation.name());
        }
    }
}
