/*
 * Describes one HTTP call together with the classes its response and error response are parsed
 * into, its cookies, cache ages, listeners and executor. Settings are collected in a builder, and
 * compile() freezes the builder, so any setter called afterwards throws. build() turns the frozen
 * builder into a Request, and execute() hands it to the Communicator, which returns a Future. The
 * Request derives its cookie string and hash code once, in its constructor. The Future ties that
 * Request to a listener set, meta data and every builder attached to it.
 */
package se.evrato.communicator;

import android.os.SystemClock;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpUriRequest;

import se.evrato.communicator.listener.ListenerSet;
import se.evrato.communicator.listener.ResponseListener;
import se.evrato.communicator.model.response.Response;
import se.evrato.communicator.model.response.ResponseHolder;
import se.evrato.communicator.model.response.meta.Meta;
import se.evrato.communicator.parser.ResponseParser;

/**
 * Created only through a builder via the private constructor. After construction only the URI
 * returned by getURI can change (through setURI), and the elapsed duration is fixed when
 * notifyComplete is called.
 */
public class Request<T extends Response, E extends Response> {
    /**
     * Default max cached age in milliseconds.
     */
    public static final long DEFAULT_MAX_AGE_MILLIS = 0;

    /**
     * Shared by all requests; incremented only when a unique builder is built, and read by
     * makeHashCode.
     */
    private static final AtomicInteger sCounter = new AtomicInteger();

    private final boolean mIgnoreCookies;

    /**
     * Set once at the end of the constructor, after mCookiesString exists, because makeHashCode
     * reads the cookie string.
     */
    private final int mCachedHashCode;

    private final HttpUriRequest mRequest;

    private final ResponseParser mParser;
    private final Class<? extends T> mResponseClass;
    private final Class<? extends E> mErrorResponseClass;

    /**
     * Starts as the built request's URI but can be replaced through setURI; equals, toString and
     * cacheHashCode use the HttpUriRequest's URI instead.
     */
    private URI mURI;
    /**
     * Cookie pairs joined as name=value with ';' between them and no trailing separator; empty
     * when no cookies were set.
     */
    private final String mCookiesString;

    @SuppressWarnings("unused")
    private final long mCacheMaxReadAgeMillis;
    /**
     * Copied from the builder; compile has already forced it to 0 if the builder was unique.
     */
    private final long mCacheMaxAgeMillis;

    /**
     * A id used in the equals method
     */
    public final int mId;

    /**
     * Taken from SystemClock.elapsedRealtime, which is monotonic, so duration is unaffected by
     * wall-clock changes.
     */
    private final long mTimeStartMillis;

    private Object mTag = null;
    /**
     * -1 marks a request that has not been completed yet.
     */
    private long mTimeDurationMillis = -1L;

    /**
     * A copy of the builder's listeners in insertion order; outside code gets only the read-only
     * view below.
     */
    private final Set<ResponseListener<T, E>> mListeners;
    private final Set<ResponseListener<T, E>> mUnmodifiableListeners;

    private final Executor mExecutor;

    /**
     * Until notifyComplete runs this returns the time elapsed so far and grows with each call;
     * afterwards it stays fixed. For example, started at 1000 ms and completed at 1250 ms always
     * returns 250.
     */
    public long getDurationMillis() {
        return (mTimeDurationMillis == -1) ? SystemClock.elapsedRealtime() - mTimeStartMillis : mTimeDurationMillis;
    }

    /**
     * Calling it again replaces the stored duration with a later one.
     */
    void notifyComplete() {
        mTimeDurationMillis = SystemClock.elapsedRealtime() - mTimeStartMillis;
    }

    public Executor getExecutor() {
        return mExecutor;
    }

    public Set<ResponseListener<T, E>> getListeners() {
        return mUnmodifiableListeners;
    }

    public long getCacheMaxAgeMillis() {
        return mCacheMaxAgeMillis;
    }

    @SuppressWarnings("unused")
    public long getCacheMaxReadAgeMillis() {
        return mCacheMaxReadAgeMillis;
    }

    /**
     * XORs the URI hash, a flag constant (17 when cookies are ignored, 19 otherwise), the cookie
     * string hash and a counter term. With the counter at 2 the term is (2*31)%16777259 = 62. The
     * counter is read as it stands at this moment rather than taken from mId. For large counters
     * the product wraps and the remainder can be negative, which only alters the mixed bits.
     */
    private int makeHashCode() {
        int result = mRequest.getURI().hashCode();

        // Mix in the cookie flag and the cookies' hash code.
        result ^= ((mIgnoreCookies) ? 17 : 19) ^ mCookiesString.hashCode();

        // Mix in the current request counter.
        result ^= (sCounter.get() * 31) % 16777259 /* arbitrary prime */;

        return result;
    }

    /**
     * Builds a Request object. Once the Builder is compiled it is no longer mutable.
     *
     * @param <T> The expected response class
     * @param <E> The expected error response class
     */
    public static final class Builder<T extends Response, E extends Response> extends AbsBuilder<T, E> {
        /**
         * Base constructor; the builder starts with no listeners and the AbsBuilder defaults.
         */
        public Builder(final Communicator communicator,
                       final Class<? extends T> responseClass,
                       final Class<? extends E> errorResponseClass,
                       final HttpRequestFactory request,
                       final ResponseParser parser) {
            super(communicator, responseClass, errorResponseClass, request, parser);
        }

        public Builder(final Communicator communicator,
                       final Class<? extends T> responseClass,
                       final Class<? extends E> errorResponseClass,
                       final HttpRequestFactory request,
                       final ResponseParser parser,
                       final ResponseListener<T, E> listener) {
            this(communicator, responseClass, errorResponseClass, request, parser);
            // A null listener is skipped, so the builder then starts with an empty listener set.
            if (listener != null) addListener(listener);
        }

        public Builder(final Communicator communicator,
                       final Class<? extends T> responseClass,
                       final Class<? extends E> errorResponseClass,
                       final HttpRequestFactory request,
                       final ResponseParser parser,
                       final Collection<ResponseListener<T, E>> listeners) {
            this(communicator, responseClass, errorResponseClass, request, parser);
            // The collection must not be null, since addAll iterates it.
            addListeners(listeners);
        }

        public Builder(final Communicator communicator,
                       final Class<? extends T> responseClass,
                       final Class<? extends E> errorResponseClass,
                       final HttpRequestFactory request,
                       final ResponseParser parser,
                       final ResponseListener<T, E> listener,
                       final ResponseListener<T, E>... moreListeners) {
            // The varargs are wrapped as a list; the single listener is added first, then the
            // rest, and the LinkedHashSet keeps that order while dropping duplicates.
            this(communicator, responseClass, errorResponseClass, request, parser, listener,
                    Arrays.asList(moreListeners));
        }

        public Builder(final Communicator communicator,
                       final Class<? extends T> responseClass,
                       final Class<? extends E> errorResponseClass,
                       final HttpRequestFactory request,
                       final ResponseParser parser,
                       final ResponseListener<T, E> listener,
                       final Collection<ResponseListener<T, E>> moreListeners) {
            this(communicator, responseClass, errorResponseClass, request, parser, listener);
            addListeners(moreListeners);
        }

        public Builder<T, E> setIgnoreCookies(final boolean ignore) {
            // Each setter checks mutability first, so once compile has run it throws
            // IllegalStateException.
            assertMutable();
            this.ignoreCookies = ignore;

            return this;
        }

        public Builder<T, E> setCookies(final Map<String, String> cookies) {
            assertMutable();
            // Stored as given; the map is read only when the Request constructor builds the cookie
            // string.
            this.cookies = cookies;

            return this;
        }

        public Builder<T, E> setExecutor(final Executor executor) {
            assertMutable();
            // Left null unless set here.
            this.executor = executor;

            return this;
        }

        public Builder<T, E> addListener(final ResponseListener<T, E> listener) {
            assertMutable();
            return addListeners(listener);
        }

        public Builder<T, E> addListeners(final ResponseListener<T, E>... listeners) {
            assertMutable();
            return addListeners(Arrays.asList(listeners));
        }

        public Builder<T, E> addListeners(final Collection<ResponseListener<T, E>> listeners) {
            assertMutable();
            // Appends to the listeners already present; duplicates are ignored by the set.
            this.listeners.addAll(listeners);

            return this;
        }

        public Builder<T, E> setListener(final ResponseListener<T, E> listener) {
            assertMutable();
            return setListeners(listener);
        }

        public Builder<T, E> setListeners(final ResponseListener<T, E>... listeners) {
            assertMutable();
            return setListeners(Arrays.asList(listeners));
        }

        public Builder<T, E> setListeners(final Collection<ResponseListener<T, E>> listeners) {
            assertMutable();

            // Clearing first makes this a replacement, unlike addListeners.
            this.listeners.clear();
            return addListeners(listeners);
        }

        public Builder<T, E> setCacheMaxAgeMillis(final long cacheMaxAgeMillis) {
            assertMutable();
            this.cacheMaxAgeMillis = cacheMaxAgeMillis;

            return this;
        }

        @SuppressWarnings("unused")
        public Builder<T, E> setCacheMaxReadAgeMillis(final long cacheMaxReadAgeMillis) {
            assertMutable();
            this.cacheMaxReadAgeMillis = cacheMaxReadAgeMillis;

            return this;
        }

        @SuppressWarnings("unused")
        public void setUnique(boolean unique) {
            mUnique = unique;
        }

        public Builder<T, E> setTag(final Object tag) {
            assertMutable();
            this.tag = tag;

            return this;
        }
    }

    /**
     * Holds the settings shared by builders until compile freezes them; build and execute both
     * compile first.
     */
    static abstract class AbsBuilder<T extends Response, E extends Response> implements IBuilder<T, E> {

        protected final Class<? extends T> mResponseClass;
        protected final Class<? extends E> mErrorResponseClass;
        protected Communicator mCommunicator;
        protected final HttpRequestFactory mRequestFactory;
        protected final ResponseParser mParser;

        /**
         * Allow mutability before Request is compiled.
         */
        private boolean mMutable = true;

        // defaults
        protected long cacheMaxAgeMillis = DEFAULT_MAX_AGE_MILLIS;
        /**
         * -1 is the default read age when none is set.
         */
        protected long cacheMaxReadAgeMillis = -1;

        protected boolean ignoreCookies = false;
        /**
         * The empty default yields an empty cookie string.
         */
        protected Map<String, String> cookies = Collections.emptyMap();

        protected Executor executor;

        protected boolean mUnique = false;

        // no defaults
        protected final Set<ResponseListener<T, E>> listeners = new LinkedHashSet<ResponseListener<T, E>>();
        protected Object tag = null;

        AbsBuilder(final Communicator communicator,
                   final Class<? extends T> responseClass,
                   final Class<? extends E> errorResponseClass,
                   final HttpRequestFactory request, final ResponseParser parser) {

            this.mCommunicator = communicator;
            this.mResponseClass = responseClass;
            this.mErrorResponseClass = errorResponseClass;
            this.mRequestFactory = request;
            this.mParser = parser;
        }

        /**
         * Zeroes both cache ages for unique builders, then clears the mutable flag. It returns the
         * same builder so build and execute can pass it on, and running it again changes nothing.
         */
        AbsBuilder<T, E> compile() {
            /* Unique requests never use the cache. */
            if (isUnique()) {
                cacheMaxReadAgeMillis = 0;
                cacheMaxAgeMillis = 0;
            }

            mMutable = false;

            return this;
        }

        Request<T, E> build() {
            // Each call creates a new Request, and with it a new HttpUriRequest from the factory.
            return new Request<T, E>(compile());
        }

        public Future<T, E> execute() {
            // The builder is frozen before the Communicator sees it, so the settings the
            // Communicator reads cannot change later.
            return mCommunicator.execute(compile());
        }

        public Class<? extends T> getResponseClass() {
            return mResponseClass;
        }

        @SuppressWarnings("unused")
        public Class<? extends E> getErrorResponseClass() {
            return mErrorResponseClass;
        }

        @SuppressWarnings("unused")
        public boolean isMutable() {
            return mMutable;
        }

        protected boolean isUnique() {
            return mUnique;
        }

        protected void assertMutable() throws IllegalStateException {
            // Guards every setter that calls it; isMutable turns false only inside compile.
            if (!isMutable()) throw new IllegalStateException("Builder has been compiled " +
                    "and is no longer mutable.");
        }
    }

    /**
     * The public view of a builder that a Future exposes through getBuilders.
     */
    public interface IBuilder<T extends Response, E extends Response> {
        Future<T, E> execute();

        Class<? extends T> getResponseClass();

        Class<? extends E> getErrorResponseClass();
    }

    private Request(final AbsBuilder<T, E> builder) {
        // Only builders marked unique take a fresh value from the shared static counter; every
        // other request gets 0, so two non-unique requests can still compare equal.
        mId = (builder.isUnique()) ? sCounter.incrementAndGet() : 0;
        // The factory is called once per Request, so each Request holds the HttpUriRequest built
        // for it.
        mRequest = builder.mRequestFactory.build();
        mParser = builder.mParser;
        mResponseClass = builder.mResponseClass;
        mErrorResponseClass = builder.mErrorResponseClass;
        mURI = mRequest.getURI();
        mIgnoreCookies = builder.ignoreCookies;
        mExecutor = builder.executor;
        // Copied so the Request's set is separate from the builder's set.
        mListeners = new LinkedHashSet<ResponseListener<T, E>>(builder.listeners);
        mUnmodifiableListeners = Collections.unmodifiableSet(mListeners);
        mCacheMaxAgeMillis = builder.cacheMaxAgeMillis;
        mCacheMaxReadAgeMillis = builder.cacheMaxReadAgeMillis;
        mTag = builder.tag;
        // The clock starts when the Request is constructed.
        mTimeStartMillis = SystemClock.elapsedRealtime();

        /*
         * Generate cookies string.
         */
        final StringBuilder cookiesBuilder = new StringBuilder();
        final Iterator<String> it = builder.cookies.keySet().iterator();

        // Iterates the keys and looks up each value, so order follows the map's iteration; a map
        // yielding a=1 then b=2 gives "a=1;b=2". The separator is written only when another key
        // follows.
        while (it.hasNext()) {
            final String key = it.next();
            cookiesBuilder.append(key) // cookie name
                    .append("=") // assign cookie value
                    .append(builder.cookies.get(key)); // cookie value

            if (it.hasNext()) {
                cookiesBuilder.append(";"); // cookie separator
            }
        }
        mCookiesString = cookiesBuilder.toString();

        /* Hash code is immutable. */
        mCachedHashCode = makeHashCode();
    }

    @Override
    public int hashCode() {
        // Returns the value fixed in the constructor; setURI does not change it.
        return mCachedHashCode;
    }

    @Override
    public boolean equals(final Object o) {
        // instanceof already rejects null.
        if (o == null || !(o instanceof Request)) return false;

        final Request<?, ?> other = (Request<?, ?>) o;
        // Compares the id first, so two unique requests (each with its own counter value) are
        // never equal, while non-unique requests share id 0 and fall through to the remaining
        // checks.
        return mId == other.mId
                && mRequest.getURI().equals(other.mRequest.getURI())
                && mIgnoreCookies == other.mIgnoreCookies
                && mCookiesString.equals(other.mCookiesString)
                && mRequest.equals(other.mRequest);
    }

    @Override
    public String toString() {
        // Uses the HttpUriRequest's method and URI, so a URI replaced via setURI is not shown.
        return String.format("Request {method=%s, url=%s}",
                mRequest.getMethod(), mRequest.getURI().toString());
    }

    public URI getURI() {
        return mURI;
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * Only the value returned by getURI changes; the HttpUriRequest and the cached hash code keep
     * the original URI.
     */
    void setURI(final URI uri) {
        this.mURI = uri;
    }

    public HttpUriRequest getRequest() {
        return mRequest;
    }

    public ResponseParser getParser() {
        return mParser;
    }

    public Class<? extends T> getResponseClass() {
        return mResponseClass;
    }

    @SuppressWarnings("unused")
    public Class<? extends E> getErrorResponseClass() {
        return mErrorResponseClass;
    }

    public boolean isIgnoreCookies() {
        return mIgnoreCookies;
    }

    public String getCookiesString() {
        return mCookiesString;
    }

    @SuppressWarnings("unused")
    public int cacheHashCode() {
        // Hashes only the method and URI formatted as "[METHOD]uri", so cookies, the id and the
        // cookie flag do not affect it.
        return String.format("[%s]%s", getRequest().getMethod(), getRequest().getURI().toString()).hashCode();
    }

    /**
     * Wrapper of {@link Request} and a {@link se.evrato.communicator.model.response.Response}.
     *
     * @param <T>
     * @param <E>
     */
    public static abstract class Future<T extends Response, E extends Response> implements java.util.concurrent.Future<ResponseHolder<T, E>> {
        /**
         * Meta information passed in by the creator; returned unchanged by getMeta.
         */
        private final Meta mMeta;
        private final Request<T, E> mRequestData;
        /**
         * May be null; addListeners then does nothing.
         */
        private final ListenerSet<T, E> mRequestListeners;
        /**
         * Every builder attached to this future, starting with the one it was created from.
         */
        private final Set<AbsBuilder<T, E>> mRequestBuilders;
        private final Set<AbsBuilder<T, E>> mRequestBuildersUnmodifiable;

        // Requests without error
        private Throwable mError = null;

        /**
         * Starts with exactly one builder; more can be attached later through addBuilder.
         */
        protected Future(final AbsBuilder<T, E> builder,
                         final Request<T, E> requestData,
                         final ListenerSet<T, E> listeners,
                         final Meta meta) {
            mRequestData = requestData;
            mRequestListeners = listeners;
            mMeta = meta;
            mRequestBuilders = new LinkedHashSet<AbsBuilder<T, E>>();
            mRequestBuilders.add(builder);
            mRequestBuildersUnmodifiable = Collections.unmodifiableSet(mRequestBuilders);
        }

        void addListeners(final ResponseListener<T, E>... listeners) {
            addListeners(Arrays.asList(listeners));
        }

        void addListeners(final Collection<ResponseListener<T, E>> listeners) {
            // A null listener set or null collection makes this a no-op; otherwise additions are
            // synchronized on the listener set itself.
            if (mRequestListeners != null && listeners != null) {
                synchronized (mRequestListeners) {
                    mRequestListeners.addAll(listeners);
                }
            }
        }

        public Request<T, E> getRequestData() {
            return mRequestData;
        }

        public Meta getMeta() {
            return mMeta;
        }

        public long getDurationMillis() {
            return mRequestData.getDurationMillis();
        }

        public Collection<? extends IBuilder<T, E>> getBuilders() {
            return mRequestBuildersUnmodifiable;
        }

        void addBuilder(final AbsBuilder<T, E> builder) {
            // The same builder instance added again is kept only once.
            mRequestBuilders.add(builder);
        }

        @SuppressWarnings("unused")
        public Throwable getError() {
            return mError;
        }

        void setError(Throwable error) {
            // Until this is called getError returns null, meaning the request had no error.
            mError = error;
        }
    }

    public interface HttpRequestFactory {
        /**
         * Called once by each Request constructor to produce the HttpUriRequest it wraps.
         */
        HttpUriRequest build();
    }
}
