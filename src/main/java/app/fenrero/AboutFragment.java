package app.fenrero;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import ralvarel.webasto.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public final class AboutFragment extends Fragment {
    public TextView webastoPageView;
    public TextView webastoLinkView;
    public TextView apacheLinkView;
    public TextView zxingLinkView;
    public long buildTimeMillis;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.about, viewGroup, false);

        String buildDateString = getResources().getString(R.string.build_date);
        // build_date holds whole seconds since the epoch; multiplying by 1000 gives the
        // milliseconds Date expects, e.g. "86400" becomes 86400000, one day after the epoch. A
        // non-numeric resource makes parseLong throw and the view fail to build.
        buildTimeMillis = Long.parseLong(buildDateString) * 1000;

        View findViewById = rootView.findViewById(R.id.zXingLink);
        zxingLinkView = (TextView) findViewById;

        findViewById = rootView.findViewById(R.id.apacheLink);
        apacheLinkView = (TextView) findViewById;

        findViewById = rootView.findViewById(R.id.webastoLink);
        webastoLinkView = (TextView) findViewById;

        findViewById = rootView.findViewById(R.id.webastoPage);
        webastoPageView = (TextView) findViewById;

        // Update copyright year
        Date date = new Date(buildTimeMillis);
        // Calendar.getInstance uses the device's default time zone, so a build made near the turn
        // of a year can show a different year on different devices.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);

        // The template's %year_owner token is replaced with the year and owner text; a template
        // without the token is shown unchanged.
        String copyrightTemplate = getResources().getString(R.string.copyright2);
        String copyrightText = year + " Acme Corp.";

        findViewById = rootView.findViewById(R.id.copyrightYear);
        ((TextView) findViewById).setText(copyrightTemplate.replace("%year_owner", copyrightText));

        // Update version info
        DateFormat dateFormat = DateFormat.getDateInstance();
        // The default date style and the device locale decide the format, so the version line
        // reads differently across locales.
        String formattedDate = dateFormat.format(new Date(buildTimeMillis));
        String gitDesc = getResources().getString(R.string.git_desc);
        String versionText = gitDesc + " (" + formattedDate + ")";

        findViewById = rootView.findViewById(R.id.versionInfo);
        ((TextView) findViewById).setText(versionText);

        // Prepare HTML links
        String zxingLink = linkHtml("https://github.com/zxing/zxing", getResources().getString(R.string.aboutPage_Zxing));
        String apacheLink = linkHtml("https://www.apache.org/licenses/LICENSE-2.0.html",
                              getResources().getString(R.string.aboutPage_Apache));
        String webastoLink = linkHtml("https://www.heater-portal.example", getResources().getString(R.string.webasto_webpage));
        String mailtoUri = "mailto:" + getResources().getString(R.string.tos_email_address);
        String emailLink = linkHtml(mailtoUri, getResources().getString(R.string.tos_email_address));
        String imprintLinkUri = getResources().getString(R.string.imprint_link);
        String imprintLink = linkHtml(imprintLinkUri, getResources().getString(R.string.imprint));

        // Set titles
        findViewById = rootView.findViewById(R.id.emailTitle);
        TextView emailTitle = (TextView) findViewById;
        // Each inflation creates fresh title views, so the colon is appended once per view and
        // does not pile up when the fragment's view is recreated.
        emailTitle.append(":");

        findViewById = rootView.findViewById(R.id.versionTitle);
        TextView versionTitle = (TextView) findViewById;
        versionTitle.append(":");

        // Set links
        zxingLinkView.setText(HtmlCompat.fromHtml(zxingLink, HtmlCompat.FROM_HTML_MODE_LEGACY));
        apacheLinkView.setText(HtmlCompat.fromHtml(apacheLink, HtmlCompat.FROM_HTML_MODE_LEGACY));
        webastoLinkView.setText(HtmlCompat.fromHtml(webastoLink, HtmlCompat.FROM_HTML_MODE_LEGACY));
        webastoPageView.setText(HtmlCompat.fromHtml(emailLink, HtmlCompat.FROM_HTML_MODE_LEGACY));

        // FROM_HTML_MODE_LEGACY turned each anchor above into a link span; these movement methods
        // are what make the spans respond to taps.
        zxingLinkView.setMovementMethod(LinkMovementMethod.getInstance());
        apacheLinkView.setMovementMethod(LinkMovementMethod.getInstance());
        webastoLinkView.setMovementMethod(LinkMovementMethod.getInstance());
        webastoPageView.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    /**
     * Joins href and text verbatim with no escaping, so both must already be valid inside HTML;
     * linkHtml("u", "t") yields <a href="u">t</a>.
     */
    public static String linkHtml(String href, String text) {
        return "<a href=\"" + href + "\">" + text + "</a>";
    }
}
