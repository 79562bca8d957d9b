/*
 * Registers, through ATableOperator with name "kingbase", the operator for the kingbase data
 * source type; it inherits from AbstractDBDataSourceOperater, returns null as the schema when
 * tables are listed, and qualifies table names as schema.tableName.
 */
package com.gartalix.resources.datasource.db.operate;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatable.operate.ATableOperator;

@ATableOperator(name = "kingbase", type = Constants.DATA_SOURCE_TYPE.kingbase)
public class KingbaseDBDataSourceOperater extends AbstractDBDataSourceOperater implements IDBDataSourceOperater {
    @Override
    public String getSchemaWhenGetTables(DbDataSource pool) {
        return null;
    }

    @Override
    public String getTableName(String schema, String tableName) {
        return schema + "." + tableName;
    }
}
