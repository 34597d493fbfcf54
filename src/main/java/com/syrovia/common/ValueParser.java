/*
 * Reads booleans leniently on spacing and case but strictly on wording: null, "yes" or "1" all
 * fall back to the default.
 */
package com.syrovia.common;

/**
 * 文本值解析
 */
public class ValueParser {
    /**
     * @return "true" 或 "false"（忽略大小写）对应的值，其他文本返回 defValue
     */
    public static boolean parseBoolean(String text, boolean defValue) {
        if (text == null) {
            return defValue;
        }
        text = text.trim();
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        if ("false".equalsIgnoreCase(text)) {
            return false;
        }
        return defValue;
    }
}
