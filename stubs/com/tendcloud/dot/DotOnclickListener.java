package com.tendcloud.dot;

import android.view.View;

/**
 * Stand-in for the analytics plug-in's click hook, which is not served: the listener it returns
 * hands each click on to the one it was given, counting nothing.
 */
public class DotOnclickListener {
    public static View.OnClickListener getDotOnclickListener(View.OnClickListener listener) {
        return listener;
    }
}
