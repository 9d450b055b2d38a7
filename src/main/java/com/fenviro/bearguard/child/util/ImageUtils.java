/*
 * Wraps Glide image loading for ImageViews and for callbacks, and adds a few direct image setters
 * and a bitmap-to-bytes helper. Most URL and file overloads funnel into the nine-argument
 * loadImage. That method turns its flags into one RequestOptions and picks a bitmap or drawable
 * request. It adds a cross-fade unless told not to or the target is a CircleImageView, then starts
 * the load into the view. File overloads convert through fileToUri and always turn the disk cache
 * off, while URL overloads parse the string with Uri.parse. The two download methods build their
 * own Glide requests and report only successful results to a listener.
 */
package com.fenviro.bearguard.child.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageUtils {

    /**
     * Receives the decoded bitmap from downloadImageFromUrl; it is called only when the load
     * succeeds.
     */
    public interface OnImageLoadListener {
        void onImageLoadFinish(Bitmap resource);
    }

    /**
     * Receives the File produced by the asFile request in downloadImageFileFromUrl; it is called
     * only on success.
     */
    public interface OnImageFileDownloadListener {
        void onImageDownloadFinish(File resource);
    }

    /**
     * Central loader. width and height resize the image only when both are non-null, so width 200
     * with a null height loads at Glide's own size. noDiskCache picks DiskCacheStrategy.NONE over
     * AUTOMATIC, and a null signature keeps Glide's default cache key.
     */
    public static void loadImage(ImageView imageView, Uri imageUri, Integer width, Integer height, boolean asBitmap, boolean skipTransition, boolean skipMemoryCache, boolean noDiskCache, Key signature) {
        RequestOptions options = new RequestOptions();
        if (skipMemoryCache) {
            options.skipMemoryCache(true);
        }
        if (noDiskCache) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
        } else {
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        }

        if (signature != null) {
            options.signature(signature);
        }

        if (width != null && height != null) {
            options.override(width, height);
        }
        // The request is bound to the view's context, so Glide ties it to that context's
        // lifecycle.
        RequestManager requestManager = Glide.with(imageView.getContext());
        RequestBuilder requestBuilder;
        if (asBitmap) {
            requestBuilder = requestManager.asBitmap().load(imageUri);
            // Cross-fade is never added to a CircleImageView, even when skipTransition is false.
            if (!skipTransition && !(imageView instanceof CircleImageView)) {
                requestBuilder.transition(BitmapTransitionOptions.withCrossFade());
            }
        } else {
            requestBuilder = requestManager.load(imageUri);
            if (!skipTransition && !(imageView instanceof CircleImageView)) {
                requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
            }
        }

        // The options are applied after the transition is chosen, and into() starts the
        // asynchronous load that replaces the view's current image.
        requestBuilder.apply(options).into(imageView);
    }

    /**
     * Loads at full size with cross-fade and both caches on; only the choice between bitmap and
     * drawable is exposed.
     */
    public static void loadImage(ImageView imageView, Uri imageUri, boolean asBitmap) {
        loadImage(imageView, imageUri, null, null, asBitmap, false, false, false, null);
    }

    public static void loadImage(ImageView imageView, Uri imageUri) {
        loadImage(imageView, imageUri, null, null, false, false, false, false, null);
    }

    /**
     * Sets the drawable directly, without Glide, and behaves the same as showImage(ImageView,
     * Drawable): any Throwable, such as one from a null view, is printed and swallowed.
     */
    public static void loadImage(ImageView imageView, Drawable drawable) {
        try {
            imageView.setImageDrawable(drawable);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Loads the URL as a Bitmap into a SimpleTarget rather than a view, so no size override is
     * applied. The listener is called only from onResourceReady, so a failed load never reaches
     * it. A null listener means the bitmap is loaded and then dropped.
     */
    public static void downloadImageFromUrl(Context context, String url, final OnImageLoadListener listener) {
        Glide.with(context).asBitmap().transition(BitmapTransitionOptions.withCrossFade()).load(Uri.parse(url)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (listener != null) {
                    listener.onImageLoadFinish(resource);
                }
            }
        });
    }

    /**
     * Asks Glide for the loaded resource as a File rather than as decoded pixels, and passes it to
     * the listener only on success.
     */
    public static void downloadImageFileFromUrl(Context context, String url, final OnImageFileDownloadListener listener) {
        Glide.with(context).asFile().load(Uri.parse(url)).into(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                if (listener != null) {
                    listener.onImageDownloadFinish(resource);
                }
            }
        });
    }

    /**
     * A null path does nothing. Otherwise the file Uri is loaded with the disk cache off, while
     * the memory cache and cross-fade stay on.
     */
    public static void loadImageFromFile(ImageView imageView, String path, Integer width, Integer height, boolean asBitmap) {
        if (path != null) {
            loadImage(imageView, fileToUri(new File(path)), width, height, asBitmap, false, false, true, null);
        }
    }

    public static void loadImageFromFile(ImageView imageView, File imageFile, Integer width, Integer height, boolean asBitmap) {
        if (imageFile != null) {
            loadImage(imageView, fileToUri(imageFile), width, height, asBitmap, false, false, true, null);
        }
    }

    /**
     * Skips cross-fade and both caches, so every call reads the file again.
     */
    public static void loadImageFromFileDontAnimate(ImageView imageView, File imageFile) {
        if (imageFile != null) {
            loadImage(imageView, fileToUri(imageFile), null, null, false, true, true, true, null);
        }
    }

    /**
     * Same as loadImageFromFileDontAnimate, but adds a signature built from the current time in
     * milliseconds, so each call gets a new cache key. Two calls within the same millisecond share
     * one key.
     */
    public static void resLoadImageFromFileDontAnimate(ImageView imageView, File imageFile) {
        if (imageFile != null) {
            loadImage(imageView, fileToUri(imageFile), null, null, false, true, true, true, new ObjectKey(String.valueOf(System.currentTimeMillis())));
        }
    }

    /**
     * Loads at original size as a drawable; the called overload ignores a null path.
     */
    public static void loadImageFromFile(ImageView imageView, String path) {
        loadImageFromFile(imageView, path, null, null, false);
    }

    public static void loadImageFromFile(ImageView imageView, File imageFile) {
        loadImageFromFile(imageView, imageFile, null, null, false);
    }

    /**
     * Returns null if Uri.fromFile throws, after printing the error; callers pass that null on to
     * loadImage unchanged.
     */
    private static Uri fileToUri(File file) {
        Uri uri = null;
        try {
            uri = Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Unlike the file overloads, this keeps the disk cache on.
     */
    public static void loadImageFromUrl(ImageView imageView, String url, Integer width, Integer height, boolean asBitmap) {
        loadImage(imageView, Uri.parse(url), width, height, asBitmap, false, false, false, null);
    }

    public static void loadImageFromUrl(ImageView imageView, String url) {
        loadImageFromUrl(imageView, url, null, null, false);
    }

    public static void loadImageFromUrl(ImageView imageView, String url, boolean asBitmap) {
        loadImageFromUrl(imageView, url, null, null, asBitmap);
    }

    /**
     * Same as loadImageFromUrl, but with cross-fade turned off.
     */
    public static void loadImageFromUrlDontAnimate(ImageView imageView, String url, boolean asBitmap) {
        loadImage(imageView, Uri.parse(url), null, null, asBitmap, true, false, false, null);
    }

    public static void loadImageFromUrlDontAnimate(ImageView imageView, String url) {
        loadImage(imageView, Uri.parse(url), null, null, false, true, false, false, null);
    }

    /**
     * A caller-supplied signature changes the cache key, so passing a new Key makes Glide fetch
     * the same URL again.
     */
    public static void loadImageFromUrlDontAnimateAndSignature(ImageView imageView, String url, Key signature) {
        loadImage(imageView, Uri.parse(url), null, null, false, true, false, false, signature);
    }

    /**
     * Turns off only disk caching; the decoded image can still be served from the memory cache.
     */
    public static void loadImageFromUrlDontAnimateAndDiskCache(ImageView imageView, String url) {
        loadImage(imageView, Uri.parse(url), null, null, false, true, false, true, null);
    }

    /**
     * Turns off both memory and disk caching, so every call fetches the URL again.
     */
    public static void loadImageFromUrlDontAnimateAndCache(ImageView imageView, String url) {
        loadImage(imageView, Uri.parse(url), null, null, false, true, true, true, null);
    }

    /**
     * Direct setter; a Throwable from the view is printed and swallowed.
     */
    public static void showImage(ImageView imageView, Bitmap bitmap) {
        try {
            imageView.setImageBitmap(bitmap);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * res is a drawable resource id passed to setImageResource; failures are printed and
     * swallowed.
     */
    public static void showImage(ImageView view, int res) {
        try {
            view.setImageResource(res);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void showImage(ImageView imageView, Drawable drawable) {
        try {
            imageView.setImageDrawable(drawable);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Compresses the bitmap into an in-memory stream and returns its bytes. quality is the
     * compression quality from 0 to 100. Returns null if compression throws, for example on a null
     * bitmap.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(format, quality, baos);
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
