/*
 * Registers the OGR table operator under the name "shape" for the shape data source type through
 * ATableOperator; all behaviour is inherited from OgrTableOperator.
 */
package com.gartalix.resources.datatable.ogr.operate;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datatable.operate.ATableOperator;
import com.gartalix.resources.datatable.operate.ITableOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ATableOperator(name = "shape",type = Constants.DATA_SOURCE_TYPE.shape)
public class ShapeTableOperator extends OgrTableOperator implements ITableOperator {

    /**
     * Instance logger named after this class.
     */
    Logger logger = LoggerFactory.getLogger(ShapeTableOperator.class);
}
