package com.gartalix.spatial.oracle;

import org.locationtech.jts.geom.CoordinateSequence;

/**
 * A coordinate sequence that may carry per-coordinate attributes besides its ordinates, created by
 * {@link CoordinateAccessFactory}.
 */
public interface CoordinateAccess extends CoordinateSequence {
}
