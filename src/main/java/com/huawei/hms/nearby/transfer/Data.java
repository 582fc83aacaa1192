package com.huawei.hms.nearby.transfer;

import android.os.ParcelFileDescriptor;

import java.util.UUID;

/**
 * Data sent to or received from an endpoint: bytes, a file or a stream. Each Data has its own id,
 * which transfer updates and cancelDataTransfer refer to.
 */
public class Data {
    public static final int TYPE_FILE = 1;

    public static final int TYPE_BYTES = 2;

    public static final int TYPE_STREAM = 3;

    private final long id;

    private final int type;

    private final byte[] bytes;

    private final File file;

    private final Stream stream;

    private Data(int type, byte[] bytes, File file, Stream stream) {
        // Random ids, so data created on different devices does not share one.
        this.id = UUID.randomUUID().getMostSignificantBits();
        this.type = type;
        this.bytes = bytes;
        this.file = file;
        this.stream = stream;
    }

    public static Data fromBytes(byte[] bytes) {
        return new Data(TYPE_BYTES, bytes, null, null);
    }

    /**
     * Data that is the content of an opened file.
     */
    public static Data fromFile(ParcelFileDescriptor descriptor) {
        return new Data(TYPE_FILE, null, new File(descriptor), null);
    }

    /**
     * Data read from a descriptor (a pipe or socket) until its end.
     */
    public static Data fromStream(ParcelFileDescriptor descriptor) {
        return new Data(TYPE_STREAM, null, null, new Stream(descriptor));
    }

    public long getId() {
        return id;
    }

    /**
     * TYPE_FILE, TYPE_BYTES or TYPE_STREAM.
     */
    public int getType() {
        return type;
    }

    /**
     * The bytes of TYPE_BYTES data, null for the other types.
     */
    public byte[] asBytes() {
        return bytes;
    }

    /**
     * The file of TYPE_FILE data, null for the other types.
     */
    public File asFile() {
        return file;
    }

    /**
     * The stream of TYPE_STREAM data, null for the other types.
     */
    public Stream asStream() {
        return stream;
    }

    /**
     * File content of a Data.
     */
    public static class File {
        private final ParcelFileDescriptor descriptor;

        File(ParcelFileDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        public ParcelFileDescriptor asParcelFileDescriptor() {
            return descriptor;
        }
    }

    /**
     * Stream content of a Data.
     */
    public static class Stream {
        private final ParcelFileDescriptor descriptor;

        Stream(ParcelFileDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        public ParcelFileDescriptor asParcelFileDescriptor() {
            return descriptor;
        }
    }
}
