/*
 * Draws one label job onto a white ARGB bitmap, converting 0.01 mm units to dots at 8 per
 * millimetre. startJob must run first, because it creates the bitmap and the canvas that every
 * draw call uses. endJob drops the canvas, while getBitmap still returns the finished label. Only
 * Code 128 (type 28) barcodes are drawn, with their text below the bars.
 */
package com.syrovia.lpapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.syrovia.barcode.writer.BarcodeResult;
import com.syrovia.barcode.writer.BaseBarcodeWriter;
import com.syrovia.barcode.writer.Code128BarcodeWriter;

/**
 * IAtBitmap 的实现：在 ARGB 位图上绘制
 */
class AtBitmap implements IAtBitmap {
    private static final int BARCODE_128 = 28;

    private Bitmap bitmap;
    private Canvas canvas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 0.01 毫米换算为点：每毫米 8 点
    private static int dots(int value) {
        // The int product is taken first and then divided as a float, so 4800 (48 mm) gives 384
        // dots and 10 gives round(0.8) = 1.
        return Math.round(value * 8 / 100f);
    }

    @Override
    public boolean startJob(int width, int height) {
        bitmap = Bitmap.createBitmap(dots(width), dots(height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        canvas = new Canvas(bitmap);
        paint.setColor(Color.BLACK);
        return true;
    }

    @Override
    public boolean draw1DBarcode(String text, int type, int x, int y, int width, int height, int textHeight) {
        if (type != BARCODE_128) {
            return false;
        }
        // The bars leave room for the text band: a box 4500 by 1300 with textHeight 300 gives bars
        // of 360 by 80 dots.
        BarcodeResult result = new Code128BarcodeWriter(null).encode(text, dots(width), dots(height - textHeight));
        if (result == null) {
            return false;
        }
        // The bars are placed at the box's top-left corner.
        canvas.drawBitmap(BaseBarcodeWriter.bitMatrixToBitmap(result.getBitMatrix()), dots(x), dots(y), null);
        // The paint is shared, so the text is centred on the box's middle only for this call and
        // then reset to LEFT, which keeps drawText anchored at its left edge.
        paint.setTextAlign(Paint.Align.CENTER);
        drawTextAt(text, dots(x + width / 2), dots(y + height - textHeight), dots(textHeight));
        paint.setTextAlign(Paint.Align.LEFT);
        return true;
    }

    @Override
    public boolean drawText(String text, int x, int y, int fontHeight) {
        drawTextAt(text, dots(x), dots(y), dots(fontHeight));
        return true;
    }

    private void drawTextAt(String text, int x, int top, int size) {
        paint.setTextSize(size);
        // Canvas.drawText takes a baseline, and ascent is negative, so subtracting it moves the
        // baseline down until the glyph tops sit at top.
        canvas.drawText(text, x, top - paint.ascent(), paint);
    }

    @Override
    public boolean endJob() {
        canvas = null;
        return true;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }
}
