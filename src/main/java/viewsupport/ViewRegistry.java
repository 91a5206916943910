package viewsupport;

import android.view.View;

import java.util.WeakHashMap;

/**
 * The view map that the decompiled code reads before each elevation call (ViewCompat keeps its
 * own privately); nothing is stored in it.
 */
public final class ViewRegistry {
    public static final WeakHashMap<View, Object> viewMap = new WeakHashMap<>();
}
