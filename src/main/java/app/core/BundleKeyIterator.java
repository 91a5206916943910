package app.core;

import com.google.android.gms.measurement.internal.zzau;

import java.util.Iterator;

/**
 * Iterates the keys of source.bundle; removal is refused, so the map cannot change through this
 * iterator.
 */
public final class BundleKeyIterator implements Iterator {
    public final Iterator keyIterator;

    public BundleKeyIterator(zzau source) {
        keyIterator = source.bundle.keySet().iterator();
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return keyIterator.hasNext();
    }

    @Override // java.util.Iterator
    public final Object next() {
        // A non-String key throws ClassCastException here.
        return (String) keyIterator.next();
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Remove not supported");
    }
}
