/*
 * Lists the four quarter-turn orientations, each carrying its clockwise angle in degrees.
 */
package com.syrovia.common;

/**
 * 旋转姿态，value() 为顺时针角度
 */
public enum Rotation {
    Rotation0(0),
    Rotation90(90),
    Rotation180(180),
    Rotation270(270);

    private final int value;

    Rotation(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
