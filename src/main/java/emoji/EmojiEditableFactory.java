package emoji;

import android.text.Editable;

/**
 * Stands in for emoji2's EmojiEditableFactory (emoji2 is not on the build): INSTANCE_LOCK guards
 * the creation of the one instance; watcherClass is the platform's DynamicLayout watcher class when
 * found.
 */
public final class EmojiEditableFactory extends Editable.Factory {
    public static final Object INSTANCE_LOCK = new Object();
    public static volatile EmojiEditableFactory instance;
    public static Class watcherClass;
}
