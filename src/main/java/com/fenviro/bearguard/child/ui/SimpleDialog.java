/*
 * Declares a confirm-and-cancel callback whose methods receive the dialog that reports the result.
 */
package com.fenviro.bearguard.child.ui;

public abstract class SimpleDialog {
    public interface OnDialogListener{
        void onOk(SimpleDialog dialog);
        void onCancel(SimpleDialog dialog);
    }
}
