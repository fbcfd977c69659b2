/*
 * Shows a spinner in a title-less, transparent, non-cancelable dialog; Show and Dismiss check
 * isShowing, so repeated calls do nothing extra.
 */
package com.PriviRel.other;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal progress indicator. Dismiss is harmless when it is not showing.
 */
public class CustomeProgressGif {

    private final Dialog dialog;

    public CustomeProgressGif(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        // Back does not close it, so whoever calls Show must also call Dismiss, or the screen
        // stays blocked.
        dialog.setCancelable(false);
        // The window is checked for null before its background is made transparent.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void Show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void Dismiss() {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // the window that showed it is gone already
        }
    }
}
