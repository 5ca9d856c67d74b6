package com.zenridor.common;

import javax.swing.Icon;

import org.openide.util.ImageUtilities;

/**
 * Icons of the application, kept under com/zenridor/common/images.
 */
public class LWEImageUtils {

    private static final String IMAGE_FOLDER = "com/zenridor/common/images/";

    /**
     * @return the icon of the image name.ext, or null when there is none
     */
    public static Icon getCompanyScaleIcon(String name, String ext) {
        return ImageUtilities.loadImageIcon(IMAGE_FOLDER + name + "." + ext, false);
    }

    /**
     * @param fallback file name of the image used when name.ext is missing
     */
    public static Icon getCompanyScaleIcon(String name, String ext, String fallback) {
        Icon icon = getCompanyScaleIcon(name, ext);
        return icon != null ? icon : ImageUtilities.loadImageIcon(IMAGE_FOLDER + fallback, false);
    }
}
