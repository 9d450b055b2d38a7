/*
 * Holds the orientation codes (0 for portrait, 1 for landscape) and the main theme colour.
 * colorMain stays 0 until init is called with a Context.
 */
package com.fenviro.bearguard.child.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.fenviro.bearguard.child.R;

public class UIConstants {
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;

    public static int colorMain;

    public static void init(Context context){
        colorMain = ContextCompat.getColor(context, R.color.colorMain);
    }
}
