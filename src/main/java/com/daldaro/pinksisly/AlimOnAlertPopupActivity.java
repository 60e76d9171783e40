package com.daldaro.pinksisly;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.daldaro.pinksisly.util.AppConfig;

/**
 * Asks the user to turn notifications on (request 6666). Always returns RESULT_OK with one of
 * the boolean extras MainActivity reads:
 * "isShowPushAgreeDialog" (agree: open the push agreement dialog),
 * "isNeverNonShowAlimOnAlertPopup" (never show again),
 * "isCloseAlimOnAlertPopup" (close: counted, hidden for a while);
 * back returns none of them (hidden for a while).
 * The message is the shop's own popup text (setting ALIM_POPUP_TEXT) when it has one.
 */
public class AlimOnAlertPopupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alim_on_alert_popup);
        // Outside taps cannot dismiss the popup, so it ends only through a button or back, and
        // each of these returns RESULT_OK.
        setFinishOnTouchOutside(false);

        String shopText = AppConfig.settings.get(AppConfig.keyAlimText);
        // A missing, empty or blank-only setting keeps the layout's own message.
        if (shopText != null && !shopText.trim().isEmpty()) {
            ((TextView) findViewById(R.id.act_alim_message)).setText(shopText);
        }

        findViewById(R.id.act_alim_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close("isShowPushAgreeDialog");
            }
        });
        findViewById(R.id.act_alim_never).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close("isNeverNonShowAlimOnAlertPopup");
            }
        });
        findViewById(R.id.act_alim_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close("isCloseAlimOnAlertPopup");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back still returns RESULT_OK, but with none of the three extras. MainActivity reads that
        // as "hidden for a while", not as a cancel.
        close(null);
    }

    /** Returns RESULT_OK with {@code choice} (a boolean extra) set to true, or no extra for null. */
    private void close(String choice) {
        Intent data = new Intent();
        if (choice != null) {
            data.putExtra(choice, true);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
