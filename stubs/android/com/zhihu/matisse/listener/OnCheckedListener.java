package com.zhihu.matisse.listener;

/**
 * Stand-in for the Matisse image picker library (not served by any registry): listener of the
 * "original size" check box. The system picker used by the stand-in has no such box, so it is
 * never called.
 */
public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
