package com.syrovia.encoding.common;

/**
 * 条码的模块矩阵，每个格子一个模块，true 为黑
 */
public class BitGrid {
    private final int width;
    private final int height;
    private final boolean[] cells;

    public BitGrid(int width, int height) {
        this.width = width;
        this.height = height;
        this.cells = new boolean[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean get(int x, int y) {
        return cells[y * width + x];
    }

    public void set(int x, int y) {
        cells[y * width + x] = true;
    }
}
