package com.daldaro.pinksisly;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.daldaro.pinksisly.push.PushMessage;
import com.daldaro.pinksisly.util.PrefStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The notifications the app has received (request 1000): the pushes stored by GCMIntentService,
 * newest first. Showing them clears the badge count.
 * While notifications are off (PREF_ALIM_VALUE "N") a notice offers to turn them on; that button
 * returns RESULT_OK with "isNotiSettingY" = true, and MainActivity then opens the side menu and
 * switches notifications on. Close and back return RESULT_CANCELED.
 */
public class PushHistoryActivity extends AppCompatActivity {

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_history);

        ((TextView) findViewById(R.id.act_title_text)).setText(R.string.act_push_history_title);
        findViewById(R.id.act_title_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The notice shows only for "N" or a missing value. The system notification switch is not
        // consulted.
        boolean alimOff = "N".equals(new PrefStore(this).getString("PREF_ALIM_VALUE", "N"));
        findViewById(R.id.act_push_notice).setVisibility(alimOff ? View.VISIBLE : View.GONE);
        findViewById(R.id.act_push_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("isNotiSettingY", true);
                // Only this button sets a result. Close and back keep the default RESULT_CANCELED.
                setResult(RESULT_OK, data);
                finish();
            }
        });

        List<Map<String, String>> rows = new ArrayList<>();
        // Rows keep the order loadHistory gives.
        for (PushMessage push : PushMessage.loadHistory(this)) {
            Map<String, String> row = new HashMap<>();
            row.put(KEY_TITLE, push.title);
            row.put(KEY_MESSAGE, push.message);
            rows.add(row);
        }
        // The pushes are read now: the badge count starts again.
        new PrefStore(this).putInt("PREF_BADGE_COUNT", 0);
        // The count is reset every time this screen opens, even with an empty history. No badge
        // broadcast is sent from here.
        ListView list = findViewById(R.id.act_push_list);
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{KEY_TITLE, KEY_MESSAGE}, new int[]{android.R.id.text1, android.R.id.text2}));
        // With no stored pushes only the empty notice shows.
        findViewById(R.id.act_push_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
