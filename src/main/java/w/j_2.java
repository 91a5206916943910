package w;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import x.p_2;

/**
 * Only the first v0 entries of u0 are children. Slots at index v0 and above are unused.
 */
public class j_2 extends e_2 {
    public e_2[] u0 = new e_2[4];
    public int v0 = 0;

    public final void S(e_2 constraintWidget) {
        if (constraintWidget != this && constraintWidget != null) {
            // The array doubles when full, for example from 4 to 8 to 16. Null and this container
            // itself are ignored.
            int i = this.v0 + 1;
            e_2[] constraintWidgetArr = this.u0;
            if (i > constraintWidgetArr.length) {
                this.u0 = (e_2[]) Arrays.copyOf(constraintWidgetArr, constraintWidgetArr.length * 2);
            }
            e_2[] constraintWidgetArr2 = this.u0;
            int i2 = this.v0;
            constraintWidgetArr2[i2] = constraintWidget;
            this.v0 = i2 + 1;
        }
    }

    public final void T(int i, ArrayList arrayList, p_2 widgetCollector) {
        int i2 = 0;
        // Every child is added to collector.a once, before any child is passed to x.j_2.b.
        for (int i3 = 0; i3 < this.v0; i3++) {
            e_2 constraintWidget = this.u0[i3];
            ArrayList widgets = widgetCollector.a;
            if (!widgets.contains(constraintWidget)) {
                widgets.add(constraintWidget);
            }
        }
        while (i2 < this.v0) {
            x.j_2.b(this.u0[i2], i, arrayList, widgetCollector);
            i2++;
        }
    }

    public void U() {
    }

    @Override
    public void g(e_2 constraintWidget, HashMap hashMap) {
        super.g(constraintWidget, hashMap);
        j_2 widgetContainer = (j_2) constraintWidget;
        // Children are rebuilt from hashMap lookups of the source children. Lookups that return
        // null are skipped by S, so unmapped children are dropped.
        this.v0 = 0;
        int i = widgetContainer.v0;
        for (int i2 = 0; i2 < i; i2++) {
            S((e_2) hashMap.get(widgetContainer.u0[i2]));
        }
    }
}
