package com.gartalix.resources.dialect;

import com.gartalix.resources.datatable.operate.ColumnBean;

/**
 * Turns a column description into the field form a data source creates tables with.
 *
 * @param <TABLE_BUILD> what the table is being built into, which the field is added to (for SQL:
 *                      the column parts of the create table)
 * @param <FIELD>       the field definition
 */
public interface ICreateTableFieldRefDialect<TABLE_BUILD, FIELD> {

    FIELD createField(TABLE_BUILD tableBuild, ColumnBean columnBean);
}
