/*
 * A plain holder for a geometry type number and for whether coordinates carry Z or M.
 */
package com.gartalix.spatial;

/**
 * 解码时得到的几何类型编号及是否带 Z / M.
 */
public class GeometryInfo {

	public int geometryType;

	public boolean hasZ;

	public boolean hasM;

	public boolean hasZ() {
		return hasZ;
	}
}
