/*
 * Encodes text as Code 128 bars with zxing's Code128Writer, at a requested pixel size, using hints
 * from the base class's buildHints.
 */
package com.syrovia.barcode.writer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.util.Map;

/**
 * Code 128 条码，由 zxing 编码
 */
public class Code128BarcodeWriter extends BaseBarcodeWriter {
    public Code128BarcodeWriter(Map<String, Object> hints) {
        super(hints);
    }

    /**
     * @return 编码结果，内容无法编码（如空文本）时返回 null
     */
    @Override
    public BarcodeResult encode(String contents, int width, int height) {
        BitMatrix matrix;
        try {
            // Width and height are in pixels, and zxing widens the matrix when the code needs more
            // modules than the requested width.
            matrix = new Code128Writer().encode(contents, BarcodeFormat.CODE_128, width, height, buildHints(contents));
        } catch (IllegalArgumentException e) {
            return null;
        }
        return new BarcodeResult(matrix);
    }

    /**
     * Code 128 的字符集为 ISO-8859-1；含更宽字符的内容由 buildHints 改用 UTF-8
     */
    @Override
    protected String detectEncoding(String contents) {
        return "ISO-8859-1";
    }
}
