/*
 * Integer codes for SDO element types; OracleDecoder matches LINE, POLYGON_EXTERIOR and
 * POLYGON_INTERIOR against elem-info triplets.
 */
package com.gartalix.spatial.oracle;

public interface ETYPE {
	int CUSTOM = 0;

	int POINT = 1;

	int LINE = 2;

	int POLYGON = 3;
	
	
	int POLYGON_EXTERIOR=1003;

	int POLYGON_INTERIOR=2003;
	
	int COMPOUND = 4;

	int COMPOUND_POLYGON = 5;
	int COMPOUND_POLYGON_EXTERIOR=1005;
	int COMPOUND_POLYGON_INTERIOR=2005;
}
