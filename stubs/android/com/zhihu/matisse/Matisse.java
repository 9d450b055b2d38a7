package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Matisse image picker library (not served by any registry): from(activity)
 * builds a selection (SelectionCreator) that picks images through the system picker, and the two
 * obtain methods read the picker's result intent.
 */
public final class Matisse {

    private static final String EXTRA_RESULT_ORIGINAL = "com.zhihu.matisse.extra.RESULT_ORIGINAL";

    /**
     * The selection most recently started; its rules apply to the next result.
     */
    static SelectionCreator sSelection;

    private Matisse() {
    }

    public static SelectionCreator from(Activity activity) {
        return new SelectionCreator(activity);
    }

    /**
     * File paths of the picked images (from getClipData, or getData for one), keeping the items
     * that the selection's types and filters accept, at most maxSelectable of them. An item with
     * no readable file path is copied into the app cache first. Calls the selection's
     * OnSelectedListener. Null without a result or a started selection.
     */
    public static List<String> obtainPathResult(Intent data) {
        SelectionCreator selection = sSelection;
        if (data == null || selection == null) {
            return null;
        }
        List<Uri> picked = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                if (clipData.getItemAt(i).getUri() != null) {
                    picked.add(clipData.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            picked.add(data.getData());
        }

        List<Uri> uriList = new ArrayList<>();
        List<String> pathList = new ArrayList<>();
        boolean original = selection.mOriginalEnable;
        for (Uri uri : picked) {
            if (pathList.size() >= selection.mMaxSelectable) {
                break;
            }
            if (!selection.accept(uri)) {
                continue;
            }
            String path = toPath(selection.mContext, uri);
            if (path != null) {
                uriList.add(uri);
                pathList.add(path);
                original &= new File(path).length() <= selection.mMaxOriginalSize * 1024L * 1024L;
            }
        }
        data.putExtra(EXTRA_RESULT_ORIGINAL, original);
        if (selection.mOnSelectedListener != null) {
            selection.mOnSelectedListener.onSelected(uriList, pathList);
        }
        return pathList;
    }

    /**
     * True when the selection allowed original size (originalEnable) and no picked image is over
     * maxOriginalSize. Read after obtainPathResult on the same intent.
     */
    public static boolean obtainOriginalState(Intent data) {
        return data != null && data.getBooleanExtra(EXTRA_RESULT_ORIGINAL, false);
    }

    private static String toPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // the provider has no readable _data column
        }
        File dir = new File(context.getCacheDir(), "matisse");
        dir.mkdirs();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File file = new File(dir, UUID.randomUUID() + (extension != null ? "." + extension : ""));
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }
}
