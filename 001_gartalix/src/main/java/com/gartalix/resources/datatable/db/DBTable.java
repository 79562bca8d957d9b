package com.gartalix.resources.datatable.db;

import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatable.AbstractTable;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.dao.IMapDAO;
import com.gartalix.resources.datatable.db.operate.AbstractDBTableOperator;

/**
 * The table an AbstractDBTableOperator builds; its DAO reads and writes through JDBC.
 */
public class DBTable extends AbstractTable implements ITable {

    @Override
    public <PK> IMapDAO<PK> mapDao() {
        // Each call builds a new DAO over this table's data source.
        try {
            return new DBPersistDaoImpl<>(getDbDataSource(), this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void reload() throws Exception {

    }

    public DbDataSource getDbDataSource() {
        return (DbDataSource) this.dataSource;
    }

    /**
     * 是否为视图; views take no writes
     */
    public Boolean getIsView() {
        return ((AbstractDBTableOperator) this.tableOperator).getIsView();
    }
}
