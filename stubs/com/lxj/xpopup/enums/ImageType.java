// Stand-in for XPopup's image type (com.lxj.xpopup), as read by ImageHeaderParser.
package com.lxj.xpopup.enums;

/** Picture formats told apart by their header, with the file suffix of each. */
public enum ImageType {
    GIF("gif"),
    JPEG("jpeg"),
    PNG("png"),
    WEBP("webp"),
    UNKNOWN("jpeg");

    public final String suffix;

    ImageType(String suffix) {
        this.suffix = suffix;
    }
}
