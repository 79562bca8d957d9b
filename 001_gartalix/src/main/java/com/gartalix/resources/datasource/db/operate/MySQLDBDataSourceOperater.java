/*
 * Registers, through ATableOperator with name "mysql", the operator for the mysql data source
 * type; it inherits from AbstractDBDataSourceOperater, returns null as the schema when tables are
 * listed, and qualifies table names as schema.tableName.
 */
package com.gartalix.resources.datasource.db.operate;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatable.operate.ATableOperator;

@ATableOperator(name = "mysql", type = Constants.DATA_SOURCE_TYPE.mysql)
public class MySQLDBDataSourceOperater extends AbstractDBDataSourceOperater implements IDBDataSourceOperater {
    @Override
    public String getSchemaWhenGetTables(DbDataSource pool) {
        return null;
    }

    @Override
    public String getTableName(String schema, String tableName) {
        return schema + "." + tableName;
    }
}
