/*
 * Extends the JTS coordinate sequence factory with building CoordinateAccess objects from ordinate
 * arrays and attributes, plus dimension and attribute-count getters.
 */
package com.gartalix.spatial.oracle;

import org.locationtech.jts.geom.CoordinateSequenceFactory;

/**
 * A factory for creating {@link CoordinateAccess}.
 * 
 */
public interface CoordinateAccessFactory extends CoordinateSequenceFactory {
	CoordinateAccess create(
			double[][] sdo_elseminfo, Object[] attributes);

	int getDimension();

	int getNumAttributes();
}
