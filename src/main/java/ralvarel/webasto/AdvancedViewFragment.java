/*
 * Shows device pages in a swiping ViewPager2 with a row of indicator dots in a RecyclerView.
 * onCreateView builds the parts in order: the pager with its SectionsPagerAdapter, a page-change
 * callback, the indicator adapter, and a DeviceViewModel whose devices LiveData is observed for
 * the view's lifetime. The pager, adapter and view model fields stay unset until onCreateView
 * runs, so the public helpers that read them throw if called earlier. onAttach keeps the host as a
 * PagerListener, and the page callback later casts that same object to MainActivity.
 */
package ralvarel.webasto;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.background.ForwardingObserver;
import app.background.PageIndicatorAdapter;
import pager.PagerListener;
import app.background.SectionsPagerAdapter;

import app.devices.ResultHandler;

import viewmodel.DeviceViewModel;

import java.util.List;

import app.preferences.AppPreferences;
import kotlin.jvm.internal.Intrinsics;

public final class AdvancedViewFragment extends Fragment implements Observer<Object> {
    public SectionsPagerAdapter sectionsPagerAdapter;

    public ViewPager2 viewPager;

    /**
     * Set in onAttach. The page callback casts it to MainActivity, so by the time a page is
     * selected the host must be that class or the cast throws.
     */
    public PagerListener listener;

    public PageIndicatorAdapter indicatorAdapter;
    public DeviceViewModel deviceViewModel;

    /**
     * Does nothing; the devices LiveData is observed through a separate ForwardingObserver set up
     * in onCreateView.
     */
    @Override
    public void onChanged(Object o) {}

    public AlertDialog alertDialog;

    /**
     * Fails when called before onCreateView has run, since viewPager is assigned only there.
     */
    public void setPagingEnabled(boolean enable) {
        if (viewPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
            throw null;
        }
        viewPager.setUserInputEnabled(enable);
    }

    /**
     * Fails until onCreateView has created the view model; the current value of devices is cast to List
     * without an element type check.
     */
    public List getDeviceList() {
        DeviceViewModel deviceViewModel = this.deviceViewModel;
        if (deviceViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mDevModel");
            throw null;
        }
        Object value = deviceViewModel.devices.getValue();
        Intrinsics.checkNotNull(value);
        return (List) value;
    }

    /**
     * The page fragment is found by the tag "f" plus the adapter's item id for the current
     * position, e.g. id 3 gives "f3". A page not yet created gives null.
     */
    public Fragment getCurrentFragment() {
        FragmentManager fm = this.getChildFragmentManager();
        SectionsPagerAdapter sectionsPagerAdapter = this.sectionsPagerAdapter;
        if (sectionsPagerAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSectionsPagerAdapter");
            throw null;
        }
        ViewPager2 viewPager = this.viewPager;
        if (viewPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
            throw null;
        }
        long itemId = sectionsPagerAdapter.getItemId(viewPager.getCurrentItem());
        return fm.findFragmentByTag("f" + itemId);
    }

    /**
     * Returns early when page is already shown. Otherwise it jumps there and turns swiping back
     * on, undoing any earlier setPagingEnabled(false).
     */
    public void setCurrentPage(int page) {
        if (viewPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
            throw null;
        }
        if (viewPager.getCurrentItem() == page) {
            return;
        }
        if (viewPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
            throw null;
        }
        viewPager.setCurrentItem(page);
        if (viewPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
            throw null;
        }
        viewPager.setUserInputEnabled(true);
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // Throws ClassCastException when the host context does not implement PagerListener.
        this.listener = (PagerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View root = inflater.inflate(R.layout.fragment_advanced, container, false);
        this.sectionsPagerAdapter = new SectionsPagerAdapter(this);
        View vp = root.findViewById(R.id.container);
        Intrinsics.checkNotNullExpressionValue(vp, "findViewById(...)");
        this.viewPager = (ViewPager2) vp;
        // Keeps up to 10 pages on each side of the current one created, so nearby pages hold their
        // state and getCurrentFragment can find them by tag.
        this.viewPager.setOffscreenPageLimit(10);
        ViewPager2 viewPager = this.viewPager;
        if (viewPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
            throw null;
        }
        SectionsPagerAdapter sectionsPagerAdapter = this.sectionsPagerAdapter;
        if (sectionsPagerAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSectionsPagerAdapter");
            throw null;
        }
        viewPager.setAdapter(sectionsPagerAdapter);

        viewPager = this.viewPager;
        if (viewPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
            throw null;
        }
        // With clipToPadding off, content is still drawn inside the 5-pixel side padding set next,
        // so the edges of neighbouring pages can show there.
        viewPager.setClipToPadding(false);

        viewPager = this.viewPager;
        if (viewPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
            throw null;
        }
        viewPager.setPadding(5, 0, 5, 0);

        viewPager = this.viewPager;
        if (viewPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
            throw null;
        }
        // Swiping starts enabled; setPagingEnabled and setCurrentPage change it later.
        viewPager.setUserInputEnabled(true);

        viewPager = this.viewPager;
        if (viewPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
            throw null;
        }
        // The dots follow the page, and the page is kept as the host's selection and in the
        // "selectedPage" preference that each device-list update restores.
        ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // notifyDataSetChanged rebinds every indicator item, so each dot sees the new
                // selectedPosition, not only the newly selected one.
                indicatorAdapter.selectedPosition = position;
                indicatorAdapter.notifyDataSetChanged();
                AppPreferences.putInt("selectedPage", position);
                MainActivity activity = (MainActivity) listener;
                // The host's selection and sidebar are updated only while the device_list menu
                // entry is current; on other screens only the dots and the preference change.
                if (activity != null && activity.currentMenuId == R.id.device_list) {
                    activity.selectedPage = position;
                    activity.sidebarController.refreshView();
                }
            }
        };
        viewPager.registerOnPageChangeCallback(pageCallback);

        this.indicatorAdapter = new PageIndicatorAdapter();
        View ri = root.findViewById(R.id.indicator_items);
        Intrinsics.checkNotNullExpressionValue(ri, "findViewById(...)");
        RecyclerView recyclerView = (RecyclerView) ri;
        // Orientation 0 is horizontal and not reversed, so the dots run in a single row.
        LinearLayoutManager llm = new LinearLayoutManager(root.getContext(), 0, false);
        recyclerView.setLayoutManager(llm);

        PageIndicatorAdapter pia = this.indicatorAdapter;
        if (pia == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPageIndicatorAdapter");
            throw null;
        }
        recyclerView.setAdapter(pia);

        // Scoping to this fragment keeps the same DeviceViewModel, and its devices data, across
        // recreations of the fragment's view.
        this.deviceViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        LiveData devices = this.deviceViewModel.devices;
        // Observing with the view's lifecycle stops delivery at onDestroyView and avoids stacking
        // observers when the view is created again.
        LifecycleOwner viewOwner = getViewLifecycleOwner();
        if (viewOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        ResultHandler rh = new ResultHandler(3, this);
        devices.observe(viewOwner, new ForwardingObserver(rh, 0));
        return root;
    }
}
