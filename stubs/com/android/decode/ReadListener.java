// Stand-in for the built-in scan head's SDK: receives each scan.
package com.android.decode;

public interface ReadListener {
    void onRead(DecodeResult result);
}
