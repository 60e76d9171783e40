package com.daldaro.pinksisly;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.daldaro.pinksisly.util.AppConfig;

/**
 * The launcher. Loads the shop's settings and starts MainActivity (which shows the splash image)
 * with the extras this was started with: "msecurekey", "mkey", "direct_link", "keywordParam",
 * "noticlick", "PERF_FACEBOOK_DEFERREDURL" (strings) and "status" (boolean, a push to open when
 * MainActivity is already running). MainActivity restarts it after a language change.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are loaded first so MainActivity starts with AppConfig filled.
        AppConfig.load(this);

        Intent main = new Intent(this, MainActivity.class);
        Bundle extras = getIntent().getExtras();
        // All extras are passed on unchanged, not only the listed ones. Without extras,
        // MainActivity starts with none.
        if (extras != null) {
            main.putExtras(extras);
        }
        startActivity(main);
        // Finishing keeps this screen off the back stack, so back from MainActivity does not
        // return here.
        finish();
    }
}
