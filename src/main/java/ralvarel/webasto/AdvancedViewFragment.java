package ralvarel.webasto;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.n0_2;
import androidx.fragment.app.t_2;
import androidx.fragment.app.u0_2;
import androidx.lifecycle.d0_2;
import androidx.lifecycle.h0_2;
import androidx.lifecycle.s0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewpager2.widget.c_2;

import app.background.ForwardingObserver;
import app.background.PageIndicatorAdapter;
import pager.PagerListener;
import app.background.SectionsPagerAdapter;

import app.devices.ResultHandler;

import viewmodel.DeviceViewModel;

import java.util.ArrayList;
import java.util.List;

import q9.g_2;

/**
 * Hosts a ViewPager2 of sections with a horizontal indicator strip, and observes the device list
 * from DeviceViewModel.
 */
public final class AdvancedViewFragment extends t_2 implements h0_2 {
    public SectionsPagerAdapter sectionsPagerAdapter;

    public ViewPager2 viewPager;

    public PagerListener listener;

    public PageIndicatorAdapter indicatorAdapter;
    public DeviceViewModel deviceViewModel;

    @Override
    public void c(Object o) {}

    public AlertDialog alertDialog;

    /**
     * Fails when called before z has run, since viewPager is assigned only there.
     */
    public void setPagingEnabled(boolean enable) {
        if (viewPager == null) {
            g_2.h("mViewPager");
            throw null;
        }
        viewPager.setUserInputEnabled(enable);
    }

    /**
     * Fails until z has created the view model; the current value of devices is cast to List
     * without an element type check.
     */
    public List getDeviceList() {
        DeviceViewModel deviceViewModel = this.deviceViewModel;
        if (deviceViewModel == null) {
            g_2.h("mDevModel");
            throw null;
        }
        Object value = deviceViewModel.devices.d();
        g_2.b(value);
        return (List) value;
    }

    /**
     * The page fragment is found by the tag "f" plus the adapter's item id for the current
     * position, e.g. id 3 gives "f3". A page not yet created gives whatever fm.C returns for an
     * unknown tag.
     */
    public t_2 getCurrentFragment() {
        n0_2 fm = this.h();
        SectionsPagerAdapter sectionsPagerAdapter = this.sectionsPagerAdapter;
        if (sectionsPagerAdapter == null) {
            g_2.h("mSectionsPagerAdapter");
            throw null;
        }
        ViewPager2 viewPager = this.viewPager;
        if (viewPager == null) {
            g_2.h("mViewPager");
            throw null;
        }
        long itemId = sectionsPagerAdapter.c(viewPager.getCurrentItem());
        return fm.C("f" + itemId);
    }

    /**
     * Does nothing when already on the requested page; otherwise it switches and re-enables
     * swiping.
     */
    public void setCurrentPage(int page) {
        if (viewPager == null) {
            g_2.h("mViewPager");
            throw null;
        }
        if (viewPager.getCurrentItem() == page) {
            return;
        }
        if (viewPager == null) {
            g_2.h("mViewPager");
            throw null;
        }
        Object dragState = viewPager.A.o;
        viewPager.c(page);
        if (viewPager == null) {
            g_2.h("mViewPager");
            throw null;
        }
        viewPager.setUserInputEnabled(true);
    }

    /**
     * The host context must implement PagerListener, or the cast throws ClassCastException.
     */
    @Override
    public void x(Context context) {
        g_2.e(context, "context");
        super.x(context);
        this.listener = (PagerListener) context;
    }

    @Override
    public View z(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        g_2.e(inflater, "inflater");
        View root = inflater.inflate(R.layout.fragment_advanced, container, false);
        this.sectionsPagerAdapter = new SectionsPagerAdapter(this);
        View vp = root.findViewById(R.id.container);
        g_2.d(vp, "findViewById(...)");
        this.viewPager = (ViewPager2) vp;
        // Keeps up to ten pages on each side of the visible one alive, so their state survives
        // swiping.
        this.viewPager.setOffscreenPageLimit(10);
        ViewPager2 viewPager = this.viewPager;
        if (viewPager == null) {
            g_2.h("mViewPager");
            throw null;
        }
        SectionsPagerAdapter sectionsPagerAdapter = this.sectionsPagerAdapter;
        if (sectionsPagerAdapter == null) {
            g_2.h("mSectionsPagerAdapter");
            throw null;
        }
        viewPager.setAdapter(sectionsPagerAdapter);

        viewPager = this.viewPager;
        if (viewPager == null) {
            g_2.h("mViewPager");
            throw null;
        }
        // Without clipToPadding off, neighbouring pages would not draw into the 5 px side padding
        // set below.
        viewPager.setClipToPadding(false);

        viewPager = this.viewPager;
        if (viewPager == null) {
            g_2.h("mViewPager");
            throw null;
        }
        viewPager.setPadding(5, 0, 5, 0);

        viewPager = this.viewPager;
        if (viewPager == null) {
            g_2.h("mViewPager");
            throw null;
        }
        viewPager.setUserInputEnabled(true);

        viewPager = this.viewPager;
        if (viewPager == null) {
            g_2.h("mViewPager");
            throw null;
        }
        c_2 pageCallback = new c_2(2, this);
        ((ArrayList) viewPager.p.b).add(pageCallback);

        this.indicatorAdapter = new PageIndicatorAdapter();
        View ri = root.findViewById(R.id.indicator_items);
        g_2.d(ri, "findViewById(...)");
        RecyclerView recyclerView = (RecyclerView) ri;
        // 0 is LinearLayoutManager's horizontal orientation, so indicator items run in a row.
        LinearLayoutManager llm = new LinearLayoutManager(0);
        recyclerView.setLayoutManager(llm);

        PageIndicatorAdapter pia = this.indicatorAdapter;
        if (pia == null) {
            g_2.h("mPageIndicatorAdapter");
            throw null;
        }
        recyclerView.setAdapter(pia);

        this.deviceViewModel = (DeviceViewModel) s0_2.b(this).d(DeviceViewModel.class);
        d0_2 devices = this.deviceViewModel.devices;
        // The observer is bound to the view's lifecycle owner, which exists only between view
        // creation and view destruction.
        u0_2 viewOwner = this.b0;
        if (viewOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        ResultHandler rh = new ResultHandler(3, this);
        devices.e(viewOwner, new ForwardingObserver(rh, 0));
        return root;
    }
}
