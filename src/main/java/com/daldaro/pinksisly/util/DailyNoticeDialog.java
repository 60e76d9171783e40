package com.daldaro.pinksisly.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldaro.pinksisly.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The shop's notice of the day. The user either opens the notice ("Y") or closes the dialog
 * ("N"); the callback hears exactly one of them. With "오늘 하루 보지 않기" checked, today's date
 * (yyyyMMdd) is stored under PREF_CHECKONEDAY_VALUE, which the caller compares with today before
 * showing the dialog again.
 */
public class DailyNoticeDialog extends Dialog {

    public interface Callback {
        /** "Y" when the user chose to open the notice, "N" when the dialog was closed. */
        void onResult(String result);
    }

    static final String PREF_CHECK_ONE_DAY = "PREF_CHECKONEDAY_VALUE";

    private final Activity activity;
    private final Callback callback;
    private final CheckBox todayCheck;
    /**
     * Set before any other work, so a second tap or a later cancel is ignored and the callback
     * hears exactly one result.
     */
    private boolean answered = false;

    public DailyNoticeDialog(Activity activity, Callback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_daily_notice);
        // The notice takes 85% of the screen width.
        DialogHelper.prepareWindow(this, 0.85f);

        TextView titleView = findViewById(R.id.dlg_daily_notice_title);
        String shopName = AppConfig.settings.get(AppConfig.KEY_SHOP_NAME);
        if (shopName != null && !shopName.isEmpty()) {
            titleView.setText(activity.getString(R.string.dlg_daily_notice_title_shop, shopName));
        }

        todayCheck = findViewById(R.id.dlg_daily_notice_today_check);

        findViewById(R.id.dlg_daily_notice_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer("Y");
            }
        });
        findViewById(R.id.dlg_daily_notice_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer("N");
            }
        });
        // The back key or a touch outside counts as closing.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                answer("N");
            }
        });
    }

    private void answer(String result) {
        if (answered) return;
        answered = true;

        // The checkbox counts for both answers, so the date is stored whether the notice was
        // opened or closed.
        if (todayCheck.isChecked()) {
            // Locale.US keeps the digits ASCII, so the stored text compares equal to a yyyyMMdd
            // string the caller makes for today.
            String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            new PrefStore(activity).putString(PREF_CHECK_ONE_DAY, today);
        }
        // A cancel can arrive after the dialog is already closed, so dismiss only while it still
        // shows.
        if (isShowing()) {
            dismiss();
        }
        AppUtils.log(AppUtils.LogLevel.DEBUG, "DailyNoticeDialog result : " + result);
        // The dialog is closed before the caller hears the result.
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
