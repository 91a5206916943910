/*
 * Forwards the platform's accessibility node provider calls to a TaggedWrapper. Node lookups by
 * virtual view id or by focus kind come back from the wrapper as compat infos and are unwrapped to
 * platform nodes, and actions go to the wrapper's handleCommand with their arguments unchanged.
 */
package accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.wrapper.TaggedWrapper;

/** Stands in for androidx.core AccessibilityNodeProviderCompat's private platform provider (TaggedWrapper tag 19). */
public class NodeProviderLegacy extends AccessibilityNodeProvider {
    public final TaggedWrapper compat;

    public NodeProviderLegacy(TaggedWrapper compat) {
        this.compat = compat;
    }

    @Override
    public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        AccessibilityNodeInfoCompat info = compat.providerFor(virtualViewId);
        // A null compat info gives null here rather than a call to unwrap on it.
        return info == null ? null : info.unwrap();
    }

    @Override
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return compat.handleCommand(virtualViewId, action, arguments);
    }

    @Override
    public AccessibilityNodeInfo findFocus(int focus) {
        // focus is the focus kind the platform asks about, passed to providerAt unchanged.
        AccessibilityNodeInfoCompat info = compat.providerAt(focus);
        return info == null ? null : info.unwrap();
    }
}
