package app.background;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

import app.device.Device;
import app.fenrero.FenreroFragment;

/**
 * The device pager's pages: one per stored device, a FenreroFragment for a BLE ("fenrero") device
 * and an AdvancedDeviceFragment otherwise. A page finds its device by its place in the list
 * ("section_number"), so its item id names both the device and that place: a device that moves
 * gets a new page.
 */
public final class SectionsPagerAdapter extends FragmentStateAdapter {
    public List<Device> pages = new ArrayList<>();

    public SectionsPagerAdapter(Fragment fragment) {
        super(fragment);
        // The page fragments outlive notifyDataSetChanged, so a data change (e.g. the location
        // choice in MainActivity) redraws the device pages that exist.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                    if (page instanceof AdvancedDeviceFragment) {
                        ((AdvancedDeviceFragment) page).refreshView();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public long getItemId(int position) {
        // No page there (the pager is empty): no id, so no page fragment is found for it.
        if (position >= pages.size()) {
            return RecyclerView.NO_ID;
        }
        return ((long) pages.get(position).id << 32) | position;
    }

    @Override
    public boolean containsItem(long itemId) {
        for (int i = 0; i < pages.size(); i++) {
            if (getItemId(i) == itemId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment page = "fenrero".equals(pages.get(position).deviceType)
                ? new FenreroFragment() : new AdvancedDeviceFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", position);
        page.setArguments(args);
        return page;
    }
}
