/*
 * Input stream wrapper that keeps a running position: the starting count plus every byte read or
 * skipped. Reads that return -1 or 0 leave the count unchanged. mark and reset save and restore
 * the count together with the underlying stream's position.
 */
package com.braranor.cocovoice.utils.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends FilterInputStream {
    private long count;
    private long markedCount;

    public CountingInputStream(InputStream in) {
        this(in, 0);
    }

    public CountingInputStream(InputStream in, long count) {
        super(in);
        this.count = count;
    }

    @Override
    public synchronized void mark(int readlimit) {
        markedCount = count;
        super.mark(readlimit);
    }

    @Override
    public synchronized void reset() throws IOException {
        // super.reset() runs first, so a reset that throws leaves the count untouched.
        super.reset();
        count = markedCount;
    }

    @Override
    public int read() throws IOException {
        int result = super.read();
        if (result >= 0) {
            ++count;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        long oldCount = count;
        int result = super.read(buffer, offset, length);
        if (result > 0) {
            count = oldCount + result;
        }
        return result;
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        // Routed through the three-argument read so each byte is counted once and subclass limits
        // apply.
        return read(buffer, 0, buffer.length);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long oldCount = count;
        long result = super.skip(byteCount);
        // skip adds whatever the stream reports as skipped, which can be less than was asked for.
        count = oldCount + result;
        return result;
    }

    /**
     * Returns the starting count plus the number of bytes that have passed
     * through this stream.
     */
    public long getCount() {
        return count;
    }
}
