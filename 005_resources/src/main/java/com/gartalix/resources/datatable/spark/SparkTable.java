package com.gartalix.resources.datatable.spark;

import com.gartalix.resources.datatable.AbstractTable;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.dao.IMapDAO;

/**
 * The table SparkTableBuilder builds: the catalogue's fields of a layer. The catalogue serves no
 * rows, so it has no DAO.
 */
public class SparkTable extends AbstractTable implements ITable {

    @Override
    public <PK> IMapDAO<PK> mapDao() {
        throw new UnsupportedOperationException(mark() + " 不提供数据访问");
    }

    @Override
    public void reload() throws Exception {

    }
}
