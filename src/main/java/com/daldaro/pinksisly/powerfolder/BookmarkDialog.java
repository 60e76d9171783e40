package com.daldaro.pinksisly.powerfolder;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daldaro.pinksisly.R;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.DialogHelper;
import com.daldaro.pinksisly.util.PrefStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The power folder's "bookmark this page" dialog (R.layout.powerfolder_bookmark_dialog, inflated
 * by the caller and handed over). It shows the page's title (editable), address and og:image,
 * and saves them in the bookmark list kept in the preferences (PREF_KEY_BOOKMARKS, a JSON array
 * of {"title", "url", "image"}): a new bookmark replaces an entry with the same address or is
 * appended; an existing one (isNew false) replaces the entry at its index.
 */
public class BookmarkDialog {

    public static final String PREF_KEY_BOOKMARKS = "PREF_POWERFOLDER_BOOKMARK_LIST";

    private final Activity activity;
    private final View layout;
    private final EditText titleInput;
    private final TextView urlText;
    private final ImageView imageView;

    /**
     * These defaults describe a new bookmark until setBookmark is called.
     */
    private int index = -1;
    private String url;
    private String imagePath;
    private boolean isNew = true;
    private Dialog dialog;

    public BookmarkDialog(Activity activity, View layout) {
        this.activity = activity;
        this.layout = layout;
        this.titleInput = layout.findViewById(R.id.powerFolderBookmarkDialog_titleEt);
        this.urlText = layout.findViewById(R.id.powerFolderBookmarkDialog_urlTv);
        this.imageView = layout.findViewById(R.id.powerFolderBookmarkDialog_imageIv);
    }

    /**
     * Fills the dialog. index is the entry's place in the saved list (-1 for a new bookmark);
     * imagePath may be null or the text "null" (the page has no og:image), which hides the image.
     */
    public void setBookmark(int index, String title, String url, String imagePath, boolean isNew) {
        this.index = index;
        this.url = url;
        // The text "null" is treated like a missing image and saved as "".
        this.imagePath = (imagePath == null || imagePath.isEmpty() || imagePath.equals("null")) ? null : imagePath;
        this.isNew = isNew;

        titleInput.setText(title == null ? "" : title);
        // The cursor goes to the end of the title, ready for editing.
        titleInput.setSelection(titleInput.getText().length());
        urlText.setText(url == null ? "" : url);

        if (this.imagePath == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            try {
                Glide.with(activity).load(this.imagePath).into(imageView);
            } catch (RuntimeException e) {
                // A finishing activity or a bad address leaves the image out, not the dialog.
                e.printStackTrace();
                imageView.setVisibility(View.GONE);
            }
        }
    }

    public void show() {
        // A finishing activity gets no dialog, since it can no longer show a window.
        if (activity.isFinishing()) return;

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        DialogHelper.prepareWindow(dialog, 0.9f);

        // The buttons are wired here because they need the dialog created just above.
        layout.findViewById(R.id.powerFolderBookmarkDialog_okTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.findViewById(R.id.powerFolderBookmarkDialog_cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void save() {
        String title = titleInput.getText().toString().trim();
        // An empty title keeps the dialog open for correction. A missing address closes it, since
        // nothing can be saved.
        if (title.isEmpty()) {
            AppUtils.showToast(activity, AppUtils.getString(activity, R.string.dlg_bookmark_empty_title));
            return;
        }
        if (url == null || url.isEmpty()) {
            AppUtils.showToast(activity, AppUtils.getString(activity, R.string.dlg_bookmark_failed));
            dialog.dismiss();
            return;
        }

        PrefStore prefStore = new PrefStore(activity);
        try {
            // The list is read again at each save, so entries saved elsewhere are kept. Stored
            // text that is not a JSON array ends in the failure toast, and nothing is written.
            JSONArray list = new JSONArray(prefStore.getString(PREF_KEY_BOOKMARKS, "[]"));
            JSONObject entry = new JSONObject();
            entry.put("title", title);
            entry.put("url", url);
            entry.put("image", imagePath == null ? "" : imagePath);

            int target = -1;
            // An index beyond the list, for example after entries were removed, falls back to
            // matching by address.
            if (!isNew && index >= 0 && index < list.length()) {
                target = index;
            } else {
                // The same page is kept once: saving it again renames the stored entry.
                for (int i = 0; i < list.length(); i++) {
                    // Entries without a url read as "", which never matches, since url is not
                    // empty here.
                    if (url.equals(list.getJSONObject(i).optString("url"))) {
                        target = i;
                        break;
                    }
                }
            }
            if (target >= 0) {
                // put(index, value) replaces the entry at that place. put(value) appends at the
                // end.
                list.put(target, entry);
            } else {
                list.put(entry);
            }
            prefStore.putString(PREF_KEY_BOOKMARKS, list.toString());
            // An appended entry sits at length() - 1.
            AppUtils.log(AppUtils.LogLevel.DEBUG, "bookmark saved at " + (target >= 0 ? target : list.length() - 1) + " : " + url);
            AppUtils.showToast(activity, AppUtils.getString(activity,
                    target >= 0 ? R.string.dlg_bookmark_updated : R.string.dlg_bookmark_saved));
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToast(activity, AppUtils.getString(activity, R.string.dlg_bookmark_failed));
        }
        // The dialog closes after a save and after a JSON failure alike.
        dialog.dismiss();
    }
}
