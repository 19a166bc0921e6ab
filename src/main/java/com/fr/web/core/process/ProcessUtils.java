package com.fr.web.core.process;

import com.fr.stable.StringUtils;

/**
 * Helpers of the report processes: fill-in tasks passed from user to user.
 */
public class ProcessUtils {

    private ProcessUtils() {
    }

    /**
     * The id the text gives; -1 when it is blank or no number.
     */
    public static long getIdFromStr(String text) {
        if (StringUtils.isBlank(text)) {
            return -1;
        }
        try {
            // The text is trimmed first, so " 42 " gives 42; a number beyond the long range throws
            // too and gives -1.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The name of the process user of the id; null, as this server keeps no process users.
     */
    public static String getUserName(long userid) {
        return null;
    }
}
