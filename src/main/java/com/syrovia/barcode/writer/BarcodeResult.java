package com.syrovia.barcode.writer;

import com.syrovia.encoding.common.BitGrid;

/**
 * 条码编码结果
 */
public class BarcodeResult {
    private final BitGrid bitGrid;

    public BarcodeResult(BitGrid bitGrid) {
        this.bitGrid = bitGrid;
    }

    public BitGrid getBitGrid() {
        return bitGrid;
    }
}
