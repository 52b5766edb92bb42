package com.telnonor.carmaintenance;

/**
 * Implemented by the activity that hosts OneItemListFragment and ColorItemListFragment; the lists
 * check for it when attached and call no method on it, so it declares none.
 */
public interface OnItemSelectedListener {
}
