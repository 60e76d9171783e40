package com.daldaro.pinksisly.util;

import java.util.Map;

/**
 * The shop's custom bottom-menu slots (custom_menu_1 .. custom_menu_10), read from the settings
 * the app ships with (AppConfig.settings). Slot n is described by the settings
 * "custom_menu_n_type" (what the slot does, e.g. "link" or "barotalk") and "custom_menu_n_url"
 * (the page it opens, relative to the shop's /m/ folder). Slots are indexed from 0 here:
 * getMenu(0) is custom_menu_1. A slot with neither value is unused and gives null.
 */
public class CustomMenuStore {

    public static final int MAX_MENUS = 10;

    /** One custom menu slot. */
    public static class MenuItem {
        /** What the slot does; null when the settings name no type. */
        public final String type;
        /** The page the slot opens; null when the settings name none. */
        public final String url;

        MenuItem(String type, String url) {
            this.type = type;
            this.url = url;
        }
    }

    private static CustomMenuStore instance;

    public static synchronized CustomMenuStore getInstance() {
        if (instance == null) {
            instance = new CustomMenuStore();
        }
        return instance;
    }

    private CustomMenuStore() {
    }

    /**
     * Slots are 0-based here but the settings keys are 1-based: typeKey(0) is "custom_menu_1_type"
     * and typeKey(9) is "custom_menu_10_type".
     */
    static String typeKey(int index) {
        return "custom_menu_" + (index + 1) + "_type";
    }

    static String urlKey(int index) {
        return "custom_menu_" + (index + 1) + "_url";
    }

    /**
     * The slot at index (0-based), built from the current settings, or null when the index is out
     * of range or the slot is unused (also while the settings are not loaded yet).
     */
    public MenuItem getMenu(int index) {
        if (index < 0 || index >= MAX_MENUS) return null;
        // The settings are read on every call and no MenuItem is kept, so a slot always reflects
        // the settings as they are now.
        Map<String, String> settings = AppConfig.settings;
        String type = emptyToNull(settings.get(typeKey(index)));
        String url = emptyToNull(settings.get(urlKey(index)));
        // A slot with only a type or only a url is still returned, with the other field null.
        if (type == null && url == null) return null;
        return new MenuItem(type, url);
    }

    private static String emptyToNull(String value) {
        if (value == null) return null;
        // A value of only spaces counts as unset, like a missing one.
        value = value.trim();
        return value.isEmpty() ? null : value;
    }
}
