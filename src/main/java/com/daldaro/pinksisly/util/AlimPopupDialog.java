package com.daldaro.pinksisly.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daldaro.pinksisly.R;

/**
 * Tells the user, after agreeing to notifications, how long the setting is kept (the message
 * handed to show). The layout (R.layout.alimonpush_dialog) is inflated by the caller and handed
 * over. Confirming sends the caller's handler MSG_SHOW_BENEFIT, which takes in the benefit push
 * and opens the push history, and then MSG_KEEP_PERIOD, which stores the keep period and leaves
 * the state in ALIM_ON_MAINTAIN (the benefit notification comes on the period's last day).
 */
public class AlimPopupDialog {

    /** Store the period the notification setting is kept (AlimPopupHandler 2000). */
    public static final int MSG_KEEP_PERIOD = 2000;
    /** Show the benefit notification and the push history (AlimPopupHandler 1000). */
    public static final int MSG_SHOW_BENEFIT = 1000;

    private final Activity activity;
    private final View layout;
    private final Handler handler;
    private Dialog dialog;

    public AlimPopupDialog(Activity activity, View layout, Handler handler) {
        this.activity = activity;
        this.layout = layout;
        this.handler = handler;
    }

    public void show(String message) {
        // A finishing activity cannot show a dialog, so show does nothing then.
        if (activity.isFinishing()) return;

        TextView messageView = layout.findViewById(R.id.alimOnPushDialog_messageTv);
        // A layout without the message view is still shown, with its own text.
        if (messageView != null) {
            messageView.setText(message);
        }

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        DialogHelper.prepareWindow(dialog, 0.85f);
        // The period has to be stored, so the dialog is left only through its button.
        dialog.setCancelable(false);

        layout.findViewById(R.id.alimOnPushDialog_okLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Without a handler, OK only closes the dialog and the keep period is not stored.
                if (handler != null) {
                    // Both messages are queued in this order, so the benefit step is handled
                    // before the keep period is stored.
                    handler.sendEmptyMessage(MSG_SHOW_BENEFIT);
                    handler.sendEmptyMessage(MSG_KEEP_PERIOD);
                }
            }
        });
        dialog.show();
    }
}
