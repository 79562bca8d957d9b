/*
 * A table in an FGDB data source whose map DAO reads and writes its rows as maps; reload does
 * nothing here.
 */
package com.gartalix.resources.datatable.fgdb;

import com.gartalix.resources.datatable.AbstractTable;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.dao.IMapDAO;

public class FGBDTable extends AbstractTable implements ITable {
  @Override
  public void reload() throws Exception {
    
  }

  @Override
  public <PK> IMapDAO<PK> mapDao() {
    return new FGDBMapDAOImpl<>(dataSource, this);
  }

}
