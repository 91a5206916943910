/*
 * Links one typed point on a ConstraintWidget to a point on another, recording a margin and a gone
 * margin, and keeps the reverse set of points that link to it. Links are made through b, which
 * checks type compatibility with i unless forced, and undone through j, which also removes this
 * point from its target's reverse set, so f and a stay in step. Layout code reads the effective
 * margin from e, a resolved position stored by l and read by d, and a solver variable from k,
 * while c and g walk the reverse set.
 */
package w;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import androidx.constraintlayout.core.SolverVariable;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.Guideline;
import androidx.constraintlayout.core.widgets.analyzer.Grouping;
import androidx.constraintlayout.core.widgets.analyzer.WidgetGroup;

public final class c_2 {
    /**
     * Integer.MIN_VALUE means no gone margin is set, and e then always returns g.
     */
    public int h;
    /**
     * Created on the first incoming link and set back to null when the last one leaves, so null
     * means nothing links here.
     */
    public HashSet a = null;
    public int g = 0;
    public final ConstraintWidget d;
    /**
     * d returns 0 until l sets this flag together with b.
     */
    public boolean c;
    public int b;
    public SolverVariable i;
    public c_2 f;
    /**
     * One-based index into ConstraintAnchor.Type.values(), as toString and the switches use it.
     */
    public final int e;

    public c_2(ConstraintWidget owner, int type) {
        this.h = Integer.MIN_VALUE;
        this.d = owner;
        this.e = type;
    }

    public final void a(c_2 target, int margin) {
        b(target, margin, Integer.MIN_VALUE, false);
    }

    /**
     * A null target unlinks through j and still returns true; an incompatible target without force
     * returns false and leaves every field unchanged.
     */
    public final boolean b(c_2 target, int margin, int goneMargin, boolean forceConnection) {
        if (target == null) {
            j();
            return true;
        } else if (forceConnection || i(target)) {
            this.f = target;
            if (target.a == null) {
                // The reverse set is created lazily, so the target registers this point even if
                // nothing linked to it before.
                target.a = new HashSet();
            }
            HashSet hashSet = this.f.a;
            if (hashSet != null) {
                hashSet.add(this);
            }
            this.g = margin;
            this.h = goneMargin;
            return true;
        } else {
            return false;
        }
    }

    public final void c(int i, ArrayList runs, WidgetGroup collector) {
        HashSet hashSet = this.a;
        if (hashSet != null) {
            Iterator iterator = hashSet.iterator();
            while (iterator.hasNext()) {
                // Each point that links here hands its owner widget to the dependent search.
                Grouping.findDependents(((c_2) iterator.next()).d, i, runs, collector);
            }
        }
    }

    public final int d() {
        return !this.c ? 0 : this.b;
    }

    public final int e() {
        // Visibility 8 is gone, and a gone owner always has a margin of 0.
        if (this.d.getVisibility() == 8) {
            return 0;
        }
        int i2 = this.h;
        if (i2 == Integer.MIN_VALUE) {
            return this.g;
        }
        c_2 constraintAnchor = this.f;
        // The gone margin is used only when the target's owner is gone: with g=16 and h=4, a gone
        // target gives 4 and a visible one gives 16.
        return (constraintAnchor == null || constraintAnchor.d.getVisibility() != 8) ? this.g : i2;
    }

    public final ConstraintAnchor f() {
        int i = this.e;
        // Types 2 to 5 return the owner's mRight, mBottom, mLeft and mTop in that order; types 1
        // and 6 to 9 return null.
        switch (i - 1) {
            case 0:
            case 5:
            case 6:
            case 7:
            case 8:
                return null;
            case 1:
                return this.d.mRight;
            case 2:
                return this.d.mBottom;
            case 3:
                return this.d.mLeft;
            case 4:
                return this.d.mTop;
            default:
                throw new AssertionError(ConstraintAnchor.Type.values()[i - 1].name());
        }
    }

    public final boolean g() {
        HashSet hashSet = this.a;
        if (hashSet == null) {
            return false;
        }
        Iterator iterator = hashSet.iterator();
        while (iterator.hasNext()) {
            // True as soon as one incoming point's owner has its matching anchor from f connected.
            if (((c_2) iterator.next()).f().isConnected()) {
                return true;
            }
        }
        return false;
    }

    public final boolean h() {
        return this.f != null;
    }

    public final boolean i(c_2 constraintAnchor) {
        if (constraintAnchor == null) {
            return false;
        }
        ConstraintWidget constraintWidget = constraintAnchor.d;
        int i = constraintAnchor.e;
        int i2 = this.e;
        if (i == i2) {
            // Matching types are compatible, except that type 6 also needs both owners to report a
            // baseline.
            return (i2 != 6 || (constraintWidget.getHasBaseline() && this.d.getHasBaseline())) ? true : false;
        }
        boolean z = true;
        switch (i2 - 1) {
            case 0:
            case 7:
            case 8:
                return false;
            case 1:
            case 3:
                // Types 2 and 4 accept each other; a Guideline target also accepts type 8, so 2 to
                // 4 is true and 2 to 3 is false.
                z = (i == 2 || i == 4) ? true : false;
                if (constraintWidget instanceof Guideline) {
                    return z || i == 8;
                }
                return z;
            case 2:
            case 4:
                // Types 3 and 5 accept each other, and a Guideline target also accepts type 9.
                z = (i == 3 || i == 5) ? true : false;
                if (constraintWidget instanceof Guideline) {
                    return z || i == 9;
                }
                return z;
            case 5:
                if (i == 2 || i == 4) {
                    return false;
                }
                break;
            case 6:
                // Types 6 and 7 reject only the listed targets and accept every other type through
                // z, which stays true.
                if (i == 6 || i == 8 || i == 9) {
                    return false;
                }
                break;
            default:
                throw new AssertionError(ConstraintAnchor.Type.values()[i2 - 1].name());
        }
        return z;
    }

    public final void j() {
        c_2 constraintAnchor = this.f;
        if (constraintAnchor != null) {
            HashSet hashSet = constraintAnchor.a;
            if (hashSet != null) {
                hashSet.remove(this);
                // Dropping the emptied set keeps null as the single way of saying nothing links
                // here.
                if (this.f.a.size() == 0) {
                    this.f.a = null;
                }
            }
        }
        // Only this point's own reverse set is dropped; the points in it keep their f references.
        this.a = null;
        this.f = null;
        this.g = 0;
        this.h = Integer.MIN_VALUE;
        this.c = false;
        this.b = 0;
    }

    public final void k() {
        SolverVariable objectPool = this.i;
        if (objectPool == null) {
            // The variable is created once and reset on later calls, so the same instance is
            // reused.
            this.i = new SolverVariable(SolverVariable.Type.UNRESTRICTED, null);
        } else {
            objectPool.reset();
        }
    }

    public final void l(int i) {
        this.b = i;
        this.c = true;
    }

    @Override
    public final String toString() {
        return this.d.getDebugName() + ":" + ConstraintAnchor.Type.values()[this.e - 1].name();
    }
}
