package com.zhihu.matisse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Matisse image picker library (not served by any registry): the builder that
 * Matisse.from returns. forResult opens the system image picker (ACTION_GET_CONTENT, several
 * images when maxSelectable is above 1); Matisse.obtainPathResult then applies the types, filters,
 * maximum and original-size rule set here. The options that only shape the library's own picker
 * screen (countable, capture, captureStrategy, spanCount, restrictOrientation, thumbnailScale,
 * imageEngine, autoHideToolbarOnSingleTap, setOnCheckedListener) have no counterpart in the
 * system picker and are taken without effect.
 */
public final class SelectionCreator {

    final Context mContext;
    private final WeakReference<Activity> mActivity;
    private Set<MimeType> mMimeTypes = MimeType.ofImage();
    int mMaxSelectable = 1;
    private final List<Filter> mFilters = new ArrayList<>();
    OnSelectedListener mOnSelectedListener;
    boolean mOriginalEnable;
    /**
     * In megabytes.
     */
    int mMaxOriginalSize = Integer.MAX_VALUE;

    SelectionCreator(Activity activity) {
        mContext = activity.getApplicationContext();
        mActivity = new WeakReference<>(activity);
    }

    /**
     * mediaTypeExclusive is ignored; in Matisse it keeps images and videos from being picked
     * together.
     */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        mMimeTypes = mimeTypes;
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        // Unlike Matisse, which throws IllegalArgumentException below 1, any value is kept.
        mMaxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        mFilters.add(filter);
        return this;
    }

    /**
     * Unlike Matisse, there is no check that spanCount is at least 1.
     */
    public SelectionCreator spanCount(int spanCount) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    /**
     * Unlike Matisse, there is no check that scale lies in (0, 1].
     */
    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public SelectionCreator setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
        return this;
    }

    /**
     * Lets the picked images go out at original size (Matisse.obtainOriginalState).
     */
    public SelectionCreator originalEnable(boolean enable) {
        mOriginalEnable = enable;
        return this;
    }

    /**
     * Largest image, in megabytes, that may go out at original size.
     */
    public SelectionCreator maxOriginalSize(int size) {
        mMaxOriginalSize = size;
        return this;
    }

    public SelectionCreator autoHideToolbarOnSingleTap(boolean enable) {
        return this;
    }

    public SelectionCreator setOnCheckedListener(OnCheckedListener listener) {
        return this;
    }

    /**
     * Opens the system image picker; the result comes to the activity's onActivityResult with
     * this request code.
     */
    public void forResult(int requestCode) {
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }
        List<String> types = new ArrayList<>();
        for (MimeType type : mMimeTypes) {
            types.addAll(type.names);
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxSelectable > 1);
        Matisse.sSelection = this;
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * True when the item is of a chosen type (or its type is unknown) and every filter keeps it.
     */
    boolean accept(Uri uri) {
        String type = mContext.getContentResolver().getType(uri);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase());
        }
        if (type != null) {
            boolean chosen = false;
            for (MimeType mimeType : mMimeTypes) {
                chosen |= mimeType.names.contains(type);
            }
            if (!chosen) {
                return false;
            }
        }
        for (Filter filter : mFilters) {
            if (!filter.accept(mContext, uri)) {
                return false;
            }
        }
        return true;
    }
}
