package com.fenviro.bearguard.child.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zhihu.matisse.filter.Filter;

import java.io.InputStream;

/**
 * Keeps every picked image that is not a GIF; a GIF is kept only when it is at least
 * minWidth x minHeight pixels and at most maxSize bytes.
 */
public class GifSizeFilter extends Filter {

    private int mMinWidth;
    private int mMinHeight;
    private int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    public boolean accept(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        if (!"image/gif".equals(resolver.getType(uri))) {
            return true;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri);
             AssetFileDescriptor afd = resolver.openAssetFileDescriptor(uri, "r")) {
            BitmapFactory.decodeStream(in, null, options);
            return options.outWidth >= mMinWidth && options.outHeight >= mMinHeight
                    && afd.getLength() <= mMaxSize;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
