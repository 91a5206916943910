package app.timer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.background.TimerClickListener;
import app.dialog.DeviceListDialog;
import kotlin.jvm.internal.Intrinsics;
import ralvarel.webasto.R;

import java.util.ArrayList;

/**
 * RecyclerView adapter for the Settings list.
 *
 * - Each setting row is mapped from [SettingItem] in `items`.
 * - Inflates `R.layout.setting_item_row` for every row and reuses Views through [SettingViewHolder]
 *   so the list can scroll efficiently.
 * - Row clicks are reported to [DeviceListDialog].
 *
 * @property items Source list of settings rows to display.
 * @property listener Listener used to report clicks to the host dialog.
 */
public final class SettingAdapter extends RecyclerView.Adapter {
    public final ArrayList<SettingItem> items;
    public final DeviceListDialog listener;

    public SettingAdapter(ArrayList items, DeviceListDialog listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingViewHolder viewHolder = (SettingViewHolder) holder;
        ArrayList items = this.items;
        viewHolder.titleView.setText(((SettingItem) items.get(position)).title);
        // 8 is View.GONE, so the subtitle is always hidden and summary never shown.
        viewHolder.subtitleView.setVisibility(8);
        Object settingItem = items.get(position);
        Intrinsics.checkNotNullExpressionValue(settingItem, "get(...)");
        SettingItem item = (SettingItem) settingItem;
        DeviceListDialog listener = this.listener;
        // A null dialog fails here at bind time rather than later on click.
        Intrinsics.checkNotNullParameter(listener, "listener");
        // position is captured at bind; it stays current only as long as rows are rebound after
        // list changes.
        viewHolder.itemView.setOnClickListener(new TimerClickListener(listener, item, position, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item_row, parent, false);
        Intrinsics.checkNotNull(view);
        SettingViewHolder viewHolder = new SettingViewHolder(view);
        // The holder constructor leaves these fields null, so they are set here; a layout lacking
        // itemTitle or itemSubtitle throws.
        viewHolder.itemView = view;
        View title = view.findViewById(R.id.itemTitle);
        Intrinsics.checkNotNullExpressionValue(title, "findViewById(...)");
        viewHolder.titleView = (TextView) title;
        View subtitle = view.findViewById(R.id.itemSubtitle);
        Intrinsics.checkNotNullExpressionValue(subtitle, "findViewById(...)");
        viewHolder.subtitleView = (TextView) subtitle;
        return viewHolder;
    }
}
