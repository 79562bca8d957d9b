package com.gartalix.spatial.grid;

/**
 * Constants of raster grids.
 */
public class Constants {

    /**
     * The unit of a grid's spatial reference: degrees for a geographic one, meters otherwise.
     */
    public enum GRID_UNIT {
        degree, meter
    }
}
