package com.gartalix.resources.dialect.db.postgresql;

import com.gartalix.resources.datatable.operate.ColumnBean;
import com.gartalix.resources.dialect.ICreateTableFieldRefDialect;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.HashSet;

/**
 * Writes one column of a PostgreSQL create table, e.g. "name" varchar(50) not null default 'a',
 * and adds it to the list of column parts.
 */
public class PostgresFieldRefDialect implements ICreateTableFieldRefDialect<List<String>, String> {

    public static final PostgresFieldRefDialect INSTANCE = new PostgresFieldRefDialect();

    /**
     * Types written with their size (and digits), e.g. varchar(50), numeric(10,2).
     */
    protected static final Set<String> SIZED_TYPES = new HashSet<>(Arrays.asList(
            "varchar", "character varying", "char", "character", "bpchar", "numeric", "decimal"));

    /**
     * A serial column is written as serial with no default; otherwise the type, its size when the
     * type takes one, not null, and the default text as given.
     */
    @Override
    public String createField(List<String> fields, ColumnBean columnBean) {
        String typeName = columnBean.getColumnTypeName();
        StringBuilder field = new StringBuilder("\"").append(columnBean.getColumnName()).append("\" ");
        boolean serial = PostgreSQLDialect.INSTANCE.isColumnSerial(columnBean, typeName);
        if (serial) {
            field.append(PostgreSQLDialect.KEY_WORD_SERIAL);
        } else {
            field.append(typeName);
            Integer size = columnBean.getColumnSize();
            if (size != null && size > 0 && SIZED_TYPES.contains(typeName.toLowerCase())) {
                field.append("(").append(size);
                Integer digits = columnBean.getDigits();
                if (digits != null && digits > 0) {
                    field.append(",").append(digits);
                }
                field.append(")");
            }
        }
        if (Boolean.FALSE.equals(columnBean.getNullable())) {
            field.append(" not null");
        }
        String defaultValue = columnBean.getDefaultValue();
        if (!serial && defaultValue != null && !defaultValue.isEmpty()) {
            field.append(" default ").append(defaultValue);
        }
        String part = field.toString();
        fields.add(part);
        return part;
    }
}
