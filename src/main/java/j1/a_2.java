package j1;

import android.text.Editable;
import android.text.SpannableStringBuilder;

/**
 * The shared Editable factory of emoji-aware EditTexts: a is the lock that guards the creation of
 * the one instance b; c is the platform's DynamicLayout watcher class when found.
 */
public final class a_2 extends Editable.Factory {
    public static final Object a = new Object();
    public static volatile a_2 b;
    public static Class c;

    @Override
    public Editable newEditable(CharSequence source) {
        return new SpannableStringBuilder(source);
    }
}
