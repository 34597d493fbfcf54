package com.syrovia.lpapi;

import android.graphics.Bitmap;

/**
 * 把一个标签任务画成位图。坐标和尺寸单位为 0.01 毫米，按每毫米 8 点（203 dpi）绘制
 */
public interface IAtBitmap {
    /**
     * 开始一个白色标签
     */
    boolean startJob(int width, int height);

    /**
     * 在方框内画一维条码，条码文字居中画在条码下方，字高 textHeight
     *
     * @param type 28 为 Code 128
     * @return 条码无法编码时不画条，返回 false
     */
    boolean draw1DBarcode(String text, int type, int x, int y, int width, int height, int textHeight);

    /**
     * 画黑色文字，(x, y) 为左上角
     */
    boolean drawText(String text, int x, int y, int fontHeight);

    boolean endJob();

    /**
     * @return 画好的标签，打印机读取它
     */
    Bitmap getBitmap();

    class Factory {
        public static IAtBitmap createInstance() {
            return new AtBitmap();
        }
    }
}
