/*
 * Builds a SQLParameter holding SQL text, bind values, bind types and result column types. The
 * input is either an ITable with a QueryFilter, or a caller-supplied SQL expression with a type
 * map. For a table, toNativeSQL first resolves the filter's output fields into database columns or
 * rendered dialect functions with aliases. It then wraps the table name or subquery in a select
 * whose where clause is the {whereFilter} placeholder. Finally it swaps that placeholder for the
 * condition produced by QueryFilterToSQL, or removes it. exceptSpatialFilter and doNotUseAliasName
 * change state that toNativeSQL reads, so they take effect only when called before it.
 */
package com.gartalix.resources.sql;

import com.gartalix.commons.util.StringUtility;
import com.gartalix.resources.Constants;
import com.gartalix.resources.command.CommandImpl.SpatialCommand;
import com.gartalix.resources.command.ICommand;
import com.gartalix.resources.command.QueryFilter;
import com.gartalix.resources.datatable.FieldDecoder;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.db.DBTable;
import com.gartalix.resources.datatable.db.operate.IDBTableOperator;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.resources.dialect.function.Function;
import com.gartalix.resources.dialect.function.sql.SQLFunction;
import com.gartalix.type.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 将QueryFilter、table 或者 直接SQL+Type 组装成 SQL 语句
 */

public class SQLQueryEngine implements ISQLQueryEngine {
	ITable table;
	public static final String SELECT_ALL = "*";
	public static final String AS_SEPARATOR = " as ";
	ISQLDialect dialect;
	FieldDecoder fieldDecoder;
	QueryFilter queryFilter;
	String nativeSQL;
	/**
	 * Result column types keyed by alias. LinkedHashMap keeps select order, which becomes the
	 * returned field order when there is no table. The second constructor replaces it with the
	 * caller's map.
	 */
	Map<String, Type> returnTypeMap = new LinkedHashMap<String, Type>();
	/**
	 * Parallel with dbFieldNamesElement: entry i is the alias for the database column or function
	 * expression at the same index.
	 */
	List<String> aliasFieldElement = new ArrayList<String>();
	List<String> dbFieldNamesElement = new ArrayList<String>();
	QueryFilterToSQL queryFilterToSQL;

	String mainSqlPart = null;
	/**
	 * Never changed here, so generated aliases end in _0.
	 */
	private int suffix = 0;

	public static final String WHERE_FILTER = "{whereFilter}";
	public static final String ORDER_BY_CLAUSE = "{order}";

	List<Object> parameterList;
	List<Type> parameterTypeList;
	/**
	 * Set by exceptSpatialFilter: the spatial command left out of the where clause.
	 */
	SpatialCommand spatialCommand;
	/**
	 * When false, the select omits aliases and the returned field names are the database
	 * expressions.
	 */
	boolean useAliasName = true;

	public static SQLQueryEngine create(ITable table, QueryFilter queryFilter) throws Exception {
		return new SQLQueryEngine(table, queryFilter);
	}

	public SQLQueryEngine(ITable table, QueryFilter queryFilter) throws Exception {
		this.table = table;
		// The dialect follows the table's data source type; a dialect that is not an ISQLDialect
		// fails this cast with ClassCastException.
		dialect = (ISQLDialect) IDialect.getByType(table.getDataSource().getDataSourceType());
		fieldDecoder = table.fieldDecoder();
		// Where conditions are typed with the table's field types, so filter values are converted
		// to column types.
		queryFilterToSQL = new QueryFilterToSQL(queryFilter, dialect, table.fieldsTypeMap(), fieldDecoder);
		this.queryFilter = queryFilter;
	}

	/**
	 * mainSqlPart是SQL表达式 可以通过mainSqlPart+whereFilter then nativeSQL
	 * 
	 * 这里的mainSqlPart可能是 some_table 一个表名， 
	 * 可能是一个表达式，select aaa,bbb,ccc from aaa
	 * 
	 * 
	 * @param mainSqlPart
	 * @param type
	 * @param queryFilter
	 * @param typeMap
	 *            不可以为空
	 * @throws Exception
	 */
	public SQLQueryEngine(String mainSqlPart, Constants.DATA_SOURCE_TYPE type, QueryFilter queryFilter,
			Map<String, Type> typeMap) throws Exception {
		this.mainSqlPart = mainSqlPart;
		// Here the dialect comes from the given type. Filter conditions get Types.UNKNOWN, because
		// the type map passed to QueryFilterToSQL is empty.
		dialect = ISQLDialect.getSQLDialect(type);
		
		//mainSqlPart已经处理了
		fieldDecoder = new FieldDecoder() {
			@Override
			public String decode(String field) {
				// Identity mapping: filter property names go into the where clause as written, so
				// they must already be valid against mainSqlPart.
				return field;
			}

			@Override
			public Type getType(String field) throws Exception {
				// Types come from the caller's typeMap, and an unknown field gives null.
				return typeMap.get(field);
			}

			@Override
			public String getExceptionNameMark() {
				return new StringBuilder("SQL语句:" + mainSqlPart).toString();
			}
		};
		this.returnTypeMap = typeMap;
		queryFilterToSQL = new QueryFilterToSQL(queryFilter, dialect, new HashMap<>(), fieldDecoder);
	}

	protected void addField(String alias, String fieldInDB, Type returnType) {
		// The three collections are appended together, so each index refers to the same output
		// field.
		dbFieldNamesElement.add(fieldInDB);
		aliasFieldElement.add(alias);
		returnTypeMap.put(alias, returnType);
	}

	protected void translateSelectPart(List<String> selectPart) {
		// An empty output list selects every field of the table.
		if (selectPart.isEmpty()) {
			selectPart = Arrays.asList(table.getFieldNameArr());
		}
		for (String field : selectPart) {
			String fieldInDB = null;
			String alias = null;
			
			// For example, "fid as aid" gives field fid with alias aid, while "fid" alone is its
			// own alias.
			String[] aliasInfo = getAlias(field);//select fid as aid, fid
			if (aliasInfo.length == 1) {
				//无别名的先用本身名
				field = aliasInfo[0];
				alias = field;
			} else {
				//有别名的在后面用
				field = aliasInfo[0];
				alias = aliasInfo[1];
			}
			
			// A null result means a plain field name; otherwise entry 0 is the function name and
			// entry 1 its argument text.
			String[] fieldInfo = StringUtility.getFunctionInfo(field);
			if (fieldInfo == null) {
				fieldInDB = fieldDecoder.decode(field);
				if (fieldInDB == null) {
					throw new RuntimeException(table.getId() + "找不到字段" + field);
				}
				
				Type returnType = null;
				// A failed type lookup is printed, and raised unless the filter supplies a type
				// for this alias below.
				try {
					returnType = fieldDecoder.getType(field);
				} catch (Exception e) {
					e.printStackTrace();
					if (queryFilter.getReturnTypeMap().get(alias) == null) throw new RuntimeException(e);
				}
				// A return type given in the filter for this alias wins over the decoder's type.
				Type type = queryFilter.getReturnTypeMap().get(alias);
				if (type == null) {
					type = returnType;
				}
				addField(alias, fieldInDB, type);
			} else {
				String functionName = fieldInfo[0];
				// The name is looked up as written, without the lower-casing QueryFilterToSQL
				// applies.
				SQLFunction function = dialect.getFunction(functionName);
				if (function == null) {
					throw new RuntimeException(
							dialect.getSelfDesc() + " 没有找到函数" + functionName);
				}
				translateFunction(alias, fieldInfo, function);
			}
		}

	}
	
	// 按 " as " (小写或大写) 拆分出字段和别名
	protected String[] getAlias(String field) {
		// Only an all-lower " as " or all-upper " AS " separator splits, so "fid As aid" stays one
		// field.
		String[] part = field.split(" as ");
		if (part.length == 1) {
			part = field.split(AS_SEPARATOR.toUpperCase());
		}
		return part;
	}

	protected void translateFunction(String alias, String[] fieldInfo, SQLFunction function) {
		List<String> parameterList = new ArrayList<String>();
		// Arguments are split on commas and each is mapped by processPartStructure; a null
		// argument text renders the function with no arguments.
		if (fieldInfo[1] != null) {
			String[] parameters = fieldInfo[1].split(",");

			for (String info : parameters) {
				parameterList.add(processPartStructure(info, function));
			}
		}
		String functionSqlExpression = null;
		try {
			functionSqlExpression = function.render(parameterList);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("这里基本不可能出错,throw是为了满足接口而已");
		}
		addField(alias, functionSqlExpression, function.getReturnType());
	}

	private Boolean isTable(String structure) {
		// Text lacking either "from" or "select" (in any case) counts as a table name; for
		// example, "from_date" with no select is a table. Only text containing both becomes a
		// subquery.
		if (structure.toLowerCase().indexOf("from") == -1) {
			return true;
		}
		if (structure.toLowerCase().indexOf("select") == -1) {
			return true;
		}
		return false;
	}

	protected String getSqlSelectElement(String structure, List<String> dbFieldNamesElement,
			List<String> aliasFieldElement, int suffix) {
		Select select = new Select(dialect);
		if (isTable(structure)) {
			// The alias is the structure's first character plus the suffix, so "orders" gives
			// "o_0".
			String alias = (structure.substring(0, 1) + "_" + suffix);

			select.setFromClause(structure, alias);
			SelectFragment selectFragment = new SelectFragment(dialect);
			selectFragment.addColumns(alias, dbFieldNamesElement, useAliasName ? aliasFieldElement : null);
			String selectClause = selectFragment.toFragmentString();

			select.setSelectClause(selectClause.substring(1, selectClause.length()));
		} else {
			// The alias text starts at the last "from", so it is always that keyword's first
			// letter plus the suffix; "select a from t" gives "f_0". The whole statement is
			// wrapped in parentheses as a derived table.
			int fromIndex = structure.toLowerCase().lastIndexOf("from");

			String alias = structure.substring(fromIndex, structure.length());
			alias = alias.trim().substring(0, 1) + "_" + suffix;

			select.setFromClause("(" + structure + ")", alias);
			SelectFragment selectFragment = new SelectFragment(dialect);
			selectFragment.addColumns(alias, dbFieldNamesElement, useAliasName ? aliasFieldElement : null);
			String selectClause = selectFragment.toFragmentString();

			select.setSelectClause(selectClause.substring(1, selectClause.length()));
		}
		// The where clause is left as the {whereFilter} placeholder for toNativeSQL to fill.
		select.setWhereClause(SQLQueryEngine.WHERE_FILTER);

		return select.toStatementString();
	}

	/**
	 * Called by toNativeSQL before the table query is built; it has no body here.
	 */
	protected void check(ITable table, QueryFilter queryFilter) {
	}

	/**
	 * Top-level spatial commands stay out of the where clause; the last one is handed on through
	 * SQLParameter.getSpatialCommand(). The caller's filter is not changed.
	 */
	@Override
	public SQLQueryEngine exceptSpatialFilter() {
		// The reduced filter drives only the where clause. The select part still reads the
		// original queryFilter, and spatial commands nested inside groups stay where they are.
		QueryFilter whereFilter = new QueryFilter();
		for (ICommand command : queryFilter.getCommands()) {
			if (command instanceof SpatialCommand) {
				spatialCommand = (SpatialCommand) command;
			} else {
				whereFilter.addCommand(command);
			}
		}
		queryFilterToSQL = new QueryFilterToSQL(whereFilter, dialect, queryFilterToSQL.parameterTypeMap, fieldDecoder);
		return this;
	}

	@Override
	public SQLQueryEngine doNotUseAliasName() {
		useAliasName = false;
		return this;
	}

	@Override
	public SQLParameter toNativeSQL() {

		if (table != null) {
			check(table, queryFilter);
			String tableName = table.getTablename();
			// Only a DBTable has a schema; its table builder must be an IDBTableOperator, or this
			// cast throws ClassCastException.
			String schema = table instanceof DBTable ? ((IDBTableOperator) ((DBTable) table).getTableBuilder()).getSchema() : null;
			// translateSelectPart must run before getSqlSelectElement, which reads the field and
			// alias lists it fills.
			translateSelectPart(queryFilter.getOutputFieldNames());
			// 执行select 以及 补充表名
			mainSqlPart = getSqlSelectElement(dialect.processTableNameAndSchema(schema, tableName), dbFieldNamesElement,
					aliasFieldElement, suffix);
		} else {
			// Without a table, the result columns come only from the caller's type map, so that
			// map must not be empty.
			if (this.returnTypeMap.isEmpty()) {
				throw new RuntimeException("returnTypeMap不能为空");
			}
		}

		QueryFilterToSQL.WherePartSQL wherePart = queryFilterToSQL.toWherePartSQL();
		
		if (wherePart != null) {
			// The SQL must contain {whereFilter} where the condition belongs, since replace leaves
			// text without the placeholder unchanged.
			nativeSQL = mainSqlPart.replace(WHERE_FILTER, (new StringBuilder(" where ").append(wherePart.wherePart)));
			parameterList = wherePart.values;
			parameterTypeList = wherePart.types;
		} else {
			// With no condition, the placeholder is removed and empty parameter lists are
			// returned.
			nativeSQL = mainSqlPart.replace(WHERE_FILTER, "");
			parameterList = new ArrayList<Object>();
			parameterTypeList = new ArrayList<Type>();
		}
		
		SQLParameter sqlParameter = new SQLParameter(nativeSQL, parameterList, parameterTypeList, returnTypeMap);
		// Returned field names are the type map's keys when there is no table; otherwise they are
		// the aliases or the database expressions, depending on useAliasName.
		List<String> returnFields = table == null ? new ArrayList<String>(returnTypeMap.keySet()) : (useAliasName ? aliasFieldElement : dbFieldNamesElement);
		sqlParameter.setReturnFieldArray(returnFields.toArray(new String[returnFields.size()]));
		sqlParameter.setSpatialCommand(spatialCommand);
		return sqlParameter;
	}

	protected String processPartStructure(String partStr, SQLFunction function) {
		// Parameter, verchar and number parts pass into the rendered function unchanged. Only
		// column parts are decoded, and an unmapped column throws.
		Function.FUNCTION_PART_STRUCTURE partStructure = function.partStructure(partStr);
		
		switch (partStructure) {
		case parameter:
			return partStr;
		case verchar:
			return partStr;
		case number:
			return partStr;
		case column:
			String fieldInDB = fieldDecoder.decode(partStr);
			if (fieldInDB == null) {
				throw new RuntimeException(table.getId() + "找不到字段" + partStr);
			}
			return fieldInDB;
		}
		return null;
	}
}
