/*
 * Implements a one-argument callback whose behaviour is chosen by kind, while target is the object
 * that the chosen branch casts and acts on. Kind 0 records a Throwable on a LocalFile and drops
 * its path from the shared open-files map, and kind 2 releases a semaphore permit. Kinds 1 and the
 * default turn values into strings. Kind 3 brings the device pager, page indicator, sidebar and
 * saved page in line with a new device list, then raises at most one pending association request
 * as a dialog. Kind 4 refreshes a fragment when a non-null device arrives.
 */
package app.devices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;

import app.background.AlertClickListener;
import ralvarel.webasto.AdvancedViewFragment;
import ralvarel.webasto.MainActivity;
import ralvarel.webasto.R;
import ralvarel.webasto.WebastoApplication;
import app.device.Device;
import app.preferences.AppPreferences;
import app.fenrero.FenreroFragment;

import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResultHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final Object target;

    /**
     * The target must be of the type its branch casts to: a LocalFile for 0, an AbstractCollection
     * for 1, a Semaphore for 2, an AdvancedViewFragment for 3, a FenreroFragment for 4 and a
     * CharSequence for any other kind. If the types do not match, invoke fails with a
     * ClassCastException.
     */
    public ResultHandler(int kind, Object target) {
        super(1);
        this.kind = kind;
        this.target = target;
    }

    // Each kind is a separate callback that shares this class.
    @Override
    public final Object invoke(Object object) {
        Object result;
        switch (kind) {
            case 0:
                result = invokeReaderClosed(object);
                return result;
            case 1:
                result = invokeStringOrNumber(object);
                return result;
            case 2:
                result = invokeWriterClosed(object);
                return result;
            case 3:
                result = invokeDeviceListUpdated(object);
                return result;
            case 4:
                result = invokeSelectedItem(object);
                return result;
            default:
                result = invokeTrim(object);
                return result;
        }
    }

    /**
     * A null argument skips the error step, so only the path removal runs. A non-null Throwable is
     * first published on errors, wrapped in a Final state.
     */
    Object invokeReaderClosed(Object object) {
        Throwable error = (Throwable) object;
        if (error != null) {
            ((LocalFile) target).errors.setValue(new androidx.datastore.core.Final(error));
        }
        Object lock = LocalFile.LOCK;
        LocalFile localFile = (LocalFile) target;
        // The removal is done while holding the shared LocalFile.LOCK, and the map entry is keyed
        // by the file's absolute path.
        synchronized (lock) {
            LocalFile.openFiles.remove(localFile.getFile().getAbsolutePath());
        }
        return kotlin.Unit.INSTANCE;
    }

    // Renders one collection element, guarding against the collection containing itself.
    Object invokeStringOrNumber(Object object) {
        Object entry;
        // This compares by identity, not by equals. For example, a list that contains itself
        // renders that element as "(this Collection)" instead of rendering itself again.
        if (object == (kotlin.collections.AbstractCollection) target) {
            entry = "(this Collection)";
        } else {
            entry = String.valueOf(object);
        }
        return entry;
    }

    Object invokeWriterClosed(Object object) {
        ((kotlinx.coroutines.sync.Semaphore) target).release();
        return kotlin.Unit.INSTANCE;
    }

    Object invokeDeviceListUpdated(Object object) {
        List devices = (List) object;
        AdvancedViewFragment fragment = (AdvancedViewFragment) target;
        // A null list changes nothing, and the method just returns Unit.
        if (devices != null) {
            var pagerAdapter = fragment.sectionsPagerAdapter;
            Menu submenu = null;
            if (pagerAdapter == null) {
                // Each unset adapter or pager field ends the callback with an exception that names
                // the property. The throw null after it is never reached.
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mSectionsPagerAdapter");
                throw null;
            }
            // size is the page count from before this update. It is used below both for the
            // offscreen limit and to tell whether the list grew.
            int size = pagerAdapter.pages.size();
            // The pager and the indicator are rebuilt only when the count changes. An update of
            // the same size goes straight on to restoring the saved page and checking for
            // association requests.
            if (devices.size() != size) {
                var updatedAdapter = fragment.sectionsPagerAdapter;
                if (updatedAdapter == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mSectionsPagerAdapter");
                    throw null;
                }
                updatedAdapter.pages = devices;
                updatedAdapter.notifyDataSetChanged();
                var indicatorAdapter = fragment.indicatorAdapter;
                if (indicatorAdapter == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mPageIndicatorAdapter");
                    throw null;
                }
                var countAdapter = fragment.sectionsPagerAdapter;
                if (countAdapter == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mSectionsPagerAdapter");
                    throw null;
                }
                // The indicator's item count is taken from the adapter's new page list, so both
                // views show the same number of pages.
                indicatorAdapter.itemCount = countAdapter.pages.size();
                indicatorAdapter.notifyDataSetChanged();
                var notifiedAdapter = fragment.sectionsPagerAdapter;
                if (notifiedAdapter == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mSectionsPagerAdapter");
                    throw null;
                }
                notifiedAdapter.notifyDataSetChanged();
                ViewPager2 viewPager = fragment.viewPager;
                if (viewPager == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
                    throw null;
                }
                // ViewPager2 rejects a limit of 0, and -1 is its default constant. For example, 3
                // previous pages keep a limit of 3, while 0 previous pages fall back to the
                // default.
                if (size > 0) {
                    viewPager.setOffscreenPageLimit(size);
                } else {
                    viewPager.setOffscreenPageLimit(-1);
                }
                // This runs only when the list grew. For example, with 2 previous pages and 3
                // devices now, deviceId becomes 2.
                if (devices.size() > size) {
                    var listener = fragment.listener;
                    if (listener != null) {
                        if (devices.isEmpty()) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        // The new device is the last in the list, so its page is the last index.
                        int deviceId = devices.size() - 1;
                        MainActivity activity = (MainActivity) listener;
                        // The new device is only actively selected when the add screen is open. In
                        // every case the sidebar switches to the device list with that page
                        // marked.
                        if (activity.currentMenuId == R.id.add_thermoconnect) {
                            activity.selectDevice(deviceId);
                        }
                        activity.currentMenuId = R.id.device_list;
                        activity.selectedPage = deviceId;
                        var navigator = activity.sidebarController;
                        kotlin.jvm.internal.Intrinsics.checkNotNull(navigator);
                        navigator.refreshList();
                        var contentNavigator = activity.sidebarController;
                        kotlin.jvm.internal.Intrinsics.checkNotNull(contentNavigator);
                        contentNavigator.refreshView();
                    }
                }
                RecyclerView.Adapter refreshedAdapter = fragment.sectionsPagerAdapter;
                if (refreshedAdapter == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mSectionsPagerAdapter");
                    throw null;
                }
                refreshedAdapter.notifyDataSetChanged();
                var currentListener = fragment.listener;
                if (currentListener != null) {
                    ViewPager2 currentPager = fragment.viewPager;
                    if (currentPager == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
                        throw null;
                    }
                    int currentItem = currentPager.getCurrentItem();
                    MainActivity activity = (MainActivity) currentListener;
                    int page = activity.currentMenuId;
                    // Unless the add or info screen is open, the sidebar's selected page follows
                    // the pager's current item.
                    if (page != R.id.add_thermoconnect && page != R.id.show_info) {
                        activity.currentMenuId = R.id.device_list;
                        activity.selectedPage = currentItem;
                        var navigator = activity.sidebarController;
                        kotlin.jvm.internal.Intrinsics.checkNotNull(navigator);
                        navigator.refreshList();
                        var contentNavigator = activity.sidebarController;
                        kotlin.jvm.internal.Intrinsics.checkNotNull(contentNavigator);
                        contentNavigator.refreshView();
                    }
                }
            }
            AppPreferences.getInstance().getClass();
            // This runs whether or not the count changed. The saved page is applied only when it
            // differs from the pager's current item, which avoids a redundant page change.
            int selectedPage = AppPreferences.getInt("selectedPage");
            ViewPager2 viewPager = fragment.viewPager;
            if (viewPager == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
                throw null;
            }
            if (viewPager.getCurrentItem() != selectedPage) {
                fragment.setCurrentPage(selectedPage);
            }
            var pagesAdapter = fragment.sectionsPagerAdapter;
            if (pagesAdapter == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mSectionsPagerAdapter");
                throw null;
            }
            // With no pages left, the activity moves to the add screen and the device entries of
            // device_group are removed from the device_list submenu. Each lookup on that path
            // allows for null.
            if (pagesAdapter.pages.isEmpty()) {
                var emptyListener = fragment.listener;
                if (emptyListener != null) {
                    MainActivity activity = (MainActivity) emptyListener;
                    activity.navigateToPage(R.id.add_thermoconnect);
                    NavigationView navigationView = activity.navigationView;
                    if (navigationView != null) {
                        Menu navigationMenu = navigationView.getMenu();
                        if (navigationMenu != null) {
                            MenuItem deviceListItem = navigationMenu.findItem(R.id.device_list);
                            if (deviceListItem != null) {
                                submenu = deviceListItem.getSubMenu();
                            }
                        }
                    }
                    if (submenu != null) {
                        submenu.removeGroup(R.id.device_group);
                    }
                    activity.currentMenuId = R.id.add_thermoconnect;
                    var navigator = activity.sidebarController;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(navigator);
                    navigator.refreshList();
                    var contentNavigator = activity.sidebarController;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(contentNavigator);
                    contentNavigator.refreshView();
                }
            } else {
                Dialog shownDialog = fragment.alertDialog;
                // While an earlier association dialog is still showing, the whole scan is skipped,
                // so dialogs never stack.
                if (shownDialog == null || !shownDialog.isShowing()) {
                    var deviceViewModel = fragment.deviceViewModel;
                    if (deviceViewModel == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mDevModel");
                        throw null;
                    }
                    List storedDevices = (List) deviceViewModel.devices.getValue();
                    if (storedDevices != null) {
                        int count = storedDevices.size();
                        // The scan walks the view model's stored devices in order. Devices with no
                        // JSON, or with a missing or empty "assocreqs" array, are passed over.
                        for (int i = 0; i < count; i++) {
                            Device device = (Device) storedDevices.get(i);
                            String jsonString = device.jsonString;
                            if (jsonString != null) {
                                JSONObject json;
                                try {
                                    json = new JSONObject(jsonString);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Malformed JSON ends the whole scan, so later devices are not
                                    // checked during this update.
                                    break;
                                }
                                JSONArray requests = json.optJSONArray("assocreqs");
                                if (requests != null && requests.length() > 0) {
                                    // Only the first pending request of the device is shown.
                                    JSONObject request = requests.optJSONObject(0);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                                    LayoutInflater inflater = fragment.getLayoutInflater();
                                    View dialogView = inflater.inflate(R.layout.assoc_confirm_dialog, null);
                                    builder.setView(dialogView);
                                    builder.setTitle(R.string.association_request);
                                    TextView textView = (TextView) dialogView.findViewById(R.id.assoc_confirm_text);
                                    if (textView != null) {
                                        Resources resources = fragment.getResources();
                                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(resources, "getResources(...)");
                                        textView.setText(resources.getString(R.string.assocationHandler_PermissionReq1)
                                                + device.name
                                                + resources.getString(R.string.assocationHandler_PermissionReq2)
                                                + resources.getString(R.string.assoc_message) + ": "
                                                + request.optString("message"));
                                    }
                                    // Both listeners receive the same fragment, device and
                                    // request. Kind 0 handles allow and kind 1 handles deny.
                                    builder.setPositiveButton(R.string.AllowImperative,
                                            new AlertClickListener(fragment, device, request, 0));
                                    builder.setNegativeButton(R.string.deny, new AlertClickListener(fragment, device, request, 1));
                                    AlertDialog dialog = builder.create();
                                    // The dialog is kept on the fragment so that the showing check
                                    // above sees it on the next update.
                                    fragment.alertDialog = dialog;
                                    if (dialog != null) {
                                        dialog.show();
                                    }
                                    // The request is answered through the dialog, so it is dropped from the stored device;
                                    // later requests stay for the next update.
                                    requests.remove(0);
                                    device.setJsonString(json.toString());
                                    WebastoApplication.instance.getDeviceRepository().updateDevice(device);
                                    // The loop stops after the first device that has a request, so
                                    // each update raises at most one dialog.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return kotlin.Unit.INSTANCE;
    }

    Object invokeSelectedItem(Object object) {
        // A null device is ignored.
        if (((Device) object) != null) {
            ((FenreroFragment) target).refreshUi();
        }
        return kotlin.Unit.INSTANCE;
    }

    Object invokeTrim(Object object) {
        kotlin.ranges.IntProgression range = (kotlin.ranges.IntRange) object;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(range, "it");
        CharSequence text = (CharSequence) target;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "<this>");
        // IntRange is inclusive, so its last value plus one gives the exclusive end. For example,
        // "abcdef" with 2..4 yields "cde", and an empty range such as 3..2 yields "".
        return text.subSequence(range.getFirst(), range.getLast() + 1).toString();
    }
}
