/*
 * Implements many menu, inset, accessibility, Flow and DataStore callbacks in one class, with
 * behaviour chosen by the kind number and the target object. Each method casts target to the type
 * it needs, so a call whose target is the wrong type throws ClassCastException. Menu callbacks
 * forward to a presenter's callback or to a listening context. The inset callbacks adjust drawing
 * and layout of app bars, toolbars, scrim frames and coordinator layouts, or add to a navigation
 * rail's padding. The Flow and DataStore members delegate straight to the target. target is
 * mutable and read on every call.
 */
package ui.adapter

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.menu.BaseMenuPresenter
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.appcompat.view.menu.SubMenuBuilder
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.datastore.core.DataStore
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.internal.ScrimInsetsFrameLayout
import com.google.android.material.internal.ViewUtils
import com.google.android.material.navigation.NavigationView
import com.google.android.material.navigationrail.NavigationRailView
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

open class ListenerAdapter(@JvmField val kind: Int, @JvmField var target: Any?) : MenuPresenter.Callback, MenuBuilder.Callback,
    Flow<Any?>, OnApplyWindowInsetsListener, DataStore<Any?>, ViewUtils.OnApplyWindowInsetsListener, AccessibilityViewCommand {

    /**
     * Uses kind 22 with the group's overlay as the target.
     */
    constructor(group: ViewGroup) : this(22, group.overlay)

    // kind 1 keeps no target, every other kind starts with an empty set
    constructor(kind: Int) : this(kind, if (kind == 1) null else HashSet<Any?>())

    /**
     * A lambda becomes the target with kind 14.
     */
    constructor(block: Function1<*, *>) : this(14, block as kotlin.jvm.internal.Lambda<*>)

    private fun onCloseMenu(menu: MenuBuilder?) {}

    private fun onSubMenuSelected(menu: MenuBuilder?) {
    }

    /**
     * A submenu closes its whole root menu, without closing all menus, before the close is
     * forwarded.
     */
    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        if (menu is SubMenuBuilder) {
            menu.rootMenu.close(false)
        }
        // The target must be a BaseMenuPresenter, and nothing is forwarded while its callback is null.
        val callback = (target as BaseMenuPresenter).callback
        callback?.onCloseMenu(menu, allMenusAreClosing)
    }

    override fun perform(drawerView: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        val drawerLayout = target as DrawerLayout
        // Returns false without acting when the drawer is closed or locked open. Otherwise closeDrawer runs
        // and the call counts as handled.
        if (!drawerLayout.isDrawerOpen(drawerView) || drawerLayout.getDrawerLockMode(drawerView) == DrawerLayout.LOCK_MODE_LOCKED_OPEN) return false
        drawerLayout.closeDrawer(drawerView, true)
        return true
    }

    /**
     * For kind 6, the target is an ActionMenuView. When its parent is a Toolbar whose context is
     * an Activity, the item goes to that Activity's onMenuItemSelected with feature id 0.
     * Otherwise it returns false.
     */
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        when (kind) {
            6 -> {
                val presenter = (target as ActionMenuView).parent
                if (presenter is Toolbar) {
                    var handled = false
                    if (!handled) {
                        // The safe cast means a context that is not an Activity simply yields
                        // false.
                        val callback = presenter.context as? android.app.Activity
                        handled = if (callback != null) callback.onMenuItemSelected(0, item) else false
                    }
                    return handled
                }
                return false
            }
            23 -> {
                // The cast only checks the target's type; kind 23 never handles the item.
                target as com.google.android.material.navigation.NavigationBarView
                return false
            }
            else -> {
                // Every kind other than 6 and 23 expects a NavigationView and hands the item to
                // its context, if that context listens for navigation items.
                val listener = (target as NavigationView).context
                // The drawer handler itself is MainActivity.onNavigationItemSelected.
                return listener is NavigationView.OnNavigationItemSelectedListener && listener.onNavigationItemSelected(item)
            }
        }
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        (target as Flow<*>).collect(collector)
    }

    fun e(newState: Int) {
    }

    /**
     * Kind 17 adjusts an AppBarLayout and kind 18 a CollapsingToolbarLayout. Kind 21 handles a
     * ScrimInsetsFrameLayout, and every other kind treats the target as a CoordinatorLayout.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (kind) {
            17 -> {
                val appBarLayout = target as AppBarLayout
                val newInsets: WindowInsetsCompat? = if (appBarLayout.fitsSystemWindows) insets else null
                if (newInsets != null) {
                    // Drawing stays on only with a status-bar foreground and a positive top inset.
                    // For example, a foreground with a top inset of 24 gives
                    // setWillNotDraw(false).
                    appBarLayout.setWillNotDraw(!(appBarLayout.statusBarForeground != null && newInsets.systemWindowInsetTop > 0))
                    appBarLayout.requestLayout()
                }
                return insets
            }
            18 -> {
                val toolbarLayout = target as CollapsingToolbarLayout
                val newInsets: WindowInsetsCompat? = if (toolbarLayout.fitsSystemWindows) insets else null
                if (newInsets != null) {
                    toolbarLayout.requestLayout()
                }
                // This kind needs non-null insets and returns them consumed instead of the insets
                // passed in.
                return insets.consumeSystemWindowInsets()
            }
            21 -> {
                val frameLayout = target as ScrimInsetsFrameLayout
                // Drawing is skipped when there are no system window insets or no background;
                // either way, a redraw is posted.
                frameLayout.setWillNotDraw(insets.systemWindowInsets == androidx.core.graphics.Insets.NONE || frameLayout.background == null)
                frameLayout.postInvalidateOnAnimation()
                return insets.consumeSystemWindowInsets()
            }
            else -> {
                val coordinatorLayout = target as CoordinatorLayout
                // Insets equal to the last ones applied cause no work, and the insets are returned
                // unchanged.
                if (coordinatorLayout.lastWindowInsets != insets) {
                    val hasTopInset = insets.systemWindowInsetTop > 0
                    // The view skips drawing only when the top inset is not positive and there is no
                    // background.
                    coordinatorLayout.setWillNotDraw(!hasTopInset && coordinatorLayout.background == null)
                    if (!insets.isConsumed) {
                        // stops at the first fitting child with a behavior once the insets are consumed
                        for (i in 0 until coordinatorLayout.childCount) {
                            val child = coordinatorLayout.getChildAt(i)
                            if (child.fitsSystemWindows &&
                                (child.layoutParams as CoordinatorLayout.LayoutParams).behavior != null &&
                                insets.isConsumed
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

    /**
     * No kind has a branch, so every call does nothing.
     */
    override fun onMenuModeChange(menu: MenuBuilder) {
        when (kind) {
            else -> {}
        }
    }

    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        val presenter = target as BaseMenuPresenter
        // The presenter's own menu is never forwarded. Any other menu must be a SubMenuBuilder,
        // which goes to the presenter's callback.
        if (menu !is SubMenuBuilder) return false
        val callback = presenter.callback
        if (callback != null) {
            return callback.onOpenSubMenu(menu)
        }
        return false
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun updateData(transform: suspend (Any?) -> Any?): Any? {
        // The caller's transform is wrapped in a lambda and run by the target DataStore's own
        // update.
        return (target as DataStore<Any?>).updateData { transform(it) }
    }

    fun j(allow: Int) {
    }

    fun k(opacity: Int, f: Float) {
    }

    @Suppress("UNCHECKED_CAST")
    override val data: Flow<Any?>
        get() = (target as DataStore<Any?>).data

    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat, initialPadding: ViewUtils.RelativePadding): WindowInsetsCompat {
        val insets = windowInsets.getInsets(519)
        val railView = target as NavigationRailView
        val fitTop: Boolean = railView.fitsSystemWindows
        if (fitTop) {
            // The padding object is changed in place. For example, a starting top of 8 and an
            // inset top of 24 give 32.
            initialPadding.top += insets.top
        }
        val fitBottom: Boolean = railView.fitsSystemWindows
        if (fitBottom) {
            initialPadding.bottom += insets.bottom
        }
        val fitStart: Boolean = railView.fitsSystemWindows
        if (fitStart) {
            // The start side takes the right inset in a right-to-left layout, otherwise the left.
            initialPadding.start += if (ViewUtils.isLayoutRtl(view)) insets.right else insets.left
        }
        // The end padding keeps its initial value, and the insets are returned without being
        // consumed.
        view.setPaddingRelative(initialPadding.start, initialPadding.top, initialPadding.end, initialPadding.bottom)
        return windowInsets
    }

    @Suppress("UNCHECKED_CAST")
    fun snapshot(): Set<Any?> {
        // The lock is taken on the set itself. The result is an unmodifiable view, not a copy, so
        // later changes to the set show through it.
        synchronized(target as HashSet<Any?>) {
            return Collections.unmodifiableSet(target as HashSet<Any?>)
        }
    }

    fun fail(e: Exception) {
        // completeExceptionally only takes effect if the future has not already completed.
        val future = target as java.util.concurrent.CompletableFuture<*>
        future.completeExceptionally(e)
    }

    companion object {
        /**
         * Volatile and static, so one value is shared and visible across all threads.
         */
        @Volatile
        @JvmField
        var indicatorColor: ListenerAdapter? = null
    }
}
