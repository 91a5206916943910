package accessibility;

import app.wrapper.TaggedWrapper;

/** Stands in for androidx.core AccessibilityNodeProviderCompat's private API 26 platform provider. */
public final class NodeProvider26 extends NodeProviderLegacy {
    public NodeProvider26(TaggedWrapper compat) {
        super(compat);
    }
}
