/*
 * Declares no methods, so it serves only as a marker type.
 */
package com.telnonor.carmaintenance;

public interface TagSelectionListener {
}
