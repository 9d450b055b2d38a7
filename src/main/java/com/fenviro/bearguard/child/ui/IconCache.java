/*
 * Process-wide cache of drawables keyed by string. It is held in one static HashMap with no
 * synchronization, so all callers share the map and should use it from a single thread.
 */
package com.fenviro.bearguard.child.ui;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**图标缓存类
 */
public class IconCache {

    private static final Map<String, Drawable> mIconCache = new HashMap<>();

    public static Drawable get(final String key) {
        return mIconCache.get(key);
    }

    public static void put(final String key, final Drawable icon) {
        mIconCache.put(key, icon);
    }

    public static void clear() {
        // Garbage collection is requested only when entries were actually removed.
        if (!mIconCache.isEmpty()) {
            mIconCache.clear();
            System.gc();
        }
    }

    public static void remove(final String key) {
        mIconCache.remove(key);
    }

}
