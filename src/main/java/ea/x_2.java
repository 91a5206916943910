/*
 * Supplies three shared two-argument fold steps over coroutine context elements, chosen by the
 * kind stored in o. p counts ThreadContextElement items, q picks the first one, and r returns its
 * accumulator unchanged.
 */
package ea;

import kotlin.coroutines.CoroutineContext.Element;

import kotlinx.coroutines.ThreadContextElement;

public final class x_2 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {

    public static final x_2 p = new x_2(2, 0);
    public static final x_2 q = new x_2(2, 1);
    public static final x_2 r = new x_2(2, 2);

    public final int o;

    public x_2(int arity, int kind) {
        super(arity);
        this.o = kind;
    }

    @Override
    public final Object invoke(Object acc, Object item) {
        switch (this.o) {
            case 0:
                // counts f1_2 elements; a count of zero yields the element itself
                Element revX = (Element) item;
                if (revX instanceof ThreadContextElement) {
                    int i = acc instanceof Integer ? (Integer) acc : 1;
                    // A non-Integer acc counts as 1. So a start of 0 becomes the first element
                    // itself, and the next ThreadContextElement then gives 2, while a start of 1
                    // gives 2, then 3.
                    acc = i == 0 ? revX : Integer.valueOf(i + 1);
                }
                return acc;
            case 1:
                // keeps the first f1_2 element
                ThreadContextElement rcvX = (ThreadContextElement) acc;
                revX = (Element) item;
                // Once acc is non-null it is returned as is, so later elements never replace it.
                // acc must be null or a ThreadContextElement, or the cast throws.
                if (rcvX == null) {
                    rcvX = (ThreadContextElement) (revX instanceof ThreadContextElement ? revX : null);
                }
                return rcvX;
            default:
                // passes the accumulated state through unchanged
                z_2 state = (z_2) acc;
                revX = (Element) item;
                return state;
        }
    }
}
