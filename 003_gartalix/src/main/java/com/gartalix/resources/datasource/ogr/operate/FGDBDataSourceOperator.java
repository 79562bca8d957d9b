/*
 * Binds the generic OGR operator to FGDBDataSource and tags it, through the annotation, with the
 * fgdb name and data source type; all behaviour is inherited.
 */
package com.gartalix.resources.datasource.ogr.operate;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.IDataSourceOperator;
import com.gartalix.resources.datasource.ogr.FGDBDataSource;
import com.gartalix.resources.datatable.operate.ATableOperator;

@ATableOperator(name = "fgdb", type = Constants.DATA_SOURCE_TYPE.fgdb)
public class FGDBDataSourceOperator extends OgrDataSourceOperator<FGDBDataSource>
implements IDataSourceOperator<FGDBDataSource> {
}
