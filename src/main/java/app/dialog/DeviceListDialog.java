/*
 * Shows a dialog holding a vertical RecyclerView of devices, backed by a SettingAdapter that
 * starts with an empty list and is given this fragment. The host activity must implement
 * DeviceListCallback. The BleWrapper held in dismissListener has its scan stopped whenever the
 * dialog goes away. updateState lets the scanning side close the dialog from any thread.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.heater.BleWrapper;
import app.timer.ui.SettingAdapter;
import ralvarel.webasto.R;
import java.util.ArrayList;

public final class DeviceListDialog extends DialogFragment
{
    public String title;
    public String message;
    // the name typed for the device to pair; BleWrapper stores the new device under it
    public String subtitle = "";
    /**
     * Must be set before the dialog can be dismissed, because onDismiss calls stopScan on it
     * unconditionally.
     */
    public BleWrapper dismissListener;
    public RecyclerView deviceList;
    @Nullable
    public DeviceListCallback activityCallback;

    @NonNull
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Dialog dialog = null;
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = requireActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_list, null);
            // vertical list
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
            // The adapter receives this same empty list; nothing is added to it here.
            ArrayList listItems = new ArrayList<>();
            deviceList = dialogView.findViewById(R.id.itemRecycler);
            deviceList.setLayoutManager(layoutManager);
            // When the fragment has no context, the list is left without an adapter and shows
            // nothing.
            deviceList.setAdapter(getContext() != null ? new SettingAdapter(listItems, this) : null);

            builder.setView(dialogView);
            dialog = builder.create();
        }
        // Null only when the fragment has no activity, which is reported as an
        // IllegalStateException.
        if (dialog == null){
            throw new IllegalStateException("Activity cannot be null");
        } else return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissListener.stopScan();
    }

    /**
     * Called once the chosen device is connected and stored: with no scan running (realScan) and
     * past the first show (init), the list is done and the dialog closes (from any thread).
     */
    public void updateState(boolean realScan, boolean init) {
        // isAdded is checked on the calling thread. The dismiss itself is posted to the main
        // looper so it runs on the UI thread. dismissAllowingStateLoss avoids a failure if the
        // activity has already saved its state.
        if (!realScan && !init && isAdded()) {
            new Handler(Looper.getMainLooper()).post(this::dismissAllowingStateLoss);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Fails during attachment if the host does not implement DeviceListCallback, rather
            // than on first use.
            activityCallback = (DeviceListCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement DialogListener");
        }
    }

}
