/*
 * Stream that stops at an absolute position. The count starts at offset without skipping any
 * bytes, and reads and skips are clamped to offset + length.
 */
package com.braranor.cocovoice.utils.stream;

import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends CountingInputStream {
    private final long limit;

    public LimitedInputStream(InputStream in, long offset, long length) throws IOException {
        super(in, offset);
        limit = offset + length;
    }

    public long getRemaining() {
        return limit - getCount();
    }

    @Override
    public int read() throws IOException {
        if (getCount() == limit) {
            return -1;
        }
        return super.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // With offset 100 and length 50 the limit is 150. At count 130 a request for 80 bytes is
        // cut to 20, and at count 150 it returns -1.
        if (getCount() + length > limit) {
            length = (int) (limit - getCount());
            if (length == 0) {
                return -1;
            }
        }

        return super.read(buffer, offset, length);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        if (byteCount > limit - getCount()) {
            byteCount = limit - getCount();
        }

        return super.skip(byteCount);
    }
}
