package com.zenridor.core.project;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Keeps, per project folder, the customize component files (the project's own .js and .css
 * files) that its pages link by project-relative path.
 */
public class CustomizeComponentFilesManager {

    private static final String[] CUSTOMIZE_FILE_EXTENSIONS = {"js", "css"};

    private static final CustomizeComponentFilesManager instance = new CustomizeComponentFilesManager();

    private final Map<String, Collection<File>> customizeFiles = new HashMap<>();

    private CustomizeComponentFilesManager() {
    }

    public static CustomizeComponentFilesManager getInstance() {
        return instance;
    }

    /**
     * Reads the customize component files of the project folder again, replacing those loaded
     * before.
     */
    public synchronized void loadCustomizeFiles(String projectPath) {
        File projectFolder = new File(projectPath);
        if (projectFolder.isDirectory()) {
            customizeFiles.put(projectPath, FileUtils.listFiles(projectFolder, CUSTOMIZE_FILE_EXTENSIONS, true));
        } else {
            customizeFiles.remove(projectPath);
        }
    }
}
