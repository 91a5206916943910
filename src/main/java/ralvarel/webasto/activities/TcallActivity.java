package ralvarel.webasto.activities;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.datepicker.s_2;

import ralvarel.webasto.R;

/**
 * Shows the tcall layout and gives its acknowledge button a handler built with this activity.
 */
public final class TcallActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tcall);

        final Button ok_button = findViewById(R.id.button_tcall_acknowledge);
        ok_button.setOnClickListener(new s_2(5, this));
    }
}
