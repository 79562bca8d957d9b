package com.gartalix.spatial.geofeature;

import com.gartalix.commons.util.BuilderCreator;
import com.gartalix.commons.util.DoubleBuilder;
import com.gartalix.spatial.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 解码后的几何: 几何类型、SRID、坐标维数 (2 或 3) 及按 GeoPart 存放的坐标, 并记录整体外包框.
 */
public class GeoBuffer {

	private final Constants.GEO_TYPE geoType;

	private final Integer srid;

	private final int dimension;

	private final List<GeoPart> parts = new ArrayList<GeoPart>();

	private double[] extent;

	/**
	 * @param dimension 每个坐标的 double 个数, 2 (x,y) 或 3 (x,y,z)
	 */
	public GeoBuffer(Constants.GEO_TYPE geoType, Integer srid, int dimension) {
		this.geoType = geoType;
		this.srid = srid;
		this.dimension = dimension;
	}

	/**
	 * Adds a one-coordinate part; z is kept only when the dimension is 3.
	 */
	public void addPoint(double x, double y, double z) {
		DoubleBuilder coordinates = BuilderCreator.createDouble(dimension);
		coordinates.append(x).append(y);
		if (dimension == 3) {
			coordinates.append(z);
		}
		addPart(new GeoPart(coordinates, x, y, x, y, null));
	}

	public void addLinePart(DoubleBuilder coordinates, double minX, double minY, double maxX, double maxY) {
		addPart(new GeoPart(coordinates, minX, minY, maxX, maxY, null));
	}

	public void addPolygonPart(DoubleBuilder coordinates, double minX, double minY, double maxX, double maxY,
			GeoPart.RING_TYPE ringType) {
		addPart(new GeoPart(coordinates, minX, minY, maxX, maxY, ringType));
	}

	private void addPart(GeoPart part) {
		parts.add(part);
		double[] e = part.getExtent();
		if (extent == null) {
			extent = e.clone();
		} else {
			extent[0] = Math.min(extent[0], e[0]);
			extent[1] = Math.min(extent[1], e[1]);
			extent[2] = Math.max(extent[2], e[2]);
			extent[3] = Math.max(extent[3], e[3]);
		}
	}

	public Constants.GEO_TYPE getGeoType() {
		return geoType;
	}

	public Integer getSrid() {
		return srid;
	}

	public int getDimension() {
		return dimension;
	}

	public List<GeoPart> getParts() {
		return parts;
	}

	/**
	 * @return [xmin, ymin, xmax, ymax] of all parts, or null when there is none
	 */
	public double[] getExtent() {
		return extent;
	}
}
