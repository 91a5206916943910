/*
 * Yields ints from start toward end by step, counting down when step is zero or negative; for (1,
 * 5, 2) next returns 1, then 3, then 5, after which hasNext is false.
 */
package app.util.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class IntProgressionIterator implements Iterator, KMappedMarker {
    public final int step;
    public final int last;
    public boolean hasMore;
    public int nextValue;

    public IntProgressionIterator(int start, int end, int step) {
        int first = 0;
        this.step = step;
        this.last = end;
        boolean notEmpty = true;
        // A range that runs the wrong way for its step is empty: hasMore starts false and
        // nextValue is end, so the first call to next throws.
        if (step <= 0 ? start < end : start > end) {
            notEmpty = false;
        }
        this.hasMore = notEmpty;
        if (!notEmpty) {
            first = end;
        } else {
            first = start;
        }
        this.nextValue = first;
    }

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public Object next() {
        int value = this.nextValue;
        // Stopping relies on the value equaling last exactly; that final value is returned once,
        // and any further call throws.
        if (value == this.last) {
            if (this.hasMore) {
                this.hasMore = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.nextValue = this.step + value;
        }
        return Integer.valueOf(value);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
