/*
 * Builds a popup of white, padded help text on a dark background and drops it below an anchor
 * view; being focusable and outside-touchable, it closes on a touch outside it or on Back.
 */
package com.PriviRel.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small help text shown beside a view; a touch outside closes it.
 */
public class ChromeHelpPopup {

    private final PopupWindow popupWindow;

    public ChromeHelpPopup(Context context, String text) {
        TextView textView = new TextView(context);
        // Turns 10dp into pixels for this screen; on a density of 2.0 that is 20 pixels on each
        // side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#37474F")));
        popupWindow.setOutsideTouchable(true);
        // Focus lets the popup take key events, so Back closes it before reaching the screen
        // underneath.
        popupWindow.setFocusable(true);
    }

    public void show(View anchor) {
        // Places the popup just below the anchor, lined up with its left edge.
        popupWindow.showAsDropDown(anchor);
    }
}
