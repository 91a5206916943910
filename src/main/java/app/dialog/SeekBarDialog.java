/*
 * Lets the user pick a whole number on a seek bar and hands the dialog to the host activity when
 * Save is pressed. The host sets title, message, progress, max and min before showing. Those five
 * survive recreation through the saved-state bundle, while onAttach fills in the button labels and
 * the listener again. Each move of the bar updates both the label and the progress field, so
 * progress holds the latest value for the host and for saving.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import ralvarel.webasto.R;
import kotlin.jvm.internal.Intrinsics;

public final class SeekBarDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {
    public String title;
    public String message;
    /**
     * Starts as the initial value from the host and is overwritten by every onProgressChanged
     * call.
     */
    public int progress;
    public int max;
    public int min;
    @Nullable
    public SeekBarDialogListener listener;
    public String positiveText;
    public String negativeText;
    public View dialogView;
    public SeekBar seekBar;
    public TextView progressText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fields set by the host come back from the state saved below.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            // Keys match those written in onSaveInstanceState; a missing int key reads back as 0.
            progress = savedInstanceState.getInt("progress");
            max = savedInstanceState.getInt("max");
            min = savedInstanceState.getInt("min");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putInt("progress", progress);
        outState.putInt("max", max);
        outState.putInt("min", min);
    }

    @NonNull
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Dialog dialog = null;
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = requireActivity().getLayoutInflater();
            dialogView = inflater.inflate(R.layout.dialog_seekbar, null);
            progressText = dialogView.findViewById(R.id.progressValue);
            // The label is set directly because the change listener is not yet registered when the
            // starting progress is applied.
            progressText.setText(String.valueOf(progress));
            seekBar = dialogView.findViewById(R.id.seekBar);
            // max is set first, so progress and min are not cut to the default max of 100.
            seekBar.setMax(max);
            // Called before the change listener is attached, so applying the start value does not
            // run onProgressChanged.
            seekBar.setProgress(progress);
            seekBar.setOnSeekBarChangeListener(this);
            // setMin exists only from API 26; on older devices the lower end of the bar stays 0
            // whatever min holds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                seekBar.setMin(min);
            }

            ((TextView)dialogView.findViewById(R.id.titleView)).setText(title);
            ((TextView)dialogView.findViewById(R.id.seekbarText)).setText(message);
            // Index 0 marks Save and index 1 marks Cancel for SeekBarDialogClickListener.
            builder.setView(dialogView)
                    .setPositiveButton(positiveText, new SeekBarDialogClickListener(this, 0))
                    .setNegativeButton(negativeText, new SeekBarDialogClickListener(this,1));
            dialog = builder.create();
        }
        if (dialog == null){
            throw new IllegalStateException("Activity cannot be null");
        } else return dialog;
    }

    @Override
    public void onProgressChanged(@NonNull SeekBar seekBar, int newProgress, boolean fromUser) {
        progressText.setText(String.valueOf(newProgress));
        progress = newProgress;
    }

    @Override
    public void onStartTrackingTouch(@NonNull SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(@NonNull SeekBar seekBar) {}

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Runs on every attach, so labels set by the host before showing are replaced with the
        // Save and Cancel strings.
        String string = getString(R.string.save);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        positiveText = string;
        String string2 = getString(R.string.cancel);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        negativeText = string2;
        // Instantiate the dialog listener so we can send events to the host
        try {
            listener = (SeekBarDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context + " must implement DialogListener");
        }
    }
}
