/*
 * Binds the generic OGR operator to ShapeDataSource and tags it, through the annotation, with the
 * shape name and data source type; all behaviour is inherited.
 */
package com.gartalix.resources.datasource.ogr.operate;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.IDataSourceOperator;
import com.gartalix.resources.datasource.ogr.ShapeDataSource;
import com.gartalix.resources.datatable.operate.ATableOperator;

@ATableOperator(name = "shape", type = Constants.DATA_SOURCE_TYPE.shape)
public class ShapeDataSourceOperator extends OgrDataSourceOperator<ShapeDataSource>
implements IDataSourceOperator<ShapeDataSource>{
}
