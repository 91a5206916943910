package ralvarel.webasto.activities;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import ralvarel.webasto.R;

/**
 * Shows the tcall layout; its acknowledge button closes it and returns to MainActivity, which
 * started it for result 5.
 */
public final class TcallActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tcall);

        final Button okButton = findViewById(R.id.button_tcall_acknowledge);
        okButton.setOnClickListener(v -> finish());
    }
}
