/*
 * Compresses text with Deflater at BEST_COMPRESSION and encodes the bytes as unpadded Base64, and
 * reverses this with Base64 decoding followed by Inflater. Both directions use UTF-8, and both
 * turn null or empty input into null. Output is gathered through a 256-byte buffer.
 */
package com.huawei.hms.nearby;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Compression utils for string.
 */
public class CompressionUtils {

    private static final String TAG = "CompressionUtils";

    /**
     * Compress raw string.
     * @param rawText raw string
     * @return Compression string
     */
    public static String compress(String rawText) {
        // An empty string gives null rather than a compressed form, so decompress(compress("")) is
        // null.
        if (TextUtils.isEmpty(rawText)) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream(256);
        try {
            Deflater deflate = new Deflater(Deflater.BEST_COMPRESSION);
            deflate.setInput(rawText.getBytes(StandardCharsets.UTF_8));
            deflate.finish();

            byte[] buffer = new byte[256];
            // Each deflate() pass fills at most 256 bytes and returns the count. For example, 600
            // compressed bytes are written as 256, 256 and 88 before finished() turns true.
            while (!deflate.finished()) {
                out.write(buffer, 0, deflate.deflate(buffer));
            }
            deflate.end();
            return new String(Base64.encode(out.toByteArray(), Base64.NO_PADDING), StandardCharsets.UTF_8);
        } finally {
            Utils.closeQuietly(out);
        }
    }

    /**
     * decompress compressed string.
     * @param compressedText compressed string
     * @return Decompression string
     */
    public static String decompress(String compressedText) {
        if (TextUtils.isEmpty(compressedText)) {
            return null;
        }
        // The flags must match the ones used in compress.
        byte[] compressedBytes = Base64.decode(compressedText, Base64.NO_PADDING);
        // Base64.decode throws IllegalArgumentException on malformed text before the try, so that
        // reaches the caller instead of a null return.
        Inflater decompress = new Inflater();
        decompress.setInput(compressedBytes);
        byte[] buffer = new byte[256];
        String decompressText = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream(256);
        try {
            while (!decompress.finished()) {
                out.write(buffer, 0, decompress.inflate(buffer));
            }
            decompressText = out.toString("UTF-8");
        } catch (DataFormatException | UnsupportedEncodingException e) {
            // A corrupt zlib stream leaves decompressText null, and that null is returned.
            NearbyLog.warn(TAG, "decompress fail, " + e.getMessage());
        } finally {
            decompress.end();
            Utils.closeQuietly(out);
        }
        return decompressText;
    }
}
