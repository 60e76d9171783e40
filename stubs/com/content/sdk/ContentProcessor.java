/*
 * Stand-in for the conversion SDK (com.content.sdk) the app hands completed orders to, which
 * cannot be had here. Only the members the app calls: getInstance() and process(...). It keeps
 * each order in memory, with its amount and whether it is attributed to a push the member opened
 * within ATTRIBUTION_WINDOW_MS before the order.
 */
package com.content.sdk;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContentProcessor {

    /** A push opened up to 24 hours before an order counts for it. */
    static final long ATTRIBUTION_WINDOW_MS = 24L * 60 * 60 * 1000;

    /** One processed order. */
    public static final class Conversion {
        public final boolean testMode;
        public final long amount;
        public final String productCode;
        public final String itemValue;
        public final String memberKey;
        public final String pushInputTime;
        public final String orderNo;
        public final String shopIds;
        public final boolean pushAttributed;
        public final long time;

        Conversion(boolean testMode, long amount, String productCode, String itemValue, String memberKey,
                   String pushInputTime, String orderNo, String shopIds, boolean pushAttributed, long time) {
            this.testMode = testMode;
            this.amount = amount;
            this.productCode = productCode;
            this.itemValue = itemValue;
            this.memberKey = memberKey;
            this.pushInputTime = pushInputTime;
            this.orderNo = orderNo;
            this.shopIds = shopIds;
            this.pushAttributed = pushAttributed;
            this.time = time;
        }
    }

    private static ContentProcessor instance;

    private final List<Conversion> conversions = new ArrayList<Conversion>();

    private ContentProcessor() {
    }

    public static synchronized ContentProcessor getInstance() {
        if (instance == null) {
            instance = new ContentProcessor();
        }
        return instance;
    }

    /**
     * Records an order. {@code price} may carry separators ("12,000원"); {@code pushInputTime}
     * ("yyyy-MM-dd HH:mm:ss", "" when none) is when the member opened a push. An order number
     * already recorded is not recorded twice. Returns the recorded conversion, or null when
     * the order was a repeat or had no price.
     */
    public synchronized Conversion process(Context context, boolean testMode, String price, String productCode,
                                           String itemValue, String memberKey, String pushInputTime,
                                           String orderNo, String shopIds) {
        long amount = parseAmount(price);
        if (amount < 0) {
            return null;
        }
        if (orderNo != null && !orderNo.isEmpty()) {
            for (Conversion c : conversions) {
                if (orderNo.equals(c.orderNo)) {
                    return null;
                }
            }
        }
        long now = System.currentTimeMillis();
        Conversion conversion = new Conversion(testMode, amount, productCode, itemValue, memberKey,
                pushInputTime, orderNo, shopIds, isWithinWindow(pushInputTime, now), now);
        conversions.add(conversion);
        return conversion;
    }

    /** All recorded orders, oldest first. */
    public synchronized List<Conversion> getConversions() {
        return Collections.unmodifiableList(new ArrayList<Conversion>(conversions));
    }


    private static long parseAmount(String price) {
        if (price == null) {
            return -1;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < price.length(); i++) {
            char ch = price.charAt(i);
            if (ch >= '0' && ch <= '9') {
                digits.append(ch);
            } else if (ch == '.') {
                break; // no minor unit in won prices
            }
        }
        if (digits.length() == 0) {
            return -1;
        }
        try {
            return Long.parseLong(digits.toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean isWithinWindow(String pushInputTime, long now) {
        if (pushInputTime == null || pushInputTime.isEmpty()) {
            return false;
        }
        try {
            long opened = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).parse(pushInputTime).getTime();
            return opened <= now && now - opened <= ATTRIBUTION_WINDOW_MS;
        } catch (ParseException e) {
            return false;
        }
    }
}
