/*
 * Wraps a stream and counts the bytes that callers consume through it, starting from an optional
 * offset, so getPosition reports an absolute offset into the underlying data. Each read and skip
 * adds only what the delegate actually returned. mark and reset save and restore the count
 * together with the delegate's own mark.
 */
package com.braranor.cocovoice.utils.audioinfo.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PositionInputStream extends FilterInputStream {

	private long markPosition;
	private long position;

	public PositionInputStream(InputStream delegate) {
		this(delegate, 0);
	}

	public PositionInputStream(InputStream delegate, long pos) {
		super(delegate);
		position = pos;
	}

	public synchronized void mark(int readlimit) {
		markPosition = position;
		super.mark(readlimit);
	}

	public synchronized void reset() throws IOException {
		// super.reset runs first so that, if the delegate throws, position keeps its current
		// value.
		super.reset();
		position = markPosition;
	}

	public int read() throws IOException {
		int b = super.read();
		if (b >= 0)
			this.position++;
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		long l = position;
		int read = super.read(b, off, len);

		// An end-of-stream result of -1, or a read of 0 bytes, leaves the count unchanged.
		if (read > 0)
			position = l + read;

		return read;
	}

	/**
	 * Routed through the three-argument read so the count is updated in one place.
	 */
	public final int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public long skip(long n) throws IOException {
		long l = position;
		long skip = super.skip(n);

		position = l + skip;
		return skip;
	}

	public long getPosition() {
		return position;
	}

}
