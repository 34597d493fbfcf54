package com.syrovia.encoding;

/**
 * 条码编码参数
 */
public enum EncodeHint {
    MARGIN,// 条码两侧留白，单位为模块
    CHARACTER_SET,// 字符集
}
