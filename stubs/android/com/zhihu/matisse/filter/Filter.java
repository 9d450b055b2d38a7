package com.zhihu.matisse.filter;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the Matisse image picker library (not served by any registry): a rule applied to
 * every picked item by Matisse.obtainPathResult.
 */
public abstract class Filter {

    /**
     * Bytes in a kilobyte, for size limits such as 5 * K * K.
     */
    public static final int K = 1024;

    /**
     * @return true to keep the picked item
     */
    public abstract boolean accept(Context context, Uri uri);
}
