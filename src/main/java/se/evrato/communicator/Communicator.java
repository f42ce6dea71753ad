/*
 * Runs HTTP requests with a memory cache and a disk cache in front of them, and merges equal
 * requests that are still running into one future. execute() does its work on the main thread; a
 * call from any other thread is posted there and waited for. Under a lock on the instance it
 * builds the Request, looks in the memory cache and then the disk cache, and hands a hit that is
 * recent enough to the listeners at once through an already completed future. If there is no
 * usable hit, or the hit has expired, it starts a background task that sends the request,
 * validates and parses the response, stores valid results in both caches and notifies the
 * listeners. The Validator is consulted at each stage, and ProgressCallback carries parser
 * progress to the main thread.
 */
package se.evrato.communicator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import se.evrato.communicator.Request.AbsBuilder;
import se.evrato.communicator.Request.Builder;
import se.evrato.communicator.Request.Future;
import se.evrato.communicator.Request.HttpRequestFactory;
import se.evrato.communicator.cache.Cache;
import se.evrato.communicator.cache.DiskCache;
import se.evrato.communicator.cache.MemCache;
import se.evrato.communicator.http.HttpHelper;
import se.evrato.communicator.listener.ListenerSet;
import se.evrato.communicator.listener.ResponseListener;
import se.evrato.communicator.model.response.Response;
import se.evrato.communicator.model.response.ResponseHolder;
import se.evrato.communicator.model.response.meta.Meta;
import se.evrato.communicator.model.response.meta.Meta.From;
import se.evrato.communicator.os.CommunicatorAsyncTask;
import se.evrato.communicator.os.CommunicatorAsyncTask.Status;
import se.evrato.communicator.parser.ResponseParser;
import se.evrato.communicator.parser.ResponseParser.Callback;
import se.evrato.communicator.support.droidkit.util.CommunicatorLogger;
import se.evrato.communicator.validator.BaseValidator;
import se.evrato.communicator.validator.Validator;

/**
 * Each instance owns one HTTP client, one pair of caches and one thread pool. The caches and the
 * futures map are shared by every request this instance runs.
 */
public class Communicator {
    private static final String TAG = Communicator.class.getSimpleName();

    /**
     * Entry limit handed to the memory cache; the disk cache is built without any count limit
     * here.
     */
    private static final int MAX_CACHE_ENTRIES = 40;

    /**
     * Both tiers are keyed by the Request itself, so a hit depends on Request equals/hashCode, the
     * same as the futures map.
     */
    private final Cache<Request<?, ?>, Response> mMemCache;
    private final Cache<Request<?, ?>, Response> mDiskCache;
    /**
     * Background tasks run here unless the Request supplies its own executor; a cached thread pool
     * creates threads on demand and reuses idle ones.
     */
    private final Executor mExecutor;

    /**
     * Bound to the main looper. It moves execute calls from other threads, and every progress
     * update, onto the main thread.
     */
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Used only as a monitor guarding mFutures. It is always taken while the instance lock is
     * already held, so the two locks are taken in a fixed order.
     */
    private final int[] mFuturesLock = new int[1];
    /**
     * Weak keys and weakly held futures let entries disappear once nothing else holds the Request
     * or its future, which holds the Request. Lookups use Request equals/hashCode.
     */
    private final Map<Request<?, ?>, WeakReference<Request.Future<?, ?>>> mFutures = new WeakHashMap<Request<?, ?>, WeakReference<Request.Future<?, ?>>>();

    /**
     * Creates the Meta for each request and judges the request object, the outgoing HTTP request,
     * the HTTP response and the parsed object.
     */
    private final Validator mValidator;

    /**
     * One client and one HTTP context serve every request, so cookies and the context attributes
     * that executeHttp reads are shared by all of them.
     */
    private final HttpHelper.HttpClient mHttpClient;
    /**
     * Handed to the disk cache when it is created; it is not read again afterwards.
     */
    private int mApiVersion = 0;
    private boolean mLoggingEnabled = false;

    /**
     * Uses a BaseValidator as the validator.
     */
    public Communicator(final Context applicationContext, final int apiVersion, boolean loggingEnabled) {
        this(applicationContext, apiVersion, loggingEnabled, new BaseValidator());
    }

    public Communicator(Context context, int apiVersion, boolean loggingEnabled, Validator validator) {
        // Only the application context reaches the disk cache and the HTTP client, so a passed
        // Activity context is not handed on to them.
        context = context.getApplicationContext();
        mApiVersion = apiVersion;
        // A null validator falls back to BaseValidator, so mValidator is never null.
        mValidator = validator != null ? validator : new BaseValidator();
        mMemCache = new MemCache<Request<?, ?>, Response>(MAX_CACHE_ENTRIES);
        mDiskCache = new DiskCache<Request<?, ?>, Response>(context, mApiVersion);
        mExecutor = Executors.newCachedThreadPool();
        mHttpClient = HttpHelper.newHttpClient(context);
        mLoggingEnabled = loggingEnabled;
    }

    /**
     * Empties both tiers. A task that is already running still writes its valid result into both
     * caches when it finishes.
     */
    public void clearCache() {
        mMemCache.clearCache();
        mDiskCache.clearCache();
    }

    /**
     * Clears the client's own cookie store, and also the store kept in the shared HTTP context,
     * which may be a different object. The second store is cleared only if the context holds one.
     */
    public void clearCookies() {
        mHttpClient.getCookieStore().clear();
        CookieStore cs = (CookieStore) mHttpClient.getHttpContext().getAttribute(
                ClientContext.COOKIE_STORE);
        if (cs != null) {
            cs.clear();
        }
    }

    public CookieStore getCookieStore() {
        // The requests use the store that the client's HTTP context holds.
        return (CookieStore) mHttpClient.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
    }

    /**
     * Drops only the entry equal to this request from each tier. A future for an equal request
     * that is still running is left alone.
     */
    public void invalidateCache(final Request<?, ?> request) {
        mMemCache.invalidateCache(request);
        mDiskCache.invalidateCache(request);
    }

    /**
     * GET shortcut. The factory creates a new HttpGet for the url each time it is asked for a
     * request.
     */
    public <T extends Response, E extends Response> Future<T, E> get(final Class<T> responseClass,
            final Class<E> errorResponseClass, final String url,
            final ResponseParser parser, final ResponseListener<T, E>... listeners) {
        return execute(new Builder<T, E>(this, responseClass, errorResponseClass, new HttpRequestFactory() {
            @Override
            public HttpUriRequest build() {
                return new HttpGet(url);
            }
        }, parser).setListeners(listeners));
    }

    /**
     * Builds the Request from the given factory and parser, attaches the listeners and hands the
     * result to Builder.execute.
     */
    public <T extends Response, E extends Response> Future<T, E> execute(
            final Class<T> responseClass, final Class<E> errorResponseClass,
            final HttpRequestFactory httpRequestBuilder,
            final ResponseParser parser, final ResponseListener<T, E>... listeners) {
        return new Builder<T, E>(this, responseClass, errorResponseClass, httpRequestBuilder, parser)
                .setListeners(listeners)
                .execute();
    }

    /**
     * Wraps an already built HTTP request in a factory, so every build hands back that one object.
     */
    public <T extends Response, E extends Response> Future<T, E> execute(
            final Class<T> responseClass,
            final Class<E> errorResponseClass,
            final HttpUriRequest httpRequest,
            final ResponseParser parser,
            final ResponseListener<T, E>... listeners) {
        return execute(responseClass, errorResponseClass, new HttpRequestFactory() {
            @Override
            public HttpUriRequest build() {
                // The same request object is returned on every call.
                return httpRequest;
            }
        }, parser, listeners);
    }

    /**
     * Returns a future for the request. It is either an already completed future for a cached hit,
     * an equal running future that absorbs this call, or a new future whose task is already
     * started.
     */
    public <T extends Response, E extends Response> Future<T, E> execute(
            final AbsBuilder<T, E> requestBuilder) {
        // Another thread hands the call to the main thread and waits for it holding no lock, as a
        // main-thread call waiting for the lock would never run it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The wrapped call re-enters execute on the main thread, where the looper check passes
            // and the real work runs.
            final FutureTask<Future<T, E>> onMainThread = new FutureTask<Future<T, E>>(new Callable<Future<T, E>>() {
                @Override
                public Future<T, E> call() {
                    return execute(requestBuilder);
                }
            });
            mMainThreadHandler.post(onMainThread);
            try {
                // Blocks the calling thread until the main thread has run the call. Any failure,
                // including an interrupt while waiting, is rethrown wrapped in a RuntimeException.
                return onMainThread.get();
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
        }

        // The whole lookup-and-register sequence runs under this lock, so two equal requests
        // cannot both miss the futures map and start two HTTP calls.
        synchronized (Communicator.this) {
            final Request<T, E> request = requestBuilder.build();
            // One Meta is made per call. The future built here, and the parsed response or error,
            // all share it.
            final Meta meta = mValidator.createMeta(requestBuilder.getResponseClass());
            final ResponseParser parser = request.getParser();
            final Executor executor = request.getExecutor();
            final Set<ResponseListener<T, E>> listeners = request.getListeners();

            final long cacheMaxAgeMillis = request.getCacheMaxAgeMillis();
            final long cacheMaxReadAgeMillis = request.getCacheMaxReadAgeMillis();
            Future<T, E> ret = null;
            Response cached = null;

            log(this, "Executig request: " + request.toString());
            // The caches are read only when the read age is positive and the max age is not -1.
            // For example, with a read age of 0 nothing is read, cached stays null, and the
            // request always goes to the network.
            if (cacheMaxReadAgeMillis > 0 && cacheMaxAgeMillis != -1L) {
                // Memory is checked first; the disk tier is touched only on a memory miss.
                cached = mMemCache.get(request);
                if (cached == null) {
                    log(this, "No memcache.");
                    cached = mDiskCache.get(request);
                    if (cached != null) {
                        log(this, "Diskcache. Expires: "
                                + (mDiskCache.getCacheExpires(request) - System.currentTimeMillis())
                                + "; ReadExpires: "
                                + (mDiskCache.getCacheReadExpires(request) - System.currentTimeMillis()));
                        // The origin is recorded on the response because the checks below use it
                        // to pick which tier's expiry times apply.
                        cached.getMeta().setResponseFrom(From.DISKCACHE);
                        // A fresh disk entry is copied into the memory cache with the disk entry's
                        // own expiry and read-expiry times, so it does not get a fresh lifetime.
                        if (!mDiskCache.hasReadExpired(request)) {
                            mMemCache.putWithDates(request, cached,
                                    mDiskCache.getCacheExpires(request),
                                    mDiskCache.getCacheReadExpires(request));
                        }
                    } else {
                        log(this, "No diskcache.");
                    }
                } else {
                    cached.getMeta().setResponseFrom(From.MEMCACHE);
                }

                // Read-expiry decides whether a hit may be shown at all. Plain expiry, checked
                // further down, decides whether it must be fetched again. So a hit past its expiry
                // but still inside its read expiry is delivered to listeners now, and a network
                // request is started as well.
                if (cached != null
                        && ((cached.getMeta().getResponseFrom() == From.MEMCACHE && mMemCache
                                .hasReadExpired(request)) || (cached.getMeta().getResponseFrom() == From.DISKCACHE && mDiskCache
                                .hasReadExpired(request)))) {
                    log(this, "Cached object too old, disregarding.");
                    cached = null;
                }

                // Only a surviving hit reaches here. Listeners are called synchronously before
                // execute returns.
                if (cached != null) {
                    try {
                        // Serve the cached response through an already completed future.
                        final ResponseHolder<T, E> cachedHolder = new ResponseHolder<T, E>();
                        ((ResponseHolder) cachedHolder).setResponse(cached);
                        // This future has no listener set. It is already complete, cannot be
                        // cancelled, and get returns the cached holder without waiting.
                        ret = new Future<T, E>(requestBuilder, request, null, meta) {
                            @Override
                            public ResponseHolder<T, E> get() throws InterruptedException,
                                    ExecutionException
                            {
                                return cachedHolder;
                            }

                            @Override
                            public ResponseHolder<T, E> get(long timeout, TimeUnit unit)
                                    throws InterruptedException, ExecutionException, TimeoutException
                            {
                                return cachedHolder;
                            }

                            @Override
                            public boolean cancel(boolean mayInterruptIfRunning) {
                                return false;
                            }

                            @Override
                            public boolean isCancelled() {
                                return false;
                            }

                            @Override
                            public boolean isDone() {
                                return true;
                            }
                        };

                        // Listeners run on the main thread, where this part of execute always runs.
                        for (final ResponseListener<T, E> listener : listeners) {
                            // Listeners get the cached response here. If a network request is also
                            // started, its result is not passed to onResponse or onCanceled again,
                            // because hasCache is set below.
                            listener.onResponse(ret, cachedHolder.getResponse());
                        }
                    } catch (final Exception e) {
                        // A failure while serving the hit is logged and swallowed. If it is thrown
                        // before the future is assigned, ret stays null and the network path below
                        // supplies the returned future.
                        CommunicatorLogger.e(TAG,
                                "Exception during cache retrieval: " + e.getMessage(), e);
                    }
                }
            }

            log(this,
                    "Response from: "
                            + (cached != null ? cached.getMeta().getResponseFrom() : "null"));
            log(this, "memcache.hasexpired: " + mMemCache.hasExpired(request));
            log(this, "diskcache.hasexpired: " + mDiskCache.hasExpired(request));
            // The network is used when no hit survived, or when the tier the hit came from reports
            // it as expired.
            if (cached == null
                    || (cached.getMeta().getResponseFrom() == From.MEMCACHE && mMemCache
                            .hasExpired(request))
                    || (cached.getMeta().getResponseFrom() == From.DISKCACHE && mDiskCache
                            .hasExpired(request))) {
                // Captured for the background callbacks, which skip onResponse and onCanceled when
                // listeners were already served from cache. onError is still called either way.
                final boolean hasCache = cached != null;
                //We either don't have cache, or cache has expired

                synchronized (mFuturesLock) {
                    // Merging: an equal request whose future is still running takes on this
                    // builder and these listeners instead of sending a second HTTP request.
                    final WeakReference<Request.Future<?, ?>> oldReference = mFutures.get(request);
                    final Future<T, E> oldFuture = oldReference != null ? (Future<T, E>) oldReference.get() : null;
                    if (oldFuture != null) {
                        if (!oldFuture.isDone()) {
                            oldFuture.addBuilder(requestBuilder);
                            oldFuture.addListeners(listeners);
                            // When a cached hit was already served, the caller gets the completed
                            // cached future; otherwise the running one is returned.
                            if (ret == null) {
                                ret = oldFuture;
                            }
                            return ret;
                        } else {
                            //There is another future that is already done. We can remove it from
                            //the hashmap and create a new entry.
                            mFutures.remove(oldFuture);
                        }
                    }

                    // The listener set is shared by the new future and its task. Later equal
                    // requests add their listeners to it through addListeners.
                    final ListenerSet<T, E> listenerSet = new ListenerSet<T, E>(listeners);
                    // Called directly below, on the main thread, not on an executor. Only the HTTP
                    // work inside the task runs in the background.
                    final Callable<Future<T, E>> callableFuture = new Callable<Future<T, E>>() {

                        @Override
                        public Future<T, E> call() throws Exception {
                            final Future<T, E> future = new Future<T, E>(requestBuilder, request, listenerSet,
                                    meta) {

                                // Lets the anonymous task inside refer to this future, since there
                                // `this` is the task.
                                private final Future<T, E> self = this;

                                // Taken from the Request once. Cookie settings are applied to this
                                // object, and cancel aborts it.
                                private HttpUriRequest httpRequest = request.getRequest();

                                //Used to indicate that the future is done due to canceling
                                private boolean mIsCancelledOverride = false;
                                // Set at the end of the background work. mEx keeps the latest
                                // failure; each later catch overwrites it.
                                private boolean mIsDone = false;
                                private Throwable mEx = null;

                                // Fixed once when the future is made. If the validator throws, it
                                // is false and the exception is kept in mEx.
                                final boolean requestObjectValid;
                                private final CommunicatorAsyncTask<Void, Void, ResponseHolder<T, E>> mTask;

                                {
                                    boolean requestObjectValid_temp = false;
                                    try {
                                        requestObjectValid_temp = mValidator.validateRequestObject(
                                                self, request);
                                    } catch (final Exception e) {
                                        mEx = e;
                                    }
                                    requestObjectValid = requestObjectValid_temp;

                                    // The task is started from the instance initializer, so the
                                    // background work begins as soon as the future is constructed,
                                    // before it is put in mFutures.
                                    mTask = new CommunicatorAsyncTask<Void, Void, ResponseHolder<T, E>>() {
                                        @Override
                                        protected ResponseHolder<T, E> doInBackground(Void... params) {
                                            final ResponseHolder<T, E> holder = new ResponseHolder<T, E>();
                                            // Listener hook that runs before any request work in
                                            // the background.
                                            listenerSet.onBeforeDoInBackground(self);
                                            CommunicatorLogger.i(TAG, "new request to: " + httpRequest.getURI().toString(), null);
                                            final Request<T, E> requestData = getRequestData();

                                            //set correct cookie policy.
                                            if (requestData.isIgnoreCookies()) {
                                                httpRequest.getParams().setParameter(
                                                        ClientPNames.COOKIE_POLICY,
                                                        CookiePolicy.IGNORE_COOKIES);
                                            }

                                            //set cookies for this specific request
                                            if (!TextUtils.isEmpty(requestData.getCookiesString())) {
                                                // An explicit cookie string is sent as a Cookie
                                                // header, in addition to any cookies the store
                                                // supplies.
                                                httpRequest.addHeader(new BasicHeader("Cookie",
                                                        requestData.getCookiesString()));
                                            }

                                            try {

                                                // Computed before sending, but it only affects
                                                // whether the parsed object is validated below; it
                                                // does not stop the request.
                                                boolean requestHttpValid = mValidator
                                                        .validateRequestHttp(self, httpRequest);

                                                // If the request object failed validation, no HTTP
                                                // request is sent and the task ends with an error.
                                                if (requestObjectValid) {
                                                    T parsedResponse = null;
                                                    E error = null;

                                                    // Runs the Request through the shared client;
                                                    // executeHttp also records the final URI on the
                                                    // Request.
                                                    final HttpResponse response = executeHttp(request);
                                                    boolean valid;
                                                    try {
                                                        // The validator's verdict decides whether the body
                                                        // is parsed as a success (T) or an error (E).
                                                        valid = mValidator.validateResponseHttp(self, response);
                                                    } catch (final Exception e) {
                                                        // Nothing parses a rejected response, so its
                                                        // connection goes back to the pool here.
                                                        EntityUtils.consumeQuietly(response.getEntity());
                                                        throw e;
                                                    }

                                                    meta.setHttpValid(valid);
                                                    
                                                    if (valid) {
                                                        parsedResponse = parser.parse(self, response,
                                                                new ProgressCallback<T, E>(self,
                                                                        listenerSet));

                                                    } else {
                                                        error = parser.parseError(self, response, new ProgressCallback<T, E>(self, listenerSet));
                                                    }

                                                    // Called before the duration is copied into meta.
                                                    requestData.notifyComplete();

                                                    holder.setResponse(parsedResponse);
                                                    holder.setError(error);

                                                    meta.setDurationMillis(requestData
                                                            .getDurationMillis());
                                                    // Falls back to 200 when the response has no status
                                                    // line.
                                                    meta.setHttpStatusCode(response
                                                            .getStatusLine() != null ? response
                                                                    .getStatusLine().getStatusCode() : 200);

                                                    // The object counts as valid only if the outgoing
                                                    // HTTP request passed validation and the validator
                                                    // accepts the parsed object. Otherwise mEx is set,
                                                    // so the caller gets an error even though the holder
                                                    // carries a response.
                                                    if (parsedResponse != null) {
                                                        boolean objectValidResponse = false;

                                                        if (requestHttpValid) {
                                                            objectValidResponse = mValidator
                                                                    .validateResponseObject(self,
                                                                            parsedResponse);
                                                        }

                                                        meta.setObjectValid(objectValidResponse);

                                                        parsedResponse.setMeta(meta);

                                                        if (!objectValidResponse) {
                                                            mEx = new InvalidObjectException(
                                                                    "Response did not validate");
                                                        }
                                                    } else {
                                                        // The error path always sets mEx, so a response that
                                                        // fails HTTP validation always ends as an error.
                                                        error.setMeta(meta);
                                                        mEx = new InvalidObjectException(
                                                                "HTTP response failed to validate");
                                                    }

                                                    // Meta receives the filled holder once the response,
                                                    // error and all meta fields are set.
                                                    meta.onObjectPrepared(holder);
                                                } else {
                                                    // Keeps the validator's own exception, if one was
                                                    // thrown, rather than replacing it with the generic
                                                    // one.
                                                    if (mEx == null) {
                                                        mEx = new InvalidObjectException(
                                                                "Request object or HTTP response failed to validate");
                                                    }
                                                }
                                            } catch (final Throwable e) {
                                              // Any throwable from validation, HTTP or parsing is
                                              // recorded rather than escaping the task.
                                              mEx = e;
                                          }
                                            try {
                                                // Listeners may replace the response here. A failure
                                                // in this hook also becomes mEx.
                                                holder.setResponse(listenerSet.onAfterDoInBackground(self, holder.getResponse(), mEx));
                                            } catch (final Throwable e) {
                                                mEx = e;
                                            }

                                            //OK to set here since it's possible
                                            //post shouldn't be executed if cancelled.
                                            //cancel() will run immediately if possible
                                            //(before this point), or after the request
                                            //completes, which is the same as isDone being set
                                            //to true before doInBackground returns.
                                            if (mIsCancelledOverride) {
                                                // A cancelled request turns its failure into a
                                                // CancellationException. A failure that already is
                                                // one is kept as it is; for example, with mEx null
                                                // it becomes an OnCanceledException with no cause.
                                                mEx = getCancellationException(mEx);
                                            }
                                            // Marked done before the second hook and before the
                                            // holder is returned.
                                            mIsDone = true;

                                            listenerSet.onAfterDoInBackground(self);

                                            return holder;
                                        }

                                        @Override
                                        protected void onPostExecute(ResponseHolder<T, E> result) {
                                            super.onPostExecute(result);

                                            // A null result with no recorded failure is turned
                                            // into an error.
                                            if (result == null && mEx == null) {
                                                mEx = new NullPointerException(
                                                        "Response was empty.");
                                            }
                                            try {
                                                // Listeners get one more chance to replace the
                                                // response on the main thread before results are
                                                // delivered.
                                                result.setResponse(listenerSet.onBeforePostExecute(self, result.getResponse(), mEx));
                                            } catch (final Throwable e) {
                                                mEx = e;
                                            }
                                            // Any recorded failure is stored on the future and
                                            // sent to onError, whether or not a cached copy was
                                            // shown.
                                            if (mEx != null) {
                                                self.setError(mEx);
                                                listenerSet.onError(self, result.getError(), mEx);
                                            } else {
                                                // Only responses whose meta marks them object-valid
                                                // are cached. Both tiers get the same max age and
                                                // read age the request asked for.
                                                if (result.getResponse().getMeta()
                                                        .isObjectValid()) {
                                                    final Request<T, E> requestData = getRequestData();
                                                    mMemCache.put(requestData, result.getResponse(),
                                                            cacheMaxAgeMillis, cacheMaxReadAgeMillis);
                                                    mDiskCache.put(requestData, result.getResponse(),
                                                            cacheMaxAgeMillis, cacheMaxReadAgeMillis);
                                                }
                                                // Skipped when listeners were already given a cached
                                                // copy in execute.
                                                if (!hasCache) {
                                                    listenerSet.onResponse(self, result.getResponse());
                                                }
                                            }
                                        }

                                        @Override
                                        protected void onCancelled() {
                                            super.onCancelled();

                                            // Listeners get the underlying cause: an
                                            // OnCanceledException wrapping an IOException passes
                                            // the IOException on. A CancellationException with no
                                            // cause is passed on itself, and with no failure at
                                            // all, null is passed.
                                            Throwable ex = mEx;
                                            if (mEx != null
                                                    && mEx instanceof CancellationException) {
                                                mIsCancelledOverride = true;
                                                ex = mEx.getCause();
                                            }
                                            ex = (ex != null ? ex : mEx);

                                            if (!hasCache) {
                                                listenerSet.onCanceled(self, ex);
                                            }
                                        }
                                    }.executeOnExecutor(executor != null ? executor : mExecutor,
                                            new Void[] {});
                                }

                                // Sets the flag first, so the background work turns its result
                                // into a cancellation, then aborts the HTTP request and cancels
                                // the task. The return value is the task's cancel result.
                                @Override
                                public boolean cancel(boolean mayInterruptIfRunning) {
                                    mIsCancelledOverride = true;

                                    try {
                                        if (httpRequest != null) {
                                            // abort() is called on a separate thread.
                                            final Thread t = new Thread() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        httpRequest.abort();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            };
                                            t.start();
                                        }
                                    } catch (final UnsupportedOperationException e) {
                                        CommunicatorLogger.e(TAG, "Exception aborting request", e);
                                    }

                                    return mTask.cancel(mayInterruptIfRunning);
                                }

                                @Override
                                public ResponseHolder<T, E> get()
                                        throws InterruptedException, ExecutionException
                                {
                                    // Waits for the task, then throws if any failure was recorded,
                                    // even when a holder exists, for example one holding an object
                                    // that failed validation.
                                    final ResponseHolder<T, E> holder = mTask.get();
                                    if (mEx != null) {
                                        throw new ExecutionException(mEx);
                                    }
                                    return holder;
                                }

                                @Override
                                public ResponseHolder<T, E> get(long timeout, TimeUnit unit)
                                        throws InterruptedException, ExecutionException,
                                        TimeoutException {
                                    final ResponseHolder<T, E> holder = mTask.get(timeout, unit);
                                    if (mEx != null) {
                                        throw new ExecutionException(mEx);
                                    }
                                    return holder;
                                }

                                @Override
                                public boolean isCancelled() {
                                    // Stays true once cancel has been called, even if the task had
                                    // already finished.
                                    return mTask.isCancelled() || mIsCancelledOverride;
                                }

                                @Override
                                public boolean isDone() {
                                    // Finished means cancelled, or else the background work marked
                                    // itself done or the task reports FINISHED.
                                    return isCancelled() || (!mIsCancelledOverride
                                            && (mIsDone || Status.FINISHED.equals(mTask.getStatus())));
                                }

                            };
                            return future;
                        }
                    };

                    // The future is built directly, on the main thread. If building throws, a
                    // DummyFuture takes its place, and the error goes to listeners unless they
                    // were served from cache.
                    Future<T, E> built;
                    try {
                        // If building the future throws, a DummyFuture is used instead, and the
                        // error goes to listeners unless they were already served from cache.
                        built = callableFuture.call();
                    } catch (Exception e) {
                        built = new DummyFuture<T, E>(requestBuilder, request, meta);
                        if (!hasCache) {
                            listenerSet.onError(built, null, e);
                        }
                    }

                    // Registered under the Request and held weakly. A DummyFuture reports done, so
                    // the next equal request replaces it instead of merging into it.
                    mFutures.put(request, new WeakReference<Request.Future<?, ?>>(built));
                    if (ret == null) {
                        ret = built;
                    }
                }
            }
            // Null only if the cache path did not assign a future and the network path was not
            // reached.
            return ret;
        }
    }

    HttpResponse executeHttp(Request<?, ?> request) throws ClientProtocolException, IOException {
        HttpContext context = mHttpClient.getHttpContext();
        HttpResponse response = mHttpClient.execute(request);
        final HttpUriRequest currentReq = (HttpUriRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
        final HttpHost currentHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
        try {
            request.setURI(currentReq.getURI().isAbsolute()
                    ? currentReq.getURI() : URI.create(currentHost.toURI()+currentReq.getURI()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns the cause itself when it already is a CancellationException; otherwise it wraps the
     * cause with the message.
     */
    public static final CancellationException newCancellationException(String message,
            Throwable cause) {
        return cause instanceof CancellationException ?
                (CancellationException) cause : new OnCanceledException(message, cause);
    }

    /**
     * Same as the method above, but without a message.
     */
    public static final CancellationException getCancellationException(final Throwable exception) {
        return exception instanceof CancellationException ?
                (CancellationException) exception : new OnCanceledException(exception);
    }

    private void log(Object logger, String message) {
        log(logger, message, null);
    }

    /**
     * Writes only when logging is on. The tag is a String as given, a Class's simple name, or else
     * the simple name of the object's runtime class; inside execute, `this` yields the
     * Communicator name.
     */
    private void log(Object logger, String message, Throwable exception) {
        if (mLoggingEnabled) {
            String className;
            if (logger instanceof String) {
                className = (String) logger;
            } else if (logger instanceof Class) {
                className = ((Class<?>) logger).getSimpleName();
            } else {
                className = logger.getClass().getSimpleName();
            }

            if (exception != null) {

                CommunicatorLogger.d(className, message, exception);
            }
            else {
                CommunicatorLogger.d(className, message);
            }
        }
    }

    /**
     * onProgress runs on the parser's thread and stores the latest numbers, then posts itself. run
     * then reads them on the main thread. Several posts that see the same values deliver only
     * once: if (10,100) and then (20,100) arrive quickly, both runs may read (20,100), and the
     * second run is skipped.
     */
    private class ProgressCallback<T extends Response, E extends Response> implements Callback,
            Runnable {
        private final Future<T, E> mRequestFuture;
        private final ListenerSet<T, E> mListenerSet;
        /**
         * -1 means no value yet. Because the previous values also start at -1, a first report of
         * (-1,-1) is never delivered.
         */
        private long mBytesRead = -1;
        private long mBytesTotal = -1;
        
        private long mPrevBytesRead = -1;
        private long mPrevBytesTotal = -1;

        public ProgressCallback(final Future<T, E> requestFuture,
                final ListenerSet<T, E> listenerSet) {
            mRequestFuture = requestFuture;
            mListenerSet = listenerSet;
        }

        @Override
        public void onProgress(long bytesRead, long totalBytes) {
            mBytesRead = bytesRead;
            mBytesTotal = totalBytes;
            mMainThreadHandler.post(this);
        }

        @Override
        public void run() {
            final long bytesRead = mBytesRead;
            final long bytesTotal = mBytesTotal;
            
            // Only a change from the last delivered pair is passed to listeners.
            if (bytesRead != mPrevBytesRead || bytesTotal != mPrevBytesTotal) {
                mListenerSet.onProgress(mRequestFuture, bytesRead, bytesTotal);
                mPrevBytesRead = bytesRead;
                mPrevBytesTotal = bytesTotal;
            }
        }
    }

    /**
     * Returned when the real future could not be built. It reports itself cancelled and done, and
     * get() returns null without waiting.
     */
    class DummyFuture<T extends Response, E extends Response> extends Future<T, E> {

        protected DummyFuture(AbsBuilder<T, E> requestBuilder, Request<T, E> requestData, Meta meta) {
            super(requestBuilder, requestData, null, meta);
        }

        /**
         * Reports success without doing anything; there is no running work to stop.
         */
        @Override
        public boolean cancel(final boolean mayInterruptIfRunning) {
            return true;
        }

        @Override
        public boolean isCancelled() {
            return true;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public ResponseHolder<T, E> get() throws InterruptedException, ExecutionException {
            return null;
        }

        @Override
        public ResponseHolder<T, E> get(final long timeout, final TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException
        {
            return null;
        }
    }

    /**
     * The CancellationException made by the two static factories. Its causes are flattened by one
     * level.
     */
    private static class OnCanceledException extends CancellationException {
        private static final long serialVersionUID = 7886194769996924146L;

        OnCanceledException() {}

        OnCanceledException(String message, Throwable cause) {
            super(message);
            // Only a real cause other than itself is attached; a null cause leaves the cause
            // unset.
            if (cause != null && cause != this)
                initCause(cause);
        }

        OnCanceledException(Throwable cause) {
            if (cause != null && cause != this)
                initCause(cause);
        }

        /**
         * If the given throwable has its own cause, that inner cause is stored instead. For
         * example, wrapping an ExecutionException that holds an IOException stores the
         * IOException.
         */
        @Override
        public Throwable initCause(Throwable throwable) {
            final Throwable cause = throwable.getCause();
            return ((cause != null) && (cause != this)) ? super.initCause(cause) : super
                    .initCause(throwable);
        }
    }
}
