/*
 * Describes a set of images to preview: whether the entries are file paths or URLs, which page
 * opens first, and whether save and remove are offered. The enable methods return this, so they
 * can be chained after a constructor.
 */
package com.fenviro.bearguard.child.community.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagePreviewInfo implements Serializable {
    public static final int TYPE_FROM_FILE = 0;
    public static final int TYPE_FROM_URL = 1;
    public int type;
    public List<String> imageList;
    public int initPage;
    public boolean isShowSave = true;
    public boolean isShowRemove;

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public ImagePreviewInfo(int type, List<String> images, int initPage) {
        this.type = type;
        this.imageList = images;
        this.initPage = initPage;
    }

    public ImagePreviewInfo(int type, String[] images, int initPage) {
        this.type = type;
        // A null array leaves imageList null; any other array is copied into a new ArrayList.
        if (images != null) {
            imageList = new ArrayList<String>();
            imageList.addAll(Arrays.asList(images));
        }
        this.initPage = initPage;
    }

    /**
     * Previews a single image, opening at page 0.
     */
    public ImagePreviewInfo(int type, String singleImagePath) {
        this(type, new String[] {singleImagePath}, 0);
    }

    public ImagePreviewInfo enableSave(boolean enable) {
        isShowSave = enable;
        return this;
    }

    public ImagePreviewInfo enableRemove(boolean enable) {
        isShowRemove = enable;
        return this;
    }
}
