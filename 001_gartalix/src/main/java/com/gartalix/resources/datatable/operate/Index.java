/*
 * Concrete index that takes all its state and behaviour from AbstractIndex.
 */
package com.gartalix.resources.datatable.operate;

public class Index extends AbstractIndex implements IIndex {
}
