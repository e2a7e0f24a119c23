/*
 * Builds a PopupWindow whose content is the inflated test_popup_window layout, sized to wrap that
 * content.
 */
package com.cyvitro.hudlite.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cyvitro.H4.R;

/**
 * The route-preference popup of the route screen: radioGroup1 with radio0..radio3.
 */
public class TestPopupWindow extends PopupWindow {

    public TestPopupWindow(Context context) {
        super(context);
        // Inflated with a null parent because the popup has none, so the root's layout params are
        // not applied; width and height are set explicitly below.
        setContentView(LayoutInflater.from(context).inflate(R.layout.test_popup_window, null));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
