package com.gartalix.resources.datatable.dao;

import java.util.Map;

/**
 * 以 Map (字段名 -> 值) 为行的数据访问接口, given by ITable.mapDao().
 */
public interface IMapDAO<PK> extends IDAO<Map<String, Object>, PK> {
}
