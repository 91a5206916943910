package app.timer.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * UI model that holds one parameter row.
 *
 * @property index Index of this parameter.
 * @property name Parameter name.
 * @property value Parameter value.
 * @property enabled Enabled state of the parameter.
 */
public final class Parameter {
    public final int index;
    public String name;
    public String value;
    public boolean enabled;

    /**
     * value must be non-null; name may be null and enabled starts false.
     */
    public Parameter(int index, String name, String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.index = index;
        this.name = name;
        this.value = value;
    }
}
