package com.gartalix.spatial.oracle;

/**
 * An exception for reporting failure of a coordinate finder.
 * 
 */
public class FinderException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * A checked exception, so callers of a finder must handle failure.
	 */
	public FinderException(String msg) {
		super(msg);
	}
}
