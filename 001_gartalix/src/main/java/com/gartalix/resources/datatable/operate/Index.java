package com.gartalix.resources.datatable.operate;

import com.gartalix.resources.datatable.operate.AbstractIndex;
import com.gartalix.resources.datatable.operate.IIndex;

/**
 * Adds no members of its own. It is the concrete index type used by table builders.
 */
public class Index extends AbstractIndex implements IIndex {
}
