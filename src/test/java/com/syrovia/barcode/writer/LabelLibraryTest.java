/*
 * Tests the drawing and helper code the printer path relies on. This covers AtBitmap's label
 * output, Code128BarcodeWriter's hint building, and BaseBarcodeWriter's static helpers for
 * bitmaps, luminance, resource values and receivers. decode reads the bars of a drawn label with
 * zxing, and PrinterModuleTest reuses it.
 */
package com.syrovia.barcode.writer;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.syrovia.common.Rotation;
import com.syrovia.lpapi.IAtBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LabelLibraryTest {
    /**
     * Reads the Code 128 bars of a label as a scanner would.
     */
    public static String decode(Bitmap label) throws Exception {
        int w = label.getWidth();
        int h = label.getHeight();
        int[] pixels = new int[w * h];
        // getPixels fills ARGB ints row by row, which RGBLuminanceSource turns into grey and
        // HybridBinarizer thresholds by local blocks.
        label.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        // TRY_HARDER makes the reader scan more rows. A label with no readable bars throws
        // NotFoundException rather than returning null.
        return new Code128Reader().decode(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, true)).getText();
    }

    @Test
    public void drawsALabelWithCode128BarsAndLeavesOutWhatCannotBeEncoded() throws Exception {
        IAtBitmap bmp = IAtBitmap.Factory.createInstance();
        // 4800 by 2000 in 0.01 mm gives a bitmap of 384 by 160 dots.
        bmp.startJob(4800, 2000);
        // The bars are 360 by 80 dots at dot (1, 24), since dots(10) rounds 0.8 up to 1; the
        // 24-dot text band sits beneath them.
        assertTrue(bmp.draw1DBarcode("A1", 28, 10, 300, 4500, 1300, 300));
        // Empty text cannot be encoded, so nothing is drawn and the call reports false.
        assertFalse(bmp.draw1DBarcode("", 28, 10, 300, 4500, 1300, 300));
        // The text top is at 136 dots and its size is round(21.6) = 22 dots, so it stays inside
        // the 160-dot height.
        bmp.drawText("批次：B1", 10, 1700, 270);
        bmp.endJob();
        assertEquals(384, bmp.getBitmap().getWidth());
        assertEquals(160, bmp.getBitmap().getHeight());
        assertEquals("A1", decode(bmp.getBitmap()));
    }

    @Test
    public void buildHintsDefaultsMarginAndPicksTheCharacterSet() {
        // With no given hints, the margin defaults to 0 and Latin text gets ISO-8859-1, while
        // Chinese text gets UTF-8.
        Map<EncodeHintType, Object> hints = new Code128BarcodeWriter(null).buildHints("abc");
        assertEquals(0, hints.get(EncodeHintType.MARGIN));
        assertEquals("ISO-8859-1", hints.get(EncodeHintType.CHARACTER_SET));
        assertEquals("UTF-8", new Code128BarcodeWriter(null).buildHints("铜线").get(EncodeHintType.CHARACTER_SET));
        Map<String, Object> given = new HashMap<String, Object>();
        // Given hints are keyed by EncodeHintType names and override the defaults, even the UTF-8
        // choice for Chinese text.
        given.put("MARGIN", 5);
        given.put("CHARACTER_SET", "GBK");
        hints = new Code128BarcodeWriter(given).buildHints("铜线");
        assertEquals(5, hints.get(EncodeHintType.MARGIN));
        assertEquals("GBK", hints.get(EncodeHintType.CHARACTER_SET));
    }

    @Test
    public void bitmapHelpersConvertRotateAndWhitenTransparency() {
        // The grid is 2 wide by 1 tall, with only the left cell set, so it should become one black
        // pixel and one white pixel.
        BitMatrix grid = new BitMatrix(2, 1);
        grid.set(0, 0);
        Bitmap bars = BaseBarcodeWriter.bitMatrixToBitmap(grid);
        assertEquals(Color.BLACK, bars.getPixel(0, 0));
        assertEquals(Color.WHITE, bars.getPixel(1, 0));

        Bitmap wide = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        // A quarter turn swaps the sides, so 100 by 50 becomes 50 by 100, and a null bitmap gives
        // null.
        Bitmap rotated = BaseBarcodeWriter.rotateBitmap(wide, Rotation.Rotation90);
        assertEquals(50, rotated.getWidth());
        assertEquals(100, rotated.getHeight());
        assertNull(BaseBarcodeWriter.rotateBitmap(null, Rotation.Rotation90));

        // Asking for the config a bitmap already has returns the same object.
        assertSame(wide, BaseBarcodeWriter.convertConfig(wide, Bitmap.Config.ARGB_8888));
        // The source pixels are all zero, that is fully transparent, and they come out white in
        // RGB_565 rather than black.
        Bitmap converted = BaseBarcodeWriter.convertConfig(wide, Bitmap.Config.RGB_565);
        assertEquals(Bitmap.Config.RGB_565, converted.getConfig());
        assertEquals(Color.WHITE, converted.getPixel(10, 10));
    }

    @Test
    public void luminanceWeighsColoursAndTakesTransparentAsWhite() {
        // Transparent counts as white (255). Full green gives 150, far above the 0 of black.
        assertEquals(255, BaseBarcodeWriter.getLuminance(Color.TRANSPARENT));
        assertEquals(255, BaseBarcodeWriter.getLuminance(Color.WHITE));
        assertEquals(0, BaseBarcodeWriter.getLuminance(Color.BLACK));
        assertEquals(150, BaseBarcodeWriter.getLuminance(Color.GREEN));
    }

    @Test
    public void resourceValuesParseOrFallBack() {
        // Ids are looked up by name in the framework resources, because these strings have no
        // public constant.
        Resources system = Resources.getSystem();
        int number = system.getIdentifier("config_emergency_call_number", "string", "android");
        int bool = system.getIdentifier("prohibit_manual_network_selection_in_gobal_mode", "string", "android");
        // "OK" comes back as is, and an empty string stays "" instead of taking the default. Id 0
        // does not resolve, so the default "d" is returned.
        assertEquals("OK", BaseBarcodeWriter.getStringRes(android.R.string.ok, "d"));
        assertEquals("", BaseBarcodeWriter.getStringRes(android.R.string.config_defaultBrowser, "d"));
        assertEquals("d", BaseBarcodeWriter.getStringRes(0, "d"));
        // The emergency number's text is 112. "OK" and "" are not numbers, so both give the
        // default 7.
        assertEquals(112, BaseBarcodeWriter.getIntRes(number, 7));
        assertEquals(7, BaseBarcodeWriter.getIntRes(android.R.string.ok, 7));
        assertEquals(7, BaseBarcodeWriter.getIntRes(android.R.string.config_defaultBrowser, 7));
        // The boolean resource's text reads as false. "OK" is neither true nor false, so it keeps
        // the default true.
        assertFalse(BaseBarcodeWriter.getBooleanRes(bool, true));
        assertTrue(BaseBarcodeWriter.getBooleanRes(android.R.string.ok, true));
    }

    @Test
    public void receiverCompatRegistersAndUnregisters() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver change the count.
        final int[] received = {0};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        };
        // A null context registers nothing and returns null.
        assertNull(BaseBarcodeWriter.registerReceiverCompat(null, receiver, new IntentFilter("test.PING")));
        BaseBarcodeWriter.registerReceiverCompat(app, receiver, new IntentFilter("test.PING"));
        app.sendBroadcast(new Intent("test.PING"));
        ShadowLooper.idleMainLooper();
        BaseBarcodeWriter.unregisterReceiverCompat(app, receiver);
        app.sendBroadcast(new Intent("test.PING"));
        ShadowLooper.idleMainLooper();
        // Only the broadcast sent before unregistering is counted.
        assertEquals(1, received[0]);
    }
}
