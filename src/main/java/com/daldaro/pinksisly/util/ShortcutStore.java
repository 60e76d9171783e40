package com.daldaro.pinksisly.util;

/**
 * The pages the custom bottom-menu buttons open. Shortcut i is the page of custom menu slot i
 * (0-based) of CustomMenuStore; a slot without a page has no shortcut, and its button does
 * nothing.
 */
public class ShortcutStore {

    /** A page a custom menu button opens, relative to the shop's /m/ folder (e.g. "baro.html"). */
    public static class Shortcut {
        public final String url;

        Shortcut(String url) {
            this.url = url;
        }
    }

    private static ShortcutStore instance;

    public static synchronized ShortcutStore getInstance() {
        if (instance == null) {
            instance = new ShortcutStore();
        }
        return instance;
    }

    private ShortcutStore() {
    }

    /** The shortcut of slot index (0-based), or null when that slot opens no page. */
    public Shortcut getShortcut(int index) {
        // The store keeps no state. Each call reads CustomMenuStore anew and returns a new
        // Shortcut, so changes there show without a refresh.
        CustomMenuStore.MenuItem item = CustomMenuStore.getInstance().getMenu(index);
        // A slot item without a url counts as a slot with no page.
        if (item == null || item.url == null) return null;
        return new Shortcut(item.url);
    }
}
