/*
 * Collects doubles in a primitive array that doubles its length when full; size counts the values
 * actually appended.
 */
package com.gartalix.commons.util;

import java.util.Arrays;

/**
 * 可增长的 double 数组, 避免坐标装箱.
 */
public class DoubleBuilder {

	private double[] values;

	private int size;

	public DoubleBuilder(int capacity) {
		// At least one slot, so the doubling in append never stays at length zero.
		values = new double[Math.max(capacity, 1)];
	}

	public DoubleBuilder append(double value) {
		if (size == values.length) {
			// E.g. capacity 4: the fifth append grows the array to 8.
			values = Arrays.copyOf(values, values.length * 2);
		}
		values[size++] = value;
		return this;
	}

	/**
	 * Drops the unused capacity.
	 */
	public void trimToSize() {
		if (size < values.length) {
			values = Arrays.copyOf(values, size);
		}
	}

	public int size() {
		return size;
	}

	public double get(int index) {
		if (index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		return values[index];
	}
}
