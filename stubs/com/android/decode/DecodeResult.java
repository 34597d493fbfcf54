// Stand-in for the built-in scan head's SDK: one decoded scan.
package com.android.decode;

public class DecodeResult {
    private final String text;

    public DecodeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
