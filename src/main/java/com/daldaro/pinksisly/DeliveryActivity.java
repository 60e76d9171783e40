package com.daldaro.pinksisly;

import com.daldaro.pinksisly.util.AppConfig;

/**
 * Delivery tracking for the logged-in member (callers check the login first): the shop's order
 * list of the member's page, where each order shows its delivery state.
 */
public class DeliveryActivity extends WebPageActivity {

    /**
     * Relative to baseUrl, so it must not start with '/' or the address gets a double slash.
     */
    private static final String ORDER_LIST_PAGE = "m/mypage.html?mypage_type=myorder";

    @Override
    protected String getPageTitle() {
        return getString(R.string.act_delivery_title);
    }

    @Override
    protected String getPageUrl() {
        // baseUrl ends with '/'.
        return AppConfig.baseUrl + ORDER_LIST_PAGE;
    }
}
