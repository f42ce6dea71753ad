package se.evrato.communicator.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it and reports the running total to onProgress after each read.
 */
public class ProgressInputStream extends FilterInputStream {

    private long mProgress = 0;

    public ProgressInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        final int b = super.read();
        if (b != -1) {
            count(1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        final int read = super.read(buffer, offset, count);
        if (read > 0) {
            count(read);
        }
        return read;
    }

    @Override
    public long skip(long n) throws IOException {
        final long skipped = super.skip(n);
        if (skipped > 0) {
            count(skipped);
        }
        return skipped;
    }

    private void count(long bytes) {
        mProgress += bytes;
        onProgress(mProgress);
    }

    protected void onProgress(long bytesRead) {
    }

    public long getProgress() {
        return mProgress;
    }
}
