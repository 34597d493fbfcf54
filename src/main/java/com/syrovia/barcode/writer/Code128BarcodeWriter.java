package com.syrovia.barcode.writer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.syrovia.encoding.EncodeHint;
import com.syrovia.encoding.common.BitGrid;

import java.util.HashMap;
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
        Map<EncodeHintType, Object> zxingHints = new HashMap<EncodeHintType, Object>();
        for (Map.Entry<EncodeHint, Object> hint : buildHints(contents).entrySet()) {
            zxingHints.put(EncodeHintType.valueOf(hint.getKey().name()), hint.getValue());
        }
        BitMatrix matrix;
        try {
            matrix = new Code128Writer().encode(contents, BarcodeFormat.CODE_128, width, height, zxingHints);
        } catch (IllegalArgumentException e) {
            return null;
        }
        BitGrid grid = new BitGrid(matrix.getWidth(), matrix.getHeight());
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    grid.set(x, y);
                }
            }
        }
        return new BarcodeResult(grid);
    }

    /**
     * Code 128 的字符集为 ISO-8859-1；含更宽字符的内容由 buildHints 改用 UTF-8
     */
    @Override
    protected String detectEncoding(String contents) {
        return "ISO-8859-1";
    }
}
