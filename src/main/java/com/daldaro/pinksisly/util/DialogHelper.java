package com.daldaro.pinksisly.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldaro.pinksisly.R;

/**
 * A small progress dialog: a spinner (or a bar when not indeterminate) with an optional title and
 * message. Made and shown in one call by {@link #show}, closed with dismiss().
 */
public class DialogHelper extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final ProgressBar spinner;
    private final ProgressBar progressBar;

    private DialogHelper(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        // A ratio of 0 keeps the layout's own width; only the background is made transparent.
        prepareWindow(this, 0);
        titleView = findViewById(R.id.dlg_progress_title);
        messageView = findViewById(R.id.dlg_progress_message);
        spinner = findViewById(R.id.dlg_progress_spinner);
        progressBar = findViewById(R.id.dlg_progress_bar);
    }

    /**
     * Builds the dialog and shows it at once. An empty title or message hides its text view, so
     * show(ctx, "", "", true, false, null) gives a bare spinner. An indeterminate dialog spins;
     * otherwise a 0..100 bar is shown. A non-cancelable dialog ignores the back key and outside
     * touches; the listener (may be null) hears a cancel.
     */
    public static DialogHelper show(Context context, CharSequence title, CharSequence message,
                                    boolean indeterminate, boolean cancelable,
                                    DialogInterface.OnCancelListener cancelListener) {
        DialogHelper dialog = new DialogHelper(context);
        setOptionalText(dialog.titleView, title);
        setOptionalText(dialog.messageView, message);
        // Exactly one of the two bars is visible.
        if (indeterminate) {
            dialog.spinner.setVisibility(View.VISIBLE);
            dialog.progressBar.setVisibility(View.GONE);
        } else {
            dialog.spinner.setVisibility(View.GONE);
            dialog.progressBar.setVisibility(View.VISIBLE);
            // A determinate bar always starts at 0.
            dialog.progressBar.setProgress(0);
        }
        dialog.setCancelable(cancelable);
        // The same flag covers outside touches, so a non-cancelable dialog cannot be closed by the
        // back key or by a touch.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // Already showing when returned; the caller owns it and must dismiss it.
        dialog.show();
        return dialog;
    }

    /**
     * Gives a dialog a transparent window (the layout draws its own card) and a width of
     * widthRatio of the screen, so the util dialogs look alike on every screen size.
     */
    public static void prepareWindow(Dialog dialog, float widthRatio) {
        Window window = dialog.getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With 0.85 on a 1080 px wide screen the window is 918 px wide (the cast drops the
        // fraction); the height follows the content.
        if (widthRatio > 0) {
            DisplayMetrics metrics = dialog.getContext().getResources().getDisplayMetrics();
            window.setLayout((int) (metrics.widthPixels * widthRatio), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private static void setOptionalText(TextView view, CharSequence text) {
        // TextUtils.isEmpty is true for both null and "", so either hides the view; a text of only
        // spaces is still shown.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
