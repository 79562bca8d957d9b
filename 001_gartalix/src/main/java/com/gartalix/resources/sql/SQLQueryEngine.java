package com.gartalix.resources.sql;

import com.gartalix.resources.command.QueryFilter;
import com.gartalix.resources.datatable.db.DBTable;

public interface SQLQueryEngine {
	public SQLParameter toNativeSQL();
	   /**
	    * Builds a SQLQueryEngineImpl from the table and the filter.
	    */
	   public static SQLQueryEngine create(DBTable table, QueryFilter queryFilter) throws Exception{
	      SQLQueryEngineImpl qpimpl = new SQLQueryEngineImpl(table,queryFilter);
	      return qpimpl;
	    }
}
