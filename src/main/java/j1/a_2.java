package j1;

import android.text.Editable;

/**
 * Stands in for emoji2's EmojiEditableFactory (emoji2 is not on the build): a is the lock that
 * guards the creation of the one instance b; c is the platform's DynamicLayout watcher class when found.
 */
public final class a_2 extends Editable.Factory {
    public static final Object a = new Object();
    public static volatile a_2 b;
    public static Class c;
}
