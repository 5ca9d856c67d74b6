package com.zenridor.libs;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.io.FileUtils;

/**
 * File helpers of the application.
 */
public class UdwUtils {

    /**
     * Copies the files and folders under sourceDir into targetDir, creating it. A missing
     * sourceDir copies nothing.
     */
    public static void copyDirectiory(File sourceDir, File targetDir) {
        if (!sourceDir.isDirectory()) {
            return;
        }
        try {
            FileUtils.copyDirectory(sourceDir, targetDir);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
