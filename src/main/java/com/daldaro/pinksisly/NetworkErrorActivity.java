package com.daldaro.pinksisly;

import android.os.Bundle;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;

import com.daldaro.pinksisly.util.AppUtils;

/**
 * Shown (request 400) when a page cannot load because there is no network. "Retry" returns
 * RESULT_OK once the network is back; until then it says so and stays. Back returns
 * RESULT_CANCELED, and the main screen checks the network itself again.
 */
public class NetworkErrorActivity extends AppCompatActivity {

    /**
     * Back is not overridden, so it finishes with the default RESULT_CANCELED.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_error);

        findViewById(R.id.act_network_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked only when Retry is tapped. The screen does not close by
                // itself when the network returns.
                if (AppUtils.isNetworkAvailable(NetworkErrorActivity.this)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    AppUtils.showToast(NetworkErrorActivity.this, getString(R.string.act_network_still_offline));
                }
            }
        });
    }
}
