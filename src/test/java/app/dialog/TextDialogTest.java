package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import ralvarel.webasto.R;

/** The text dialog shows its title and message and hands its buttons to the host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextDialogTest {
    public static class Host extends FragmentActivity implements DialogResultListener {
        String answer = "";

        @Override
        public void onCancel(DialogFragment dialog) {
            answer = "cancel";
        }

        @Override
        public void onNegative(DialogFragment dialog) {
            answer = "negative";
        }

        @Override
        public void onPositive(DialogFragment dialog) {
            answer = "positive";
        }
    }

    @Test
    public void buttonsReachTheHostAndCloseTheDialog() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TextDialog dialog = new TextDialog("What's new", "Timers for every output");
        dialog.show(host.getSupportFragmentManager(), "text");
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        AlertDialog shown = (AlertDialog) dialog.getDialog();
        assertTrue(shown.isShowing());
        assertEquals("Timers for every output", ((TextView) shown.findViewById(R.id.dialogText)).getText().toString());
        assertEquals(host.getString(R.string.ok), shown.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("positive", host.answer);
        assertFalse(shown.isShowing());
    }
}
