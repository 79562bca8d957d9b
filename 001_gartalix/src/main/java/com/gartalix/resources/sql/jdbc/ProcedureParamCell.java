/*
 * Pairs a stored-procedure parameter value with its direction, where 1 means in and 2 means out,
 * and prints both.
 */
package com.gartalix.resources.sql.jdbc;

public  class ProcedureParamCell{

	static int _ProcedureParamTypeIn = 1;
	static int _ProcedureParamTypeOut = 2;

	private Object paramValue;

	private int procedureParamType;

	public ProcedureParamCell(Object paramValue, int procedureParamType) {
		super();
		this.paramValue = paramValue;
		this.procedureParamType = procedureParamType;
	}

	public Object getParamValue() {
		return paramValue;
	}


	public int getProcedureParamType() {
		return procedureParamType;
	}

	@Override
	public String toString() {
		String type ="";
		// Any type other than 1 prints as out, including values that are neither 1 nor 2.
		if(procedureParamType==_ProcedureParamTypeIn)
		{	
			type = "in";
		}else {
			type="out";
		}
		return "value:"+paramValue +" type:"+type;
	}

}
