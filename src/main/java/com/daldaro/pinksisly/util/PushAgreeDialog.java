package com.daldaro.pinksisly.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.daldaro.pinksisly.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Asks once whether the user wants push notifications (R.layout.push_dialog_new, inflated by the
 * caller and handed over). The answer is stored (PREF_ALIM_VALUE "Y"/"N", PREF_AGREE_DIALOG
 * true so the question is not asked again), shown as a toast with today's date, and sent to the
 * caller's handler: MSG_AGREE (1000) starts the benefit / keep-period flow of MainActivity's
 * AgreeHandler, MSG_DISAGREE only lets it redraw the settings and sync the value.
 */
public class PushAgreeDialog {

    /**
     * These are the message what values the caller's handler switches on. MainActivity's
     * AgreeHandler starts its flow only on 1000.
     */
    public static final int MSG_AGREE = 1000;
    public static final int MSG_DISAGREE = 1001;

    private final Activity activity;
    private final View layout;
    private final Handler handler;
    private Dialog dialog;
    private boolean answered = false;

    public PushAgreeDialog(Activity activity, View layout, Handler handler) {
        this.activity = activity;
        this.layout = layout;
        this.handler = handler;
    }

    public void open() {
        // A finishing activity cannot show a dialog. open() then does nothing, and no answer is
        // stored or sent.
        if (activity.isFinishing()) return;

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is the caller's view, and a View can have only one parent. The same layout
        // cannot go into a second dialog while it is still attached to this one.
        dialog.setContentView(layout);
        DialogHelper.prepareWindow(dialog, 0.85f);
        // An answer is required: the back key and outside touches do not close the dialog.
        dialog.setCancelable(false);

        layout.findViewById(R.id.pushDialog_agreeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        layout.findViewById(R.id.pushDialog_disagreeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
        dialog.show();
    }

    private void answer(boolean agree) {
        // Only the first tap on either button counts, so the handler gets exactly one message.
        // answered is never reset, so the dialog records one answer per instance.
        if (answered) return;
        answered = true;

        PrefStore pref = new PrefStore(activity);
        pref.putString("PREF_ALIM_VALUE", agree ? "Y" : "N");
        // PREF_AGREE_DIALOG is stored as true for both answers. SessionManager.isAlimEnabled
        // therefore becomes true after either answer.
        pref.putBoolean("PREF_AGREE_DIALOG", true);

        dialog.dismiss();

        // Same wording as the agreement made on the web page: the shop name and today's date.
        String text = AppUtils.getString(activity, agree ? R.string.joinPushAgree_txt : R.string.joinPushNonAgree_txt);
        String today = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(new Date());
        String name = AppConfig.settings.get(AppConfig.KEY_SHOP_NAME);
        try {
            // The text takes the shop name, then the date, as its two arguments. A string whose
            // specifiers do not fit throws, and the unformatted text is shown instead.
            text = String.format(text, name == null ? "" : name, today);
        } catch (java.util.IllegalFormatException e) {
            e.printStackTrace();
        }
        AppUtils.showToast(activity, text);
        AppUtils.log(AppUtils.LogLevel.DEBUG, "PushAgreeDialog answer : " + (agree ? "Y" : "N"));

        if (handler != null) {
            // Without a handler, the answer is still stored and the toast still shown.
            handler.sendEmptyMessage(agree ? MSG_AGREE : MSG_DISAGREE);
        }
    }
}
