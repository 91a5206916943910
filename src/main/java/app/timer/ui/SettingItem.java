package app.timer.ui;

/**
 * A single row in the Settings list.
 *
 * @property key Key of the setting row.
 * @property title Display label for the setting row.
 * @property summary Further text of the setting row.
 */
public final class SettingItem {
    /**
     * Fields are public and mutable; SettingAdapter displays only title.
     */
    public String key;
    public String title;
    public String summary;
}
