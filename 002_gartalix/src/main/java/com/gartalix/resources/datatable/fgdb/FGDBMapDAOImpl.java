/*
 * A map-row DAO for an FGDB table: every row read or written is a Map<String, Object>, shaped by
 * the MAP transformer.
 */
package com.gartalix.resources.datatable.fgdb;

import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datatable.dao.IMapDAO;

import java.util.Map;

public class FGDBMapDAOImpl<PK> extends AbstractFGDBDAO<PK, Map<String, Object>> implements IMapDAO<PK> {
  public FGDBMapDAOImpl(IDataSource dataSource, FGBDTable fgdbTable) {
    super(dataSource, fgdbTable, IFGDBTransformer.MAP);
  }
}
