/*
 * Registers, through ATableOperator with name "oracle", the operator for the oracle data source
 * type; it inherits from AbstractDBDataSourceOperater, uses the data source's user as the schema
 * when tables are listed, and returns table names unqualified.
 */
package com.gartalix.resources.datasource.db.operate;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatable.operate.ATableOperator;

@ATableOperator(name = "oracle", type = Constants.DATA_SOURCE_TYPE.oracle)
public class OracleDBDataSourceOperater extends AbstractDBDataSourceOperater implements IDBDataSourceOperater {
    @Override
    public String getSchemaWhenGetTables(DbDataSource pool) {
        return pool.getUser();
    }

    @Override
    public String getTableName(String schema, String tableName) {
        return tableName;
    }
}
