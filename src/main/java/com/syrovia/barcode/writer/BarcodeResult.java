/*
 * Carries the zxing BitMatrix from one encode call back to the caller.
 */
package com.syrovia.barcode.writer;

import com.google.zxing.common.BitMatrix;

/**
 * 条码编码结果
 */
public class BarcodeResult {
    private final BitMatrix bitMatrix;

    public BarcodeResult(BitMatrix bitMatrix) {
        this.bitMatrix = bitMatrix;
    }

    public BitMatrix getBitMatrix() {
        return bitMatrix;
    }
}
