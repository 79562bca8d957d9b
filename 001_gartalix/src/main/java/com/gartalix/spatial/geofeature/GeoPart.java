package com.gartalix.spatial.geofeature;

import com.gartalix.commons.util.DoubleBuilder;

/**
 * GeoBuffer 中的一部分: 一个点、一条线或多边形的一个环, 坐标按维数依次存放.
 */
public class GeoPart {

	/**
	 * 多边形环的类型: 外环或内环 (洞).
	 */
	public enum RING_TYPE {
		outside, inside
	}

	private final DoubleBuilder coordinates;

	private final double[] extent;

	private final RING_TYPE ringType;

	/**
	 * @param ringType 多边形环的类型, 点和线为 null
	 */
	public GeoPart(DoubleBuilder coordinates, double minX, double minY, double maxX, double maxY, RING_TYPE ringType) {
		this.coordinates = coordinates;
		this.extent = new double[] { minX, minY, maxX, maxY };
		this.ringType = ringType;
	}

	public DoubleBuilder getCoordinates() {
		return coordinates;
	}

	/**
	 * @return [xmin, ymin, xmax, ymax]
	 */
	public double[] getExtent() {
		return extent;
	}

	public RING_TYPE getRingType() {
		return ringType;
	}
}
