package com.zhihu.matisse;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Matisse image picker library (not served by any registry): the media types a
 * selection may hold.
 */
public enum MimeType {
    /**
     * Only image types exist here; Matisse also has video types and ofVideo/ofAll.
     */
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/bmp", "image/x-ms-bmp"),
    WEBP("image/webp");

    /**
     * The MIME type names this type goes by.
     */
    public final List<String> names;

    MimeType(String... names) {
        this.names = Arrays.asList(names);
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }
}
