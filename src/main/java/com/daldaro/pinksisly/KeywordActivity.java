/*
 * Shows the stored keywords and lets the user change them. onCreate fills the keywords list from
 * preferences before building the adapter; the adapter shows that same list object, so the list is
 * refilled in place and never replaced. Adding (button or the keyboard's done key) and removing
 * (tapping a row) both change the list and then call saveKeywords, which writes the whole list
 * back and refreshes the rows and the empty notice.
 */
package com.daldaro.pinksisly;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.PrefStore;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The member's alim keywords: words the user wants to be told about. Added with the input box,
 * removed by tapping them, kept on the device under PREF_ALIM_KEYWORDS (a JSON array of strings).
 */
public class KeywordActivity extends AppCompatActivity {

    public static final String PREF_ALIM_KEYWORDS = "PREF_ALIM_KEYWORDS";

    private final ArrayList<String> keywords = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText input;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyword);

        ((TextView) findViewById(R.id.act_title_text)).setText(R.string.act_keyword_title);
        findViewById(R.id.act_title_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        input = findViewById(R.id.act_keyword_input);
        emptyText = findViewById(R.id.act_keyword_empty);
        ListView list = findViewById(R.id.act_keyword_list);

        // Must run before the adapter is built, so the first layout already shows the stored
        // words.
        loadKeywords();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, keywords);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row's index in keywords because the adapter shows the list
                // unchanged; removing, then saving, keeps the stored array and the rows in step.
                keywords.remove(position);
                saveKeywords();
                AppUtils.showToast(KeywordActivity.this, getString(R.string.act_keyword_removed));
            }
        });

        findViewById(R.id.act_keyword_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addKeyword();
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action adds a keyword; other actions return false and are left to
                // the system.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addKeyword();
                    return true;
                }
                return false;
            }
        });
        updateEmptyText();
    }

    private void addKeyword() {
        String keyword = input.getText().toString().trim();
        if (keyword.isEmpty()) {
            AppUtils.showToast(this, getString(R.string.act_keyword_blank));
            return;
        }
        // The match is exact after trimming: " Sale " is a duplicate of "Sale", but "sale" is not.
        if (keywords.contains(keyword)) {
            AppUtils.showToast(this, getString(R.string.act_keyword_duplicate));
            return;
        }
        keywords.add(keyword);
        saveKeywords();
        input.setText("");
        AppUtils.showToast(this, getString(R.string.act_keyword_added));
    }

    private void loadKeywords() {
        keywords.clear();
        String stored = new PrefStore(this).getString(PREF_ALIM_KEYWORDS, "[]");
        try {
            // A missing or empty value reads as an empty array. If parsing fails, the error is
            // logged and the screen keeps whatever was read before the failure, so the next save
            // stores only those words.
            JSONArray array = new JSONArray(stored == null || stored.isEmpty() ? "[]" : stored);
            for (int i = 0; i < array.length(); i++) {
                keywords.add(array.getString(i));
            }
        } catch (JSONException e) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "stored keywords unreadable: " + e.getMessage());
        }
    }

    /**
     * Stores the full list each time, not just the change; the adapter is then told because it
     * reads keywords directly.
     */
    private void saveKeywords() {
        JSONArray array = new JSONArray();
        for (String keyword : keywords) {
            array.put(keyword);
        }
        new PrefStore(this).putString(PREF_ALIM_KEYWORDS, array.toString());
        adapter.notifyDataSetChanged();
        updateEmptyText();
    }

    private void updateEmptyText() {
        emptyText.setVisibility(keywords.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
