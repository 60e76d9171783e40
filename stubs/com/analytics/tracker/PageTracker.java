/*
 * Stand-in for the page-tracking SDK (com.analytics.tracker) the app links against, which cannot
 * be had here. Only the members the app calls: getInstance() and trackPage(Context, rkey, url).
 * It keeps the tracked page views in memory (the newest MAX_VIEWS) instead of sending them to the
 * vendor's collector.
 */
package com.analytics.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PageTracker {

    /** One tracked page view: the push key it is attributed to (may be null), the page and when. */
    public static final class PageView {
        public final String rkey;
        public final String url;
        public final long time;

        PageView(String rkey, String url, long time) {
            this.rkey = rkey;
            this.url = url;
            this.time = time;
        }

        @Override
        public String toString() {
            return time + " " + url + (rkey == null ? "" : " (rkey " + rkey + ")");
        }
    }

    static final int MAX_VIEWS = 200;

    private static PageTracker instance;

    private final LinkedList<PageView> views = new LinkedList<PageView>();

    private PageTracker() {
    }

    public static synchronized PageTracker getInstance() {
        if (instance == null) {
            instance = new PageTracker();
        }
        return instance;
    }

    /**
     * Records a view of {@code url}, attributed to the push key {@code rkey} when there is one.
     * The same page started again right after itself (a reload or a redirect to the same URL) is
     * counted once. Returns true when the view was recorded.
     */
    public synchronized boolean trackPage(Context context, String rkey, String url) {
        if (url == null || url.isEmpty() || url.startsWith("about:")) {
            return false;
        }
        String key = (rkey == null || rkey.isEmpty()) ? null : rkey;
        PageView last = views.peekLast();
        if (last != null && last.url.equals(url) && (key == null ? last.rkey == null : key.equals(last.rkey))) {
            return false;
        }
        views.add(new PageView(key, url, System.currentTimeMillis()));
        while (views.size() > MAX_VIEWS) {
            views.removeFirst();
        }
        return true;
    }

    /** The recorded page views, oldest first. */
    public synchronized List<PageView> getTrackedPages() {
        return Collections.unmodifiableList(new ArrayList<PageView>(views));
    }
}
