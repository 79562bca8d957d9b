package com.gartalix.resources.datatablebuilder.db.index;

import com.gartalix.resources.datatablebuilder.AbstractIndex;
import com.gartalix.resources.datatablebuilder.IIndex;

/**
 * Adds no members of its own. It is the concrete index type used by table builders.
 */
public class Index extends AbstractIndex implements IIndex {
}
