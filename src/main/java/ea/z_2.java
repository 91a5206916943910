/*
 * Holds two arrays of the given size, one for plain values and one for ThreadContextElement
 * entries.
 */
package ea;

import kotlinx.coroutines.ThreadContextElement;

public final class z_2 {
    public final Object[] a;
    public final ThreadContextElement[] b;

    public z_2(int size, kotlin.coroutines.CoroutineContext context) {
        a = new Object[size];
        b = new ThreadContextElement[size];
    }
}
