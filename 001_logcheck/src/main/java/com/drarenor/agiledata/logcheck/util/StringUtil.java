package com.drarenor.agiledata.logcheck.util;

/**
 * String helpers, and the escaping of text written into a quoted SQL value.
 */
public final class StringUtil {

    /** ends every text that escapeSql writes, so a reader can cut it off again. */
    public static final String SEPARATOR = "_分割符号_";

    private StringUtil() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * The text escaped for a quoted SQL value, followed by the separator.
     */
    public static String escapeSql(String str) {
        return escapeSqlNoSubappend(str) + SEPARATOR;
    }

    /**
     * The text escaped for a quoted SQL value: backslashes doubled, single quotes doubled.
     */
    public static String escapeSqlNoSubappend(String str) {
        if (str == null) {
            return "";
        }
        return escapeSlashSql(str).replace("'", "''");
    }

    /**
     * Only the backslashes doubled.
     */
    public static String escapeSlashSql(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("\\", "\\\\");
    }
}
