/*
 * Base for parsers that report download progress while a response body is read. The public
 * three-argument parse and parseError replace the response's entity with a
 * ProgressReportingEntity. They then hand the response to the subclass's two-argument method, so
 * any stream the subclass opens from the entity is buffered and counted. Progress goes to the
 * Callback as bytes read against the expected total.
 */
package se.evrato.communicator.parser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.entity.HttpEntityWrapper;

import se.evrato.communicator.Request;
import se.evrato.communicator.http.gzip.GZIPContentCompression;
import se.evrato.communicator.io.ProgressInputStream;
import se.evrato.communicator.model.response.Response;

/**
 * Wraps the imported HttpEntity inside a HttpEntityWrapper which
 * notifies for received bytes, counting compressed bytes for GZIP content.
 */
public abstract class AbsResponseParser implements ResponseParser {
    /**
     * Caps the read buffer so that a large known length never allocates more than 2 MB.
     */
    private static final int BUFFER_SIZE_MAX = 1024 * 1024 * 2; // 2 mb
    private static final int BUFFER_SIZE_DEFAULT = 1024 * 512; // 512 kb
    
    /**
     * Declared final so subclasses cannot skip the wrapping; they implement the two-argument parse
     * instead.
     */
    @Override
    public final <T extends Response, E extends Response> T parse(Request.Future<T, E> requestFuture, HttpResponse httpResponse,
            Callback callback) throws IOException {
        httpResponse.setEntity(new ProgressReportingEntity(httpResponse, callback));
        return parse(requestFuture, httpResponse);
    }

    @Override
    public final <T extends Response, E extends Response> E parseError(Request.Future<T, E> requestFuture,
            HttpResponse httpResponse, Callback callback) throws IOException {
        httpResponse.setEntity(new ProgressReportingEntity(httpResponse, callback));
        return parseError(requestFuture, httpResponse);
    }

    public abstract <T extends Response, E extends Response> T parse(Request.Future<T, E> requestFuture,
            HttpResponse httpResponse) throws IOException;
    
    public abstract <T extends Response, E extends Response> E parseError(Request.Future<T, E> requestFuture,
            HttpResponse httpResponse) throws IOException;
    
    private static class ProgressReportingEntity extends HttpEntityWrapper  {
        private final HttpResponse mResponse;
        private final Callback mCallback;
        /**
         * Stays -1 until getContent is called. It then holds the compressed length for GZIP
         * content, or else the entity's content length, which may itself be negative when unknown.
         */
        private long mBytesTotal = -1;
        
        public ProgressReportingEntity(HttpResponse response, Callback callback) {
            super(response.getEntity());
            mResponse = response;
            mCallback = callback;
        }
        
        @Override
        public InputStream getContent() throws IOException {
            final GZIPContentCompression.GZIPDecompressingEntity gzEntity = GZIPContentCompression.getDecompressingEntity(mResponse);
            mBytesTotal = gzEntity != null 
                    ? gzEntity.getCompressedContentLength() 
                            : getContentLength();
            InputStream is = super.getContent();
            
            int bufferSize;
            // A length of 300000 gives a 300000-byte buffer, 5000000 is capped at 2097152, and an
            // unknown or zero length uses 524288.
            if (mBytesTotal > 0) {
                if (mBytesTotal > BUFFER_SIZE_MAX) {
                    bufferSize = BUFFER_SIZE_MAX;
                } else {
                    bufferSize = Long.valueOf(mBytesTotal).intValue();
                }
            } else {
                bufferSize = BUFFER_SIZE_DEFAULT;
            }
            
            is = new BufferedInputStream(is, bufferSize);
            
            return new ProgressInputStream(is) {
                final GZIPContentCompression.ProgressGZIPInputStream gzStream = GZIPContentCompression.getDecompressingStream(mResponse);
                
                @Override
                protected void onProgress(long bytesRead) {
                    // For GZIP content the count reported is compressed bytes, matching
                    // mBytesTotal, which holds the compressed length; otherwise the count received
                    // is passed on.
                    if (gzStream != null) {
                        mCallback.onProgress(gzStream.getCompressedProgress(), mBytesTotal);
                    } else {
                        mCallback.onProgress(bytesRead, mBytesTotal);
                    }
                }
            };
        }
    }

}
