// Stand-in for com.google.android.gms.drive.j, the (obfuscated) MetadataBuffer of Google Play services
// (local Drive replacement): the entries of a folder listing.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class j implements Iterable<i> {
    private final List<i> items;

    j(List<i> items) {
        this.items = new ArrayList<i>(items);
    }

    /** getCount */
    public int b() {
        return items.size();
    }

    /** release */
    public void c() {
        items.clear();
    }

    @Override
    public Iterator<i> iterator() {
        return items.iterator();
    }
}
