package accessibility;

import app.wrapper.TaggedWrapper;

/** The node provider used from API 26 on. */
public final class NodeProvider26 extends NodeProviderLegacy {
    public NodeProvider26(TaggedWrapper compat) {
        super(compat);
    }
}
