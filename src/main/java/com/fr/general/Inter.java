package com.fr.general;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Localised texts, read from the properties file of the program's texts.
 */
public class Inter {

    private static final String RESOURCE = "/com/fr/general/locale/fr.properties";

    private static Properties texts;

    private Inter() {
    }

    /**
     * The text under the key; the key itself when there is none.
     */
    public static String getLocText(String key) {
        String text = getTexts().getProperty(key);
        return text == null ? key : text;
    }

    /**
     * Synchronized so the file is loaded only once even when several threads ask first.
     */
    private static synchronized Properties getTexts() {
        if (texts == null) {
            texts = new Properties();
            InputStream in = Inter.class.getResourceAsStream(RESOURCE);
            // Without the file the properties stay empty, so every key is returned as itself.
            if (in != null) {
                try {
                    // Read through a UTF-8 reader rather than the ISO-8859-1 that
                    // Properties.load(InputStream) uses.
                    texts.load(new InputStreamReader(in, "UTF-8"));
                    in.close();
                } catch (IOException e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
        }
        return texts;
    }
}
