/*
 * Callback through which FragmentTabListener reports the tag of a newly selected fragment.
 */
package com.telnonor.carmaintenance;

public interface TagChangeListener {
    void onTagSelected(String tag);
}
