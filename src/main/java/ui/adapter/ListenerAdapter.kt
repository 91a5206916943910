package ui.adapter

import app.devices.g_2
import app.devices.h0_2
import app.devices.u_2
import android.graphics.Rect
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.p0_2
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.i3_2
import androidx.appcompat.widget.l_2
import androidx.appcompat.widget.v0_2
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.g0_2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.internal.ScrimInsetsFrameLayout
import com.google.android.material.internal.h
import com.google.android.material.internal.j0_2
import com.google.android.material.internal.k0_2
import com.google.android.material.navigation.NavigationView
import com.google.android.material.navigationrail.NavigationRailView
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.coroutineContext
import m.c0_2
import m.i_2
import m.k_2
import m.v_2
import t0.o_2
import t0.t1_2
import u0.p_2

/**
 * One adapter serves many callbacks. `kind` picks the behaviour and `target` must be the type that
 * kind casts to, or a ClassCastException is thrown.
 */
open class ListenerAdapter(@JvmField val kind: Int, @JvmField var target: Any?) : v_2, i_2, v0_2,
    ca.b_2<Any?>, o_2, com.google.android.material.button.a_2, h, g_2<Any?>, j0_2, p_2 {

    /**
     * Kind 22 takes the group's overlay as target.
     */
    constructor(group: ViewGroup) : this(22, group.overlay)

    // kind 1 keeps no target, every other kind starts with an empty set
    constructor(kind: Int) : this(kind, if (kind == 1) null else HashSet<Any?>())

    /**
     * Kind 14 keeps the function itself as target.
     */
    constructor(block: Function1<*, *>) : this(14, block as q9.h)

    private fun onCloseMenu(menu: k_2?) {}

    private fun onSubMenuSelected(menu: k_2?) {
    }

    override fun a(menu: k_2?, allMenusAreClosing: Boolean) {
        if (menu is c0_2) {
            menu.z.k().c(false)
        }
        // The target must be l_2, and nothing is forwarded while its r is null.
        val callback = (target as l_2).r
        callback?.a(menu, allMenusAreClosing)
    }

    override fun b(drawerView: View): Boolean {
        val drawerLayout = target as DrawerLayout
        // Returns false without acting when k rejects the view or f reports 2. Otherwise b runs
        // and the call counts as handled.
        if (!DrawerLayout.k(drawerView) || drawerLayout.f(drawerView) == 2) return false
        drawerLayout.b(drawerView, true)
        return true
    }

    override fun c(menu: k_2?, item: MenuItem?): Boolean {
        // Kind 23 always returns false, and the default branch also returns false in every path.
        when (kind) {
            6 -> {
                val presenter = (target as ActionMenuView).N
                if (presenter != null) {
                    val toolbar: Toolbar = (presenter as i3_2).n
                    var handled = false
                    // The first provider whose a.o() is true handles the item. V is asked only if
                    // none does.
                    for (provider in toolbar.T.p as CopyOnWriteArrayList<*>) {
                        if ((provider as g0_2).a.o()) {
                            handled = true
                            break
                        }
                    }
                    if (!handled) {
                        val callback = toolbar.V
                        handled = if (callback != null) (callback as p0_2).n.h.onMenuItemSelected(0, item) else false
                    }
                    return handled
                }
                return false
            }
            23 -> {
                target as com.google.android.material.navigation.o_2
                return false
            }
            else -> {
                val listener = (target as NavigationView).w
                // The drawer handler itself is MainActivity.onNavigationItemSelected.
                return listener != null && (listener as NavigationView.OnNavigationItemSelectedListener).onNavigationItemSelected(item!!)
            }
        }
    }

    override suspend fun d(collector: ca.c_2<Any?>) {
        val safeCollector = da.h(collector, coroutineContext)
        try {
            (target as u_2).g(safeCollector)
        } finally {
            safeCollector.o()
        }
    }

    override fun e(newState: Int) {
    }

    override fun f(view: View?, insets: t1_2?): t1_2? {
        when (kind) {
            17 -> {
                val appBarLayout = target as AppBarLayout
                // Insets are kept only when the view fits system windows. Relayout happens only
                // when the kept value changes.
                val newInsets: t1_2? = if (appBarLayout.fitsSystemWindows) insets else null
                if (appBarLayout.t != newInsets) {
                    appBarLayout.t = newInsets
                    appBarLayout.setWillNotDraw(!(appBarLayout.I != null && appBarLayout.topInset > 0))
                    appBarLayout.requestLayout()
                }
                return insets
            }
            18 -> {
                val toolbarLayout = target as CollapsingToolbarLayout
                val newInsets: t1_2? = if (toolbarLayout.fitsSystemWindows) insets else null
                if (toolbarLayout.N != newInsets) {
                    toolbarLayout.N = newInsets
                    toolbarLayout.requestLayout()
                }
                // This kind needs non-null insets and returns a.c() of them instead of the insets
                // passed in.
                return insets!!.a.c()
            }
            21 -> {
                val frameLayout = target as ScrimInsetsFrameLayout
                if (frameLayout.o == null) {
                    // The Rect is created once and reused on later calls.
                    frameLayout.o = Rect()
                }
                val rect = frameLayout.o
                rect.set(insets!!.b(), insets.d(), insets.c(), insets.a())
                val impl = insets.a
                frameLayout.e(insets)
                frameLayout.setWillNotDraw(impl.k() == k0.c_2.e || frameLayout.n == null)
                frameLayout.postInvalidateOnAnimation()
                return impl.c()
            }
            else -> {
                val impl = insets!!.a
                val coordinatorLayout = target as CoordinatorLayout
                if (coordinatorLayout.A != insets) {
                    coordinatorLayout.A = insets
                    val hasTopInset = insets.d() > 0
                    coordinatorLayout.B = hasTopInset
                    // The view skips drawing only when d() is not positive and there is no
                    // background.
                    coordinatorLayout.setWillNotDraw(!hasTopInset && coordinatorLayout.background == null)
                    if (!impl.n()) {
                        // stops at the first fitting child with a behavior once the insets are consumed
                        for (i in 0 until coordinatorLayout.childCount) {
                            val child = coordinatorLayout.getChildAt(i)
                            if (child.fitsSystemWindows &&
                                (child.layoutParams as androidx.coordinatorlayout.widget.c_2).a != null &&
                                impl.n()
                            ) {
                                break
                            }
                        }
                    }
                    coordinatorLayout.requestLayout()
                }
                return insets
            }
        }
    }

    override fun g(menu: k_2?) {
        when (kind) {
            6 -> {
                (target as ActionMenuView).I?.g(menu)
            }
            else -> {}
        }
    }

    override fun h(menu: k_2?): Boolean {
        val presenter = target as l_2
        // The presenter's own menu is never forwarded. Any other menu must be c0_2, and its A.a_3
        // is stored in L before forwarding.
        if (menu === presenter.p) return false
        presenter.L = (menu as c0_2).A.a_3
        val callback = presenter.r
        if (callback != null) {
            return callback.h(menu)
        }
        return false
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun i(transform: suspend (Any?) -> Any?): Any? {
        return (target as h0_2<Any?>).i { transform(it) }
    }

    override fun j(allow: Int) {
    }

    override fun k(opacity: Int, f: Float) {
    }

    @Suppress("UNCHECKED_CAST")
    override fun l(): ca.b_2<Any?> {
        return (target as h0_2<Any?>).p
    }

    override fun m(view: View, windowInsets: t1_2, initialPadding: k0_2): t1_2 {
        val insets = windowInsets.a.f(519)
        val railView = target as NavigationRailView
        // A null flag means not set, so fitsSystemWindows decides.
        val fitTop: Boolean = railView.t ?: railView.fitsSystemWindows
        if (fitTop) {
            initialPadding.b += insets.b
        }
        val fitBottom: Boolean = railView.u ?: railView.fitsSystemWindows
        if (fitBottom) {
            initialPadding.d += insets.d
        }
        val fitStart: Boolean = railView.v ?: railView.fitsSystemWindows
        if (fitStart) {
            // The start side takes c when g0_2.n(view) is true, otherwise a.
            initialPadding.a += if (com.google.android.material.internal.g0_2.n(view)) insets.c else insets.a
        }
        view.setPaddingRelative(initialPadding.a, initialPadding.b, initialPadding.c, initialPadding.d)
        // The insets are returned as received.
        return windowInsets
    }

    @Suppress("UNCHECKED_CAST")
    fun snapshot(): Set<Any?> {
        // Returns a read-only view of the set, not a copy, so later changes show through it.
        synchronized(target as HashSet<Any?>) {
            return Collections.unmodifiableSet(target as HashSet<Any?>)
        }
    }

    fun fail(e: Exception) {
        val future = target as c6.i_2
        val failure = t.d_2(e)
        // t.i_2.c runs only when the first call returns true.
        if (t.i_2.s.c(future, null, failure)) {
            t.i_2.c(future)
        }
    }

    companion object {
        /**
         * Volatile, so a write is seen by other threads without locking.
         */
        @Volatile
        @JvmField
        var indicatorColor: ListenerAdapter? = null
    }
}
