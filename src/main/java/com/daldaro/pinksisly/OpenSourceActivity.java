/*
 * Shows the open source notice as one text block: a guide line, then every entry of a string array
 * resource. The close button in the title bar finishes the screen.
 */
package com.daldaro.pinksisly;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

/** The open source software the app uses and their licences. */
public class OpenSourceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source);

        ((TextView) findViewById(R.id.act_title_text)).setText(R.string.act_open_source_title);
        findViewById(R.id.act_title_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String[] items = getResources().getStringArray(R.array.act_open_source_items);
        // Blank lines separate the parts: items "A" and "B" give "guide\n\nA\n\nB"; an empty array
        // leaves the guide followed by two line breaks.
        String text = getString(R.string.act_open_source_guide) + "\n\n" + TextUtils.join("\n\n", items);
        ((TextView) findViewById(R.id.act_open_source_text)).setText(text);
    }
}
