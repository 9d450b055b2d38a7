package com.zhihu.matisse.listener;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Stand-in for the Matisse image picker library (not served by any registry): told the picked
 * items once Matisse.obtainPathResult has read them.
 */
public interface OnSelectedListener {
    /**
     * Matisse itself calls this on each change of the selection in its picker.
     */
    void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList);
}
