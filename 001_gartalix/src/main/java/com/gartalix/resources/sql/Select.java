package com.gartalix.resources.sql;

import com.gartalix.resources.dialect.sql.ISQLDialect;

/**
 * 组装 select 语句: "select " + select 子句 + " from " + from 子句 + where 子句.
 * where 子句原样追加 (调用者自带 " where "), 可以是占位符.
 */
public class Select {
    protected ISQLDialect dialect;
    protected String selectClause;
    protected String fromClause;
    protected String whereClause;

    public Select(ISQLDialect dialect) {
        this.dialect = dialect;
    }

    public Select setSelectClause(String selectClause) {
        this.selectClause = selectClause;
        return this;
    }

    /**
     * 如 ("roads", "r_0") 得 "roads r_0"
     */
    public Select setFromClause(String tableName, String alias) {
        this.fromClause = tableName + " " + alias;
        return this;
    }

    public Select setWhereClause(String whereClause) {
        this.whereClause = whereClause;
        return this;
    }

    public String toStatementString() {
        StringBuilder buf = new StringBuilder("select ").append(selectClause.trim()).append(" from ").append(fromClause);
        if (whereClause != null) {
            buf.append(whereClause);
        }
        return buf.toString();
    }
}
