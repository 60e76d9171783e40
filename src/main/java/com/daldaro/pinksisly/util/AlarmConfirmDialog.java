package com.daldaro.pinksisly.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.daldaro.pinksisly.R;

/**
 * Asks before the notifications are switched off. Only the OK button reaches the listener;
 * cancel, the back key and an outside touch just close the dialog and leave the setting as it is.
 */
public class AlarmConfirmDialog extends Dialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    public AlarmConfirmDialog(Activity activity, final ConfirmListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alarm_confirm);
        DialogHelper.prepareWindow(this, 0.85f);

        // Cancel only closes the dialog; the listener is not called.
        findViewById(R.id.dlg_alarm_confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.dlg_alarm_confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, so it is gone whatever the listener then does, even
                // if the listener throws.
                dismiss();
                // With a null listener, OK behaves like cancel.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }
}
