// Stand-in for com.google.android.gms.drive.MetadataBuffer of Google Play services (local Drive
// replacement): the entries of a folder listing.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata> {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = new ArrayList<Metadata>(items);
    }

    public int getCount() {
        return items.size();
    }

    public void release() {
        items.clear();
    }

    @Override
    public Iterator<Metadata> iterator() {
        return items.iterator();
    }
}
