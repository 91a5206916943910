/*
 * Shows one device's identifier as a QR code and as spaced text, along with a check identifier.
 * Both come from the launching intent's "deviceId" and "checkId" extras, which are read before the
 * layout is set. Each view is filled only when its value is present. An insets listener is
 * attached to the app bar.
 */
package ralvarel.webasto.activities;

import app.heater.util.HeaterUtilsKt;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ralvarel.webasto.R;

import app.insets.InsetsListener;

import java.util.WeakHashMap;

import androidx.core.view.ViewCompat;

public class DeviceID extends Activity {

    public String deviceId = null;
    public String checkId = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TextView text_deviceId;
        TextView text_checkId;

        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.deviceId = extras.getString("deviceId");
            this.checkId = extras.getString("checkId");
        }
        setContentView(R.layout.activity_device_id);

        ImageView imageView = (ImageView) findViewById(R.id.qrCodeImage);
        text_deviceId = (TextView) findViewById(R.id.qrCodeText);
        text_checkId = (TextView) findViewById(R.id.checkIdView);

        // With no deviceId extra, the QR image and the id text keep whatever the layout gives
        // them.
        if(this.deviceId!=null) {
            imageView.setImageBitmap(HeaterUtilsKt.createQrCode(this, this.deviceId));
            // The regex adds a space after each group of four characters except at the end, so
            // ABCDEFGHIJKL becomes ABCD EFGH IJKL.
            text_deviceId.setText(this.deviceId.replaceAll("(.{4})(?!$)","$1 "));
        }
        if(this.checkId!=null) {
            text_checkId.setText(this.checkId);
        }

        View view_for_insets = findViewById(R.id.appbar);
        InsetsListener windowInsetsListener = new InsetsListener();
        ViewCompat.setOnApplyWindowInsetsListener(view_for_insets, windowInsetsListener);
    }
}
