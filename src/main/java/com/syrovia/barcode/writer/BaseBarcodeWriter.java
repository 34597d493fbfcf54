/*
 * Base for barcode writers. Subclasses implement encode and detectEncoding, and buildHints turns
 * the string-keyed hint map given to the constructor into ZXing encode hints. It uses
 * detectEncoding only to choose between two character sets. Static helpers turn an encoded
 * BitMatrix into a black-and-white Bitmap, rotate it, change its pixel config and measure pixel
 * luminance. Other helpers read typed values from string resources and register or unregister
 * broadcast receivers through reflection.
 */
package com.syrovia.barcode.writer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.syrovia.common.NumberValue;
import com.syrovia.common.ReflectionUtils;
import com.syrovia.common.Rotation;
import com.syrovia.common.ValueParser;
import com.syrovia.view.ResourceUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class BaseBarcodeWriter {
    protected BaseBarcodeWriter(Map<String, Object> hints) {
        // A null map becomes an empty one so buildHints needs no null check; a non-null map is
        // stored as is, so later changes by the caller show up in later buildHints calls.
        this.hints = hints == null ? new HashMap<String, Object>() : hints;
    }

    public abstract BarcodeResult encode(String contents, int width, int height);

    protected abstract String detectEncoding(String contents);

    protected final Map<String, Object> hints;

    protected Map<EncodeHintType, Object> buildHints(String contents) {
        Map<EncodeHintType, Object> ret = new HashMap<EncodeHintType, Object>();
        // Only the "MARGIN" and "CHARACTER_SET" keys are read, any other entries in hints are
        // ignored, and the margin defaults to 0.
        Object value = hints.get("MARGIN");
        if (value != null) {
            ret.put(EncodeHintType.MARGIN, value);
        } else {
            ret.put(EncodeHintType.MARGIN, 0);
        }
        value = hints.get("CHARACTER_SET");
        if (value != null) {
            ret.put(EncodeHintType.CHARACTER_SET, value);
        } else {
            // The returned name is only tested for emptiness and is never used as the charset
            // itself.
            String encode = detectEncoding(contents);
            // UTF-8 only if detectEncoding names an encoding and contents has a character at
            // U+0100 or above.
            boolean isDefault = TextUtils.isEmpty(encode) || !Pattern.compile("[\u0100-\uFFFF]").matcher(contents).find();
            // For example, "ABC123" gets ISO-8859-1 whatever detectEncoding returns, while text
            // containing "中" (U+4E2D) gets UTF-8 when detectEncoding returns a non-empty name.
            if (isDefault) {
                ret.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
            } else {
                ret.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            }
        }

        return ret;
    }

    /**
     * @param bitMatrix 需要转换的二维代码矩阵
     * @return 返回转换好的位图
     */
    public static Bitmap bitMatrixToBitmap(BitMatrix bitMatrix) {
        int w = bitMatrix.getWidth();
        int h = bitMatrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Pixels are stored row by row, so point (x, y) lands at index y * w + x, which
            // matches the stride w passed to setPixels.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 旋转位图
     *
     * @param bitmap 需要旋转的位图
     * @param rot    位图的旋转姿态
     * @return 返回处理后的位图
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, Rotation rot) {
        if (bitmap == null) {
            return null;
        }
        Matrix m = new Matrix();
        // Rotation is about the bitmap's centre, and Matrix.setRotate takes rot.value() as
        // degrees.
        m.setRotate(rot.value(), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 转换位图格式
     *
     * @param bitmap 需要转换的位图
     * @param config 目标格式
     * @return 转换后的位图
     */
    public static Bitmap convertConfig(Bitmap bitmap, Bitmap.Config config) {
        if (bitmap == null) {
            return null;
        }

        if (bitmap.getConfig() == config) {
            // When the config already matches, the same instance is returned, not a copy.
            return bitmap;
        }

        try {
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setAntiAlias(true);
            p.setFilterBitmap(false);
            p.setSubpixelText(true);
            p.setDither(true);
            Canvas canvas = new Canvas(result);
            // Filling with white first means transparent source pixels come out white in the
            // result.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, p);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 把颜色值转换为亮度
    public static int getLuminance(int c) {
        // A fully transparent pixel counts as white (0xFF).
        if (Color.alpha(c) == 0) {
            return 0xFF;
        }
        int r = Color.red(c);
        int g = Color.green(c);
        int b = Color.blue(c);
        // The weights add up to 65536, so the shift keeps the result in 0 to 255; pure white gives
        // 255, and pure red (255, 0, 0) gives 255 * 19661 >> 16 = 76.
        return ((r * 19661 + g * 38666 + b * 7209) >> 16) & 0xFF;
    }

    static public boolean getBooleanRes(int id, boolean defValue) {
        return ValueParser.parseBoolean(ResourceUtils.getString(id), defValue);
    }

    static public String getStringRes(int id, String defValue) {
        String ret = ResourceUtils.getString(id);
        // Unlike getIntRes, an empty string is returned as is, and only null falls back to the
        // default.
        return ret == null ? defValue : ret;
    }

    static public int getIntRes(int id, int defValue) {
        String ret = ResourceUtils.getString(id);
        if (TextUtils.isEmpty(ret)) {
            return defValue;
        }
        // A string that does not parse yields defValue, as an empty one does above.
        NumberValue number = NumberValue.parse(ret);
        return number == null ? defValue : number.intValue;
    }

    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (context != null && receiver != null) {
            // The method is looked up on the runtime class of context; if none is found, null is
            // returned and nothing is registered.
            Method method = ReflectionUtils.getMethod(context.getClass(), "registerReceiver", BroadcastReceiver.class, IntentFilter.class);
            if (method == null)
                return null;
            Object ret = ReflectionUtils.invoke(method, context, receiver, filter);
            // registerReceiver's return value is passed back only when it is an Intent; a null
            // context or receiver also gives null.
            if (ret instanceof Intent)
                return (Intent) ret;
        }
        return null;
    }

    public static void unregisterReceiverCompat(Context context, BroadcastReceiver receiver) {
        if (context != null && receiver != null) {
            Method method = ReflectionUtils.getMethod(context.getClass(), "unregisterReceiver", BroadcastReceiver.class);
            if (method == null)
                return;
            // If the context or receiver is null, or no method is found, nothing is unregistered.
            ReflectionUtils.invoke(method, context, receiver);
        }
    }
}
