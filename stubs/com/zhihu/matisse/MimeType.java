// Stand-in for Matisse's MimeType (com.zhihu.matisse, not served by any registry here), written from
// its callers.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/** Picture types the picker can list, told by file suffix. */
public enum MimeType {
    GIF("gif"),
    JPEG("jpg", "jpeg"),
    PNG("png");

    private final String[] suffixes;

    MimeType(String... suffixes) {
        this.suffixes = suffixes;
    }

    public static Set<MimeType> ofGif() {
        return EnumSet.of(GIF);
    }

    /** Whether the file name ends with one of this type's suffixes. */
    public boolean matches(String fileName) {
        String name = fileName.toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            if (name.endsWith("." + suffix)) {
                return true;
            }
        }
        return false;
    }
}
