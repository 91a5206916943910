package app.background;

import android.app.Activity;

import ralvarel.webasto.WebclientLogin;

import java.util.TimerTask;

/**
 * One-shot login timeout. It runs on the Timer thread and hands its work to the UI thread.
 */
public final class LoginTimeoutTask extends TimerTask {
    public final WebclientLogin login;

    public LoginTimeoutTask(WebclientLogin webclientLogin) {
        this.login = webclientLogin;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        // Cancelling first ensures the task never runs again, even if it was scheduled to repeat.
        cancel();
        Activity activity = this.login;
        // On expiry the code is hidden and the button for a new code shows again.
        activity.runOnUiThread(() -> login.setCodeVisible(true));
    }
}
