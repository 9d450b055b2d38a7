/*
 * Callback told when a dialog closes; ProgressLoopDlg passes itself as the argument.
 */
package com.fenviro.bearguard.child.ui;

public interface OnDialogCancelListener {

    void onClose(Object dialog);
}
