/*
 * DAO for one OGR table whose rows come back as maps, since it passes the shared MAP transformer
 * to the generic OGR DAO.
 */
package com.gartalix.resources.datatable.ogr;

import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datatable.dao.IMapDAO;

import java.util.Map;

public class OgrMapDAOImpl<PK> extends AbstractOgrDAO<PK, Map<String, Object>> implements IMapDAO<PK> {

    public OgrMapDAOImpl(IDataSource dataSource, OgrTable ogrTable){
        super(dataSource,ogrTable,IOgrTransformer.MAP);
    }

}
