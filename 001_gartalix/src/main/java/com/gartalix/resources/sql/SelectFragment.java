/*
 * Collects select-list columns and optional aliases in two parallel lists, then writes them out as
 * one fragment. addColumns prefixes plain column names with the table alias, and mark decides
 * whether names are double-quoted, based on the dialect. toFragmentString reads both lists
 * together by index.
 */
package com.gartalix.resources.sql;

import com.gartalix.resources.dialect.sql.ISQLDialect;

import java.util.ArrayList;
import java.util.List;

/**
 * select 子句中的列. toFragmentString 以 ", " 开头, 如 ", r_0.\"NAME\" as \"name\", count(id) as \"total\"".
 * 列名加表别名前缀 (方言要求时加双引号); 表达式 (含括号或空格, 如函数) 原样写出.
 */
public class SelectFragment {
    protected ISQLDialect dialect;
    /**
     * Kept the same length as aliases, and entry i of each belongs to the same column.
     */
    protected List<String> columns = new ArrayList<String>();
    protected List<String> aliases = new ArrayList<String>();

    public SelectFragment(ISQLDialect dialect) {
        this.dialect = dialect;
    }

    /**
     * @param aliases 与 columns 等长; 为 null 时不加别名
     */
    public SelectFragment addColumns(String tableAlias, List<String> columns, List<String> aliases) {
        for (int i = 0; i < columns.size(); i++) {
            String column = columns.get(i);
            // Only a name without "(" or a space gets the table alias prefix. For example, NAME
            // with alias r_0 becomes r_0."NAME" when the dialect quotes names, while "count(id)"
            // is written unchanged.
            if (column.indexOf('(') == -1 && column.indexOf(' ') == -1) {
                column = tableAlias + "." + mark(column);
            }
            this.columns.add(column);
            // A null entry is added when there are no aliases, so the two lists stay aligned.
            this.aliases.add(aliases == null ? null : aliases.get(i));
        }
        return this;
    }

    protected String mark(String name) {
        // Quoting also keeps a name's case as written, because the dialect says names are quoted.
        if (dialect.markForTableNameAndColumnName()) {
            return "\"" + name + "\"";
        }
        return name;
    }

    public String toFragmentString() {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            // Every entry, the first one too, is preceded by ", ", and empty lists give an empty
            // string.
            buf.append(", ").append(columns.get(i));
            if (aliases.get(i) != null) {
                buf.append(" as ").append(mark(aliases.get(i)));
            }
        }
        return buf.toString();
    }
}
