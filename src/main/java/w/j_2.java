/*
 * Keeps a growable array of child widgets, adds them to a WidgetGroup and searches their
 * dependents, and rebuilds the array against a mapping when the widget is copied.
 */
package w;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.analyzer.Grouping;
import androidx.constraintlayout.core.widgets.analyzer.WidgetGroup;

public class j_2 extends ConstraintWidget {
    /**
     * Only the first v0 entries are children; the rest of the array is spare capacity.
     */
    public ConstraintWidget[] u0 = new ConstraintWidget[4];
    public int v0 = 0;

    public final void S(ConstraintWidget constraintWidget) {
        // Adding the widget itself or null does nothing.
        if (constraintWidget != this && constraintWidget != null) {
            int i = this.v0 + 1;
            ConstraintWidget[] constraintWidgetArr = this.u0;
            // With capacity 4 and 4 children, adding a fifth gives i=5, so the array doubles to 8
            // before the store.
            if (i > constraintWidgetArr.length) {
                this.u0 = (ConstraintWidget[]) Arrays.copyOf(constraintWidgetArr, constraintWidgetArr.length * 2);
            }
            ConstraintWidget[] constraintWidgetArr2 = this.u0;
            int i2 = this.v0;
            constraintWidgetArr2[i2] = constraintWidget;
            this.v0 = i2 + 1;
        }
    }

    public final void T(int i, ArrayList arrayList, WidgetGroup widgetCollector) {
        int i2 = 0;
        // Every child is put into the collector before any dependent search starts, so all
        // children are already in it when findDependents runs.
        for (int i3 = 0; i3 < this.v0; i3++) {
            ConstraintWidget constraintWidget = this.u0[i3];
            widgetCollector.add(constraintWidget);
        }
        while (i2 < this.v0) {
            Grouping.findDependents(this.u0[i2], i, arrayList, widgetCollector);
            i2++;
        }
    }

    public void U() {
    }

    @Override
    public void copy(ConstraintWidget constraintWidget, HashMap hashMap) {
        super.copy(constraintWidget, hashMap);
        j_2 widgetContainer = (j_2) constraintWidget;
        // The count is reset so only remapped children remain; a child missing from hashMap maps
        // to null and S skips it.
        this.v0 = 0;
        int i = widgetContainer.v0;
        for (int i2 = 0; i2 < i; i2++) {
            S((ConstraintWidget) hashMap.get(widgetContainer.u0[i2]));
        }
    }
}
