// Stand-in for Matisse's MimeType (com.zhihu.matisse, not served by any registry here), written from
// its callers.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/** Picture types the picker can list, told by file suffix. */
public enum MimeType {
    GIF("gif");

    private final String suffix;

    MimeType(String suffix) {
        this.suffix = suffix;
    }

    public static Set<MimeType> ofGif() {
        return EnumSet.of(GIF);
    }

    /** Whether the file name ends with this type's suffix. */
    public boolean matches(String fileName) {
        return fileName.toLowerCase(Locale.ROOT).endsWith("." + suffix);
    }
}
