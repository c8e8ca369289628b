package com.telrania.photoPop.splash.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts image files by their extension (jpg, jpeg, png, gif, bmp, webp).
 */
public class ImageFileFilter implements FileFilter {
    private static final String[] EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private final File file;

    public ImageFileFilter(File file) {
        this.file = file;
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : EXTENSIONS) {
            if (name.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
