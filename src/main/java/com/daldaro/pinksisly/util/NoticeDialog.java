package com.daldaro.pinksisly.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.daldaro.pinksisly.R;

/**
 * A one-time hint shown when the bottom menu bar is hidden: the side menu holds every function.
 * The close button runs the caller's dismiss listener; the action button closes the dialog and
 * then tells the callback (the caller opens the side menu).
 */
public class NoticeDialog extends Dialog {

    public interface Callback {
        void onAction();
    }

    public NoticeDialog(Context context, final View.OnClickListener dismissListener, final Callback callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notice);
        DialogHelper.prepareWindow(this, 0.85f);

        findViewById(R.id.dlg_notice_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, the close button does not dismiss the dialog itself. The dialog
                // stays open unless the listener dismisses it.
                if (dismissListener != null) {
                    dismissListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        findViewById(R.id.dlg_notice_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so whatever the callback opens
                // is not left under a still-showing dialog.
                dismiss();
                if (callback != null) {
                    callback.onAction();
                }
            }
        });
    }
}
