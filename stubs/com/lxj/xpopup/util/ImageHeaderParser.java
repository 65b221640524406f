// Stand-in for XPopup's image header reader (com.lxj.xpopup.util), written from GifFragment.saveImage.
package com.lxj.xpopup.util;

import com.lxj.xpopup.enums.ImageType;

import java.io.IOException;
import java.io.InputStream;

public class ImageHeaderParser {

    /**
     * Reads the first bytes of the stream and tells the picture's format. The stream is closed.
     */
    public static ImageType getImageType(InputStream in) throws IOException {
        byte[] h = new byte[12];
        int n;
        try (InputStream is = in) {
            n = is.read(h);
        }
        if (n >= 4 && h[0] == 'G' && h[1] == 'I' && h[2] == 'F' && h[3] == '8') {
            return ImageType.GIF;
        }
        if (n >= 4 && (h[0] & 0xFF) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G') {
            return ImageType.PNG;
        }
        if (n >= 2 && (h[0] & 0xFF) == 0xFF && (h[1] & 0xFF) == 0xD8) {
            return ImageType.JPEG;
        }
        if (n >= 12 && new String(h, 0, 4).equals("RIFF") && new String(h, 8, 4).equals("WEBP")) {
            return ImageType.WEBP;
        }
        return ImageType.UNKNOWN;
    }
}
