/*
 * Buffered input stream that keeps a running total of bytes returned by its two array read
 * methods, readable through readed(). Single-byte read() and skip() do not change the total, and
 * reset() does not rewind it, so bytes read again after a reset are counted twice. The other
 * overrides only delegate.
 */
package mm.android.helper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tracks the amount of bytes read through the array read methods
 *
 */
public class BufferedInputStream2 extends BufferedInputStream {

    /**
     * Running byte total; a -1 end-of-stream result is never added.
     */
    private long rc = 0;

    BufferedInputStream2(InputStream in) {
        super (in);
    }

    BufferedInputStream2(InputStream in, int size) {
        super (in, size);
    }

    @Override
    public int available() throws IOException {
        return super.available();
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    @Override
    public void mark(int readlimit) {
        super.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return super.markSupported();
    }

    @Override
    public int read(byte[] b) throws IOException {
        // Calls the three-argument super method directly. The inherited one-argument read
        // dispatches to read(b, 0, len), which would reach the counting override below and add the
        // bytes a second time.
        final int rdr = super.read(b, 0, b.length);
        if (rdr != -1) {
            rc += rdr;
        }
        return rdr;
    }

    @Override
    public int read() throws IOException {
        return super.read();
    }

    @Override
    public int read(byte[] b, int byteOffset, int byteCount)
            throws IOException, IndexOutOfBoundsException {
        final int rdr = super.read(b, byteOffset, byteCount);
        if (rdr != -1) {
            rc += rdr;
        }
        return rdr;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return super.skip(byteCount);
    }

    public long readed() {
        return rc;
    }

    @Override
    public BufferedInputStream2 clone() throws CloneNotSupportedException {
        // Copying is refused, so each stream keeps a single owner of its count.
        throw new CloneNotSupportedException();
    }

}
