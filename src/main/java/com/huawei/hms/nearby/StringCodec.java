/*
 * Encodes a string as UTF-8; null or empty input returns a new zero-length array.
 */
package com.huawei.hms.nearby;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

public class StringCodec {

    public static byte[] toUtf8Bytes(String val) {
        if (TextUtils.isEmpty(val)) {
            return new byte[0];
        } else {
            return val.getBytes(StandardCharsets.UTF_8);
        }
    }
}
