/*
 * Turns text into a number, keeping only its int value.
 */
package com.syrovia.common;

import java.math.BigDecimal;

/**
 * 从文本解析出的数值
 */
public class NumberValue {
    public final int intValue;

    private NumberValue(int intValue) {
        this.intValue = intValue;
    }

    /**
     * @return 文本不是数字时返回 null
     */
    public static NumberValue parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Trimming lets " 12 " parse, and BigDecimal.intValue drops the fraction, so "3.9"
            // gives 3.
            return new NumberValue(new BigDecimal(text.trim()).intValue());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
