/*
 * Supplies a row of page indicator dots to a RecyclerView, drawing the dot at selectedPosition
 * with the selected image and every other dot with the plain one.
 */
package app.background;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ralvarel.webasto.R;

public final class PageIndicatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both fields are read on each count and bind; after changing them the owner must notify the
     * adapter before the row redraws.
     */
    public int selectedPosition = 0;

    /**
     * With no bounds check, a selectedPosition outside 0 to itemCount - 1 leaves every dot
     * unselected.
     */
    public int itemCount = 0;

    @Override
    public final int getItemCount() {
        return this.itemCount;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder coming from onCreateViewHolder below.
        ImageView icon = ((PageIndicatorViewHolder) holder).icon;
        if (position == this.selectedPosition) {
            // Both images are set explicitly because holders are recycled, so a reused dot never
            // keeps a stale selected image.
            icon.setImageResource(R.drawable.page_indicator_selected);
        } else {
            icon.setImageResource(R.drawable.page_indicator);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new PageIndicatorViewHolder(inflater, parent);
    }
}
