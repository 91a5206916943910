/*
 * Shows the terms screen and records acceptance. Each of the two switches feeds one flag, and the
 * continue button is enabled only while both are on. Pressing it stores true under the key named
 * by latest_terms_and_conditions and tells the API client when a client id exists. It then removes
 * the host's welcome fragment and starts the host's startup work. onAttach must run first, because
 * onClick reads the listener it sets.
 */
package app.fenrero;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ralvarel.webasto.MainActivity;
import ralvarel.webasto.R;
import ralvarel.webasto.WebastoApplication;

import app.preferences.AppPreferences;

public final class WelcomeFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public WelcomeFragmentListener listener;
    /**
     * Both acceptance flags are written only by onCheckedChanged and start false.
     */
    public boolean privacyPolicyAccepted;
    public boolean tosAccepted;
    public Button continueButton;

    public WelcomeFragment() {}

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == R.id.ppSwitch) {
            privacyPolicyAccepted = isChecked;
        }
        else if (compoundButton.getId() == R.id.tosSwitch) {
            this.tosAccepted = isChecked;
        }
        // Recomputed on every toggle: the terms switch alone leaves the button disabled, adding
        // the policy switch enables it, and switching either off disables it again.
        continueButton.setEnabled(tosAccepted && privacyPolicyAccepted);
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.accept_tos_btn) {
            AppPreferences.getInstance();
            String termsKey = getString(R.string.latest_terms_and_conditions);
            SharedPreferences.Editor editor = AppPreferences.sharedPreferences.edit();
            editor.putBoolean(termsKey, true);
            // commit writes synchronously, so the acceptance is stored before the startup work
            // below runs.
            editor.commit();
            String clientId = AppPreferences.getString("clientId");
            // An empty client id skips the server call; the acceptance is still stored locally.
            if (clientId.length() > 0) {
                WebastoApplication.instance.getApiClient().enqueue(31, null, "PRIVACY_POLICY");
            }
            WelcomeFragmentListener listener = this.listener;
            MainActivity activity = (MainActivity) listener;
            // The fragment is removed only when the activity holds a welcome fragment reference,
            // but runStartupTasks and onResume run either way.
            if (activity.welcomeFragment != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                WelcomeFragment welcomeFragment = activity.welcomeFragment;
                transaction.remove(welcomeFragment);
                transaction.commit();
            }
            activity.runStartupTasks();
            activity.onResume();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.listener = (WelcomeFragmentListener) context;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the context, so a host that lacks the listener
            // interface fails at attach time rather than on the first click.
            throw new ClassCastException(context + " must implement WelcomeFragmentListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_welcome, viewGroup, false);

        View findViewById = rootView.findViewById(R.id.accept_tos_btn);

        continueButton = (Button) findViewById;
        continueButton.setOnClickListener(this);

        String emailAddress = getString(R.string.tos_email_address);

        // The email address becomes a mailto anchor that replaces the %email_addr token in the
        // description template.
        String emailLink = "<a href=\"mailto:" + emailAddress + "\">" + emailAddress + "</a>";

        String tosAndPpDescTemplate = getResources().getString(R.string.tos_and_pp_desc);

        String tosAndPpDescription = tosAndPpDescTemplate.replace("%email_addr", emailLink);

        findViewById = rootView.findViewById(R.id.tos_and_pp_desc);
        ((TextView) findViewById).setText(HtmlCompat.fromHtml(tosAndPpDescription, HtmlCompat.FROM_HTML_MODE_LEGACY));

        TextView privacyPolicyLink = (TextView) rootView.findViewById(R.id.pp_link);
        TextView tosLink = (TextView) rootView.findViewById(R.id.tos_link);

        String privacyPolicyUrl = getResources().getString(R.string.pp_link_tc);
        // A trailing space follows each anchor in the policy and terms link text.
        String privacyPolicyText = "<a href=\"" + privacyPolicyUrl + "\">" + getResources().getString(R.string.privacy_policy) + "</a> ";
        privacyPolicyLink.setText(HtmlCompat.fromHtml(privacyPolicyText, HtmlCompat.FROM_HTML_MODE_LEGACY));

        String tosUrl = getResources().getString(R.string.tos_link_tc);
        String tosText = "<a href=\"" + tosUrl + "\">" + getResources().getString(R.string.terms_of_use) + "</a> ";
        tosLink.setText(HtmlCompat.fromHtml(tosText, HtmlCompat.FROM_HTML_MODE_LEGACY));

        TextView tosAndPpDesc = (TextView) rootView.findViewById(R.id.tos_and_pp_desc);
        // This is the same view filled above; without a movement method its anchors would render
        // but not respond to taps.
        tosAndPpDesc.setMovementMethod(LinkMovementMethod.getInstance());

        privacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());
        tosLink.setMovementMethod(LinkMovementMethod.getInstance());

        Switch tosSwitch = (Switch) rootView.findViewById(R.id.tosSwitch);
        // Both switches share this listener, and onCheckedChanged tells them apart by view id.
        tosSwitch.setOnCheckedChangeListener(this);

        Switch ppSwitch = (Switch) rootView.findViewById(R.id.ppSwitch);
        ppSwitch.setOnCheckedChangeListener(this);

        return rootView;
    }
}
