/*
 * Adds gzip support to a DefaultHttpClient with two interceptors: one asks for gzip unless the
 * request already sets Accept-Encoding, and the other replaces a gzip-encoded response entity with
 * a GZIPDecompressingEntity. That entity looks at the first two bytes of the body and decompresses
 * only when they match the gzip magic number. Before decompressing, it wraps the raw stream in a
 * ProgressInputStream so progress on the compressed side can be reported. Two static maps with
 * weak keys, each locked by synchronizing on itself, link a response to its entity and, after
 * getContent, to its decompressing stream; entries vanish once the response is garbage collected.
 */
package se.evrato.communicator.http.gzip;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

import se.evrato.communicator.io.ProgressInputStream;

public class GZIPContentCompression {

    private static final int BUFFER_SIZE = 8196;

    /**
     * The value entity holds the response only through a WeakReference, so it does not keep its
     * own key alive and block removal.
     */
    private static final Map<HttpResponse, GZIPDecompressingEntity> sResponseToGzEntityMap = new WeakHashMap<HttpResponse, GZIPDecompressingEntity>();

    private static final Map<HttpResponse, ProgressGZIPInputStream> sResponseToGzInputStream = new WeakHashMap<HttpResponse, ProgressGZIPInputStream>();

    public GZIPContentCompression() {
    }

    /**
     * Each branch ends in a map lookup or null. The result is therefore the entity the response
     * interceptor stored, or null for any response it did not wrap.
     */
    public static final GZIPDecompressingEntity getDecompressingEntity(final HttpResponse response) {
        synchronized (sResponseToGzEntityMap) {
            return sResponseToGzEntityMap.containsKey(response) ?
                    sResponseToGzEntityMap.get(response) : (response.getEntity() != null) ?
                            sResponseToGzEntityMap.get(response) : null;
        }
    }

    /**
     * This is non-null only after getContent has returned a gzipped stream for this response, and
     * only while the response is still reachable.
     */
    public static final ProgressGZIPInputStream getDecompressingStream(final HttpResponse response) {
        synchronized (sResponseToGzInputStream) {
            return sResponseToGzInputStream.get(response);
        }
    }

    public static final void enableGzipEncoding(final DefaultHttpClient httpclient) {
        httpclient.addRequestInterceptor(new HttpRequestInterceptor() {

            @Override
            public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
                // A value the caller already set, such as "identity", is left unchanged.
                if (!request.containsHeader("Accept-Encoding")) {
                    request.setHeader("Accept-Encoding", "gzip");
                }
            }
        });

        httpclient.addResponseInterceptor(new HttpResponseInterceptor() {

            @Override
            public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
                final HttpEntity entity = response.getEntity();
                // responses such as 204 or 304 carry no entity
                if (entity == null) {
                    return;
                }
                final Header ceheader = entity.getContentEncoding();
                if (ceheader != null) {
                    // A header like "x-foo, GZIP" is split into elements. The second one matches
                    // because the comparison ignores case.
                    final HeaderElement[] codecs = ceheader.getElements();
                    if (codecs != null) {
                        for (final HeaderElement codec : codecs) {
                            if (codec != null && "gzip".equalsIgnoreCase(codec.getName())) {
                                final GZIPDecompressingEntity gzEntity = new GZIPDecompressingEntity(response, entity);
                                synchronized (sResponseToGzEntityMap) {
                                    // The mapping is stored before the entity is swapped in, so
                                    // getDecompressingEntity can find it as soon as the response
                                    // reaches the caller.
                                    sResponseToGzEntityMap.put(response, gzEntity);
                                }
                                response.setEntity(gzEntity);
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Reports a content length of -1 because the size of the decompressed body is unknown. The
     * header's Content-Length counts compressed bytes, and getCompressedContentLength recovers it.
     */
    public static class GZIPDecompressingEntity extends HttpEntityWrapper {

        private final WeakReference<HttpResponse> mWeakResponse;
        private final HttpEntity mWrapped;

        @SuppressWarnings("resource")
        public GZIPDecompressingEntity(final HttpResponse response, final HttpEntity entity) {
            super(entity);
            mWeakResponse = new WeakReference<HttpResponse>(response);
            mWrapped = entity;
        }

        @SuppressWarnings("resource")
        @Override
        public InputStream getContent() throws IOException, IllegalStateException {
            final InputStream is = wrappedEntity.getContent();
            // so we can use mark and reset on creating an gzip input stream:
            final BufferedInputStream bis = new BufferedInputStream(is, BUFFER_SIZE);

            boolean gzipped = false;
            // BufferedInputStream supports mark, so the magic-number check always runs.
            if (bis.markSupported()) {
                bis.mark(2);
                // The first byte is the low half and the second the high half, so the bytes 0x1f
                // 0x8b give GZIP_MAGIC. On an empty body both reads return -1, and -1 | (-1 << 8)
                // is -1, so it is treated as not gzipped.
                gzipped = (bis.read() | (bis.read() << 8)) == GZIPInputStream.GZIP_MAGIC;
                // Rewinds so that GZIPInputStream reads the header bytes consumed by the check.
                bis.reset();
            }

            // ProgressInputStream sits between the buffer and the decompressor, so it counts
            // compressed bytes. A body labelled gzip without the magic number is returned as the
            // plain buffered stream.
            final FilterInputStream stream = gzipped ? new ProgressGZIPInputStream(new ProgressInputStream(bis))
                    : bis;

            if (stream instanceof GZIPInputStream) {
                final HttpResponse response = mWeakResponse.get();
                // The stream is recorded only while the response has not been collected, since it
                // is held only weakly.
                if (response != null) {
                    synchronized (sResponseToGzInputStream) {
                        sResponseToGzInputStream.put(response, (ProgressGZIPInputStream) stream);
                    }
                }
            }
            return stream;
        }

        /**
         * Content length as stated in response headers
         */
        public long getCompressedContentLength() {
            // Falls back to the Content-Length header only when the wrapped entity reports -1. For
            // example, a header of "1234" gives 1234, while "-5" keeps -1. A non-numeric value
            // makes Long.parseLong throw.
            long length = mWrapped.getContentLength();
            if (length == -1) {
                final HttpResponse response = mWeakResponse.get();
                if (response != null) {
                    final Header header = response.getFirstHeader(HTTP.CONTENT_LEN);
                    if (header != null) {
                        final String value = header.getValue();
                        if (value != null && !"".equals(value)) {
                            final long t = Long.parseLong(value);
                            if (t >= 0) {
                                length = t;
                            }
                        }
                    }
                }
            }
            return length;
        }

        @Override
        public long getContentLength() {
            return -1;
        }
    }

    /**
     * Lets callers follow download progress on the compressed side while they read decompressed
     * data.
     */
    public static class ProgressGZIPInputStream extends GZIPInputStream {

        private final ProgressInputStream mWrapped;

        public ProgressGZIPInputStream(final ProgressInputStream is) throws IOException {
            super(is);
            mWrapped = is;
        }

        public long getCompressedProgress() {
            // Returns the progress count of the ProgressInputStream beneath the decompressor.
            return mWrapped.getProgress();
        }
    }
}
