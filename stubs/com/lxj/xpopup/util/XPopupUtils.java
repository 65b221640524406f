// Stand-in for XPopup's XPopupUtils (com.lxj.xpopup.util), written from GifFragment.saveImage.
package com.lxj.xpopup.util;

import com.lxj.xpopup.enums.ImageType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XPopupUtils {

    /** The file suffix (no dot) of a picture type. */
    public static String getImageTypeSuffix(ImageType type) {
        return type.suffix;
    }

    /**
     * Copies the stream into the file; both are closed.
     *
     * @return false when reading or writing failed
     */
    public static boolean writeFileFromIS(File file, InputStream in) {
        try (InputStream is = in; OutputStream os = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
