/*
 * Keeps settings across runs in lwe.properties under the application's user directory, through one
 * shared instance. The constructor loads the file once when it exists, and each setProperty writes
 * the whole table back, so the file always follows the last change. Read and write failures are
 * only logged, so callers keep working from memory.
 */
package com.zenridor.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.modules.Places;

/**
 * Settings that last to the next run of the application, kept in lwe.properties in the
 * application's user directory. Each setProperty writes the file.
 */
public class LWEProperties extends Properties {

    /**
     * Created when the class loads, so the user directory must already be known by then.
     */
    private static final LWEProperties instance = new LWEProperties(new File(Places.getUserDirectory(), "lwe.properties"));

    private final File file;

    private LWEProperties(File file) {
        this.file = file;
        // On the first run there is no file yet, and the table starts empty.
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                load(in);
            } catch (IOException ex) {
                Logger.getLogger(LWEProperties.class.getName()).log(Level.WARNING, "Cannot read " + file, ex);
            }
        }
    }

    public static LWEProperties getInstance() {
        return instance;
    }

    @Override
    public synchronized Object setProperty(String key, String value) {
        Object previous = super.setProperty(key, value);
        // Creates the user directory when it is missing, so the first write can open the file.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            store(out, null);
        } catch (IOException ex) {
            // The new value stays in memory even when writing fails, and the previous value is
            // still returned.
            Logger.getLogger(LWEProperties.class.getName()).log(Level.WARNING, "Cannot write " + file, ex);
        }
        return previous;
    }
}
