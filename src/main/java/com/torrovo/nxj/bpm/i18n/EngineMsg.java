package com.torrovo.nxj.bpm.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The engine's messages, by key, from the EngineMsg bundle.
 * Keys ending in _fmt take arguments ({0}, {1}, ...).
 */
public class EngineMsg {
    private static final ResourceBundle bundle =
        ResourceBundle.getBundle("com.torrovo.nxj.bpm.i18n.EngineMsg");

    /**
     * @return the message, or the key itself when the bundle lacks it.
     */
    public static String getMessage(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public static String getMessage(String key, Object[] args) {
        return MessageFormat.format(getMessage(key), args);
    }
}
