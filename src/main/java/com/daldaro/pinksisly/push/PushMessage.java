package com.daldaro.pinksisly.push;

import android.content.Context;
import android.content.Intent;

import com.daldaro.pinksisly.util.PrefStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The last push message the app received: what the notification showed and where tapping it
 * leads. GCMIntentService saves it when a push arrives; AppUtils.getPushMessage(Context) reads it
 * back with {@link #load(Context)}. The pushes received are also kept as a history.
 */
public class PushMessage {

    /** Suffix the app adds to the push key of the pushes it raises itself (alim benefit). */
    public static final String APP_KEY_SUFFIX = "|makepowerapp";

    // Extras of a push intent (and of the notification's content intent).
    public static final String EXTRA_PUSH_KEY = "push_key";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_IMAGE_URL = "image_url";
    public static final String EXTRA_LINK_URL = "url";
    public static final String EXTRA_DIRECT_LINK = "direct_link";
    public static final String EXTRA_BADGE = "badge";
    public static final String EXTRA_NON_MEMBER = "non_member";

    private static final String PREF_PUSH_KEY = "PREF_PUSH_KEY";
    private static final String PREF_PUSH_TITLE = "PREF_PUSH_TITLE";
    private static final String PREF_PUSH_MESSAGE = "PREF_PUSH_MESSAGE";
    private static final String PREF_PUSH_IMAGE_URL = "PREF_PUSH_IMAGE_URL";
    private static final String PREF_PUSH_LINK_URL = "PREF_PUSH_LINK_URL";
    private static final String PREF_PUSH_NOTIFY_ID = "PREF_PUSH_NOTIFY_ID";
    private static final String PREF_PUSH_DIRECT_LINK = "PREF_PUSH_DIRECT_LINK";
    private static final String PREF_PUSH_BADGE = "PREF_PUSH_BADGE";
    private static final String PREF_PUSH_NON_MEMBER = "PREF_PUSH_NON_MEMBER";
    /** The pushes received, newest first, as a JSON array of {title, message}. */
    private static final String PREF_PUSH_HISTORY = "PREF_PUSH_HISTORY";
    private static final int HISTORY_SIZE = 50;

    /** Id of the push at the push server ("00" = benefit already used; "location" = location push). */
    public String pushKey;
    public String title;
    public String message;
    /** Image shown in the expanded notification; "" for none. */
    public String imageUrl = "";
    /** Page opened for the push; absolute, or relative to the shop's "m/" folder. */
    public String linkUrl;
    /** Id of the notification that showed this push. */
    public int notifyId;
    /** "Y": tapping the notification opens the push's page directly. */
    public String directLink = "N";
    /** "Y": the push counts towards the app's badge (and its daily stats log). */
    public String badge = "N";
    /** "Y": the push is for every visitor, no login is needed for its benefit. */
    public String nonMember = "N";

    public PushMessage() {
    }

    /** True when the push is meant for non-members too, so its benefit needs no login. */
    public boolean isNonMemberPush() {
        return "Y".equalsIgnoreCase(nonMember);
    }

    /** The push key without the app's own suffix. */
    public String getBareKey() {
        // Every occurrence of the suffix is removed, not only a trailing one.
        return pushKey == null ? null : pushKey.replace(APP_KEY_SUFFIX, "");
    }

    /** Notification id for a push key: the key itself when numeric, else a stable number from it. */
    public static int notifyIdFor(String pushKey) {
        if (pushKey == null) {
            // Pushes without a key share notification id 1.
            return 1;
        }
        String bare = pushKey.replace(APP_KEY_SUFFIX, "");
        try {
            // For example "123|makepowerapp" gives 123. Zero, negative numbers and 100 fall
            // through to the hash.
            int id = Integer.parseInt(bare);
            // 100 is the alim benefit notification of MainActivity.
            if (id > 0 && id != 100) {
                return id;
            }
        } catch (NumberFormatException e) {
            // not numeric: fall through
        }
        // Clearing the sign bit keeps the remainder non-negative, so ids fall in 1000..100999. For
        // example "abc" (hash 96354) gives 97354.
        return 1000 + ((bare.hashCode() & 0x7fffffff) % 100000);
    }

    /** A push read from the extras of a push intent; null when it carries no push key. */
    public static PushMessage fromIntent(Intent intent) {
        // Only the push key is required. The other extras fall back to the field defaults.
        if (intent == null || intent.getStringExtra(EXTRA_PUSH_KEY) == null) {
            return null;
        }
        PushMessage push = new PushMessage();
        push.pushKey = intent.getStringExtra(EXTRA_PUSH_KEY);
        push.title = intent.getStringExtra(EXTRA_TITLE);
        push.message = intent.getStringExtra(EXTRA_MESSAGE);
        // These fallbacks match the field defaults, so a missing extra reads the same as an unset
        // field.
        push.imageUrl = valueOr(intent.getStringExtra(EXTRA_IMAGE_URL), "");
        push.linkUrl = intent.getStringExtra(EXTRA_LINK_URL);
        push.directLink = valueOr(intent.getStringExtra(EXTRA_DIRECT_LINK), "N");
        push.badge = valueOr(intent.getStringExtra(EXTRA_BADGE), "N");
        push.nonMember = valueOr(intent.getStringExtra(EXTRA_NON_MEMBER), "N");
        // notifyId is derived from the key, not carried in the extras. putInto leaves it out.
        push.notifyId = notifyIdFor(push.pushKey);
        return push;
    }

    /** Puts this push into the extras of {@code intent}. */
    public Intent putInto(Intent intent) {
        intent.putExtra(EXTRA_PUSH_KEY, pushKey);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
        intent.putExtra(EXTRA_LINK_URL, linkUrl);
        intent.putExtra(EXTRA_DIRECT_LINK, directLink);
        intent.putExtra(EXTRA_BADGE, badge);
        intent.putExtra(EXTRA_NON_MEMBER, nonMember);
        return intent;
    }

    /** Stores this push as the app's last received push. */
    public void save(Context context) {
        PrefStore store = new PrefStore(context);
        store.putString(PREF_PUSH_KEY, pushKey);
        store.putString(PREF_PUSH_TITLE, title);
        store.putString(PREF_PUSH_MESSAGE, message);
        store.putString(PREF_PUSH_IMAGE_URL, imageUrl);
        store.putString(PREF_PUSH_LINK_URL, linkUrl);
        store.putInt(PREF_PUSH_NOTIFY_ID, notifyId);
        store.putString(PREF_PUSH_DIRECT_LINK, directLink);
        store.putString(PREF_PUSH_BADGE, badge);
        store.putString(PREF_PUSH_NON_MEMBER, nonMember);
    }

    /** The app's last received push, or null when none was stored. */
    public static PushMessage load(Context context) {
        PrefStore store = new PrefStore(context);
        // The key's presence decides whether a push is stored at all.
        String key = store.getString(PREF_PUSH_KEY, null);
        if (key == null) {
            return null;
        }
        PushMessage push = new PushMessage();
        push.pushKey = key;
        push.title = store.getString(PREF_PUSH_TITLE, null);
        push.message = store.getString(PREF_PUSH_MESSAGE, null);
        push.imageUrl = store.getString(PREF_PUSH_IMAGE_URL, "");
        push.linkUrl = store.getString(PREF_PUSH_LINK_URL, null);
        // When no id was stored, it is derived from the key again.
        push.notifyId = store.getInt(PREF_PUSH_NOTIFY_ID, notifyIdFor(key));
        push.directLink = store.getString(PREF_PUSH_DIRECT_LINK, "N");
        push.badge = store.getString(PREF_PUSH_BADGE, "N");
        push.nonMember = store.getString(PREF_PUSH_NON_MEMBER, "N");
        return push;
    }

    /** Puts this push first in the pushes received; the last {@value #HISTORY_SIZE} are kept. */
    public void addToHistory(Context context) {
        // History entries keep only title and message. Their other fields stay at the defaults.
        List<PushMessage> history = loadHistory(context);
        history.add(0, this);
        JSONArray stored = new JSONArray();
        try {
            // The new push is put in front, then only the first 50 are written, so the oldest drop
            // off.
            for (int i = 0; i < history.size() && i < HISTORY_SIZE; i++) {
                // A null title or message leaves its key out. loadHistory reads it back as "".
                stored.put(new JSONObject().put(EXTRA_TITLE, history.get(i).title).put(EXTRA_MESSAGE, history.get(i).message));
            }
        } catch (JSONException e) {
            // On a JSON error nothing is written, and the stored history stays as it was.
            return;
        }
        new PrefStore(context).putString(PREF_PUSH_HISTORY, stored.toString());
    }

    /** The pushes received (title and message), newest first; empty when none. */
    public static List<PushMessage> loadHistory(Context context) {
        List<PushMessage> history = new ArrayList<>();
        try {
            // Text that is not a JSON array gives an empty history. A bad entry stops the reading
            // there, keeping the entries before it.
            JSONArray stored = new JSONArray(new PrefStore(context).getString(PREF_PUSH_HISTORY, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                PushMessage push = new PushMessage();
                // History entries have no push key.
                push.title = stored.getJSONObject(i).optString(EXTRA_TITLE);
                push.message = stored.getJSONObject(i).optString(EXTRA_MESSAGE);
                history.add(push);
            }
        } catch (JSONException e) {
            // not a stored history: none
        }
        return history;
    }

    private static String valueOr(String value, String fallback) {
        return value == null ? fallback : value;
    }

    @Override
    public String toString() {
        return "PushMessage{key=" + pushKey + ", title=" + title + ", link=" + linkUrl + ", notifyId=" + notifyId + "}";
    }
}
