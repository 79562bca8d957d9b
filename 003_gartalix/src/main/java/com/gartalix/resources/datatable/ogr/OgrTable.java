/*
 * Table backed by an OGR source whose map DAO is an OgrMapDAOImpl bound to this table's data
 * source; reload() does nothing.
 */
package com.gartalix.resources.datatable.ogr;

import com.gartalix.resources.datatable.AbstractTable;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.dao.IMapDAO;

public class OgrTable extends AbstractTable implements ITable {
    @Override
    public <PK> IMapDAO<PK> mapDao() {
        // Creates a new DAO on each call.
        return new OgrMapDAOImpl<>(this.dataSource, this);
    }

    @Override
    public void reload() throws Exception {

    }
}
