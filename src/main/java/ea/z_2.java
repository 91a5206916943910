package ea;

import z9.f1_2;

public final class z_2 {
    public final Object[] a;
    public final f1_2[] b;

    /**
     * Both arrays are created with the same length and start filled with nulls.
     */
    public z_2(int size, g9.i_2 context) {
        a = new Object[size];
        b = new f1_2[size];
    }
}
