package com.daldaro.pinksisly;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The exit popup (request 30005) shown on the second back press of the first page when the shop
 * uses it. Returns "end" = "Y" to close the app, "N" to stay (also for back).
 */
public class PopupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
        // Outside taps cannot dismiss the popup, so every close goes through close() and sets
        // "end".
        setFinishOnTouchOutside(false);

        findViewById(R.id.act_exit_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close("Y");
            }
        });
        findViewById(R.id.act_exit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close("N");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back means stay, and it still returns RESULT_OK, so the caller reads "end" rather than a
        // cancel.
        close("N");
    }

    private void close(String end) {
        Intent data = new Intent();
        // "end" is always present and is only ever "Y" or "N".
        data.putExtra("end", end);
        setResult(RESULT_OK, data);
        finish();
    }
}
