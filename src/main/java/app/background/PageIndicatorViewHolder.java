/*
 * Holds one page indicator item inflated from page_indicator_item and keeps its icon, looked up
 * once, for the adapter to set images on.
 */
package app.background;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ralvarel.webasto.R;

public final class PageIndicatorViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;

    public PageIndicatorViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false so the RecyclerView attaches the view itself, while parent still
        // supplies the layout parameters.
        super(inflater.inflate(R.layout.page_indicator_item, parent, false));
        View view = this.itemView.findViewById(R.id.icon);
        this.icon = (ImageView) view;
    }
}
