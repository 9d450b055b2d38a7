/*
 * Shows a simple AlertDialog with a message and an optional title, icon and OK button. The shorter
 * msgDlg overloads fill in a null title, no OK button and no icon.
 */
package com.fenviro.bearguard.child.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.fenviro.bearguard.child.R;

public class ShowUtils {

    private static final String TAG = "demo_tag";

    /**
     * icon may be a Drawable or an Integer resource id; any other type is ignored. The OK button's
     * listener is empty because clicking a dialog button already dismisses the dialog. The context
     * must be able to host a dialog.
     */
    public static void msgDlg(Context context, CharSequence msg, CharSequence title, boolean ok, Object icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg);
        if (title != null) {
            builder.setTitle(title);
        }
        if (icon != null) {
            if (icon instanceof Drawable) {
                builder.setIcon((Drawable) icon);
            } else if (icon instanceof Integer) {
                builder.setIcon((Integer) icon);
            }
        }
        if (ok) {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        builder.show();
    }

    public static void msgDlg(Context context, CharSequence msg, CharSequence title, boolean ok) {
        msgDlg(context, msg, title, ok, null);
    }

    public static void msgDlg(Context context, CharSequence msg, CharSequence title) {
        msgDlg(context, msg, title, false);
    }

    public static void msgDlg(Context context, CharSequence msg) {
        msgDlg(context, msg, null, false);
    }
}
