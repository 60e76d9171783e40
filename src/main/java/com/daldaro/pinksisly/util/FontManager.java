package com.daldaro.pinksisly.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.EnumMap;

/**
 * Loads the app's bundled fonts from the assets once and hands out the same Typeface afterwards.
 * A font that cannot be read falls back to the system typeface of the same weight, so a caller
 * always gets something it can set on a TextView.
 */
public class FontManager {

    public enum FontType {
        /** Headings and the main buttons of dialogs. */
        TITLE_FONT("fonts/title_font.ttf", Typeface.DEFAULT_BOLD);

        final String assetPath;
        final Typeface fallback;

        FontType(String assetPath, Typeface fallback) {
            this.assetPath = assetPath;
            this.fallback = fallback;
        }
    }

    /**
     * Shared by all callers and contexts; only fonts that loaded are kept.
     */
    private static final EnumMap<FontType, Typeface> cache = new EnumMap<>(FontType.class);

    private FontManager() {
    }

    /**
     * Synchronized so concurrent first calls do not each read the asset and race on the map.
     */
    public static synchronized Typeface getTypeface(Context context, FontType type) {
        Typeface typeface = cache.get(type);
        if (typeface != null) {
            return typeface;
        }
        try {
            // createFromAsset throws a RuntimeException when the asset is missing or cannot be
            // read.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), type.assetPath);
        } catch (RuntimeException e) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "FontManager: cannot load " + type.assetPath + " : " + e);
            // Not cached, so a later call tries the asset again.
            return type.fallback;
        }
        cache.put(type, typeface);
        return typeface;
    }
}
