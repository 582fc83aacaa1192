package com.huawei.hms.nearby;

import android.util.Base64;

/**
 * Base64 for the request and answer bodies, with the flags of android.util.Base64 (1 = no
 * padding, 2 = no line wrap).
 */
public final class ByteCodec {
    private ByteCodec() {
    }

    public static byte[] encode(byte[] input, int flags) {
        return Base64.encode(input, flags);
    }

    /**
     * Throws IllegalArgumentException when the text is not Base64.
     */
    public static byte[] decode(String input, int flags) {
        return Base64.decode(input, flags);
    }
}
