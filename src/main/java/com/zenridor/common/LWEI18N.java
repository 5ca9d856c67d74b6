package com.zenridor.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Translated user interface texts. Callers pass their English text as the default, so a key that
 * no translation holds shows that default.
 */
public class LWEI18N extends Properties {

    private static final LWEI18N instance = new LWEI18N();

    /**
     * Loads i18n_&lt;language&gt;.properties beside this class when one is there for the locale.
     */
    private LWEI18N() {
        InputStream in = LWEI18N.class.getResourceAsStream("i18n_" + Locale.getDefault().getLanguage() + ".properties");
        if (in != null) {
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                load(reader);
            } catch (IOException ex) {
                Logger.getLogger(LWEI18N.class.getName()).log(Level.WARNING, null, ex);
            }
        }
    }

    public static LWEI18N getInstance() {
        return instance;
    }
}
