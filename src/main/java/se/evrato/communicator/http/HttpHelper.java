/*
 * Builds Apache HttpClient parameters and a DefaultHttpClient subclass for the app.
 * getHttpParameters puts together a user-agent string from the app's name, package and version
 * plus device build details, and sets HTTP/1.1, pool limits and timeouts from HttpConfig.
 * HttpClient gets its connection manager from AdditionalKeystoresSSLConnectionManager, turns on
 * gzip handling through GZIPContentCompression, and registers cookie specs, one of which drops all
 * cookies. Each HttpClient keeps a single HttpContext with its own cookie store, and the execute
 * methods shown pass that context, so cookies carry over from one call to the next.
 */
package se.evrato.communicator.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.CookieSpecRegistry;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BestMatchSpecFactory;
import org.apache.http.impl.cookie.BrowserCompatSpecFactory;
import org.apache.http.impl.cookie.NetscapeDraftSpecFactory;
import org.apache.http.impl.cookie.RFC2109SpecFactory;
import org.apache.http.impl.cookie.RFC2965SpecFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import se.evrato.communicator.Request;
import se.evrato.communicator.http.gzip.GZIPContentCompression;
import se.evrato.communicator.http.ssl.AdditionalKeystoresSSLConnectionManager;

public class HttpHelper {

    /** Whether to trust all HTTPS certificates. */
    private static final boolean TRUST_ALL_HTTPS_CERTIFICATES = false;

    /** Whether to enable GZIP support. */
    private static final boolean ENABLE_GZIP = true;

    /**
     * Returns a new BasicHttpParams on each call. If the package lookup fails, the user agent
     * passed to setUserAgent is null.
     */
    public static final HttpParams getHttpParameters(final Context context) {
        // The format takes eleven arguments in order: name, versionCode, package name, label,
        // versionName, SDK level, release, model, manufacturer, CPU ABI and the gzip suffix. For
        // example, it gives "App/12 (com.x; App/1.2) Android/19 (4.4) Model (Maker; armeabi-v7a);
        // gzip".
        final String USER_AGENT = getUserAgentString(getUserAgentName(context),
                "%s/%d (%s; %s/%s) Android/%d (%s) %s (%s; %s)%s",
                context.getPackageManager(), context.getPackageName());

        final HttpParams httpParameters = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUserAgent(httpParameters, USER_AGENT);

        // Every route gets the same cap of 20. With a total of 40, at most two routes can each
        // reach that cap at the same time.
        final ConnPerRoute connPerRoute = new ConnPerRouteBean(HttpConfig.MAX_CONNECTIONS_PER_CLIENT_PER_ROUTE);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParameters, connPerRoute);
        ConnManagerParams.setMaxTotalConnections(
                httpParameters, HttpConfig.MAX_CONNECTIONS_PER_CLIENT_TOTAL);
        // In the pool parameters, this is how long a request waits for a free pooled connection.
        // It uses the same 10 s as the connect timeout.
        ConnManagerParams.setTimeout(
                httpParameters, HttpConfig.CONNECTION_TIMEOUT);

        HttpConnectionParams.setConnectionTimeout(
                httpParameters, HttpConfig.CONNECTION_TIMEOUT);
        // A read that waits 60 s with no data fails with a socket timeout.
        HttpConnectionParams.setSoTimeout(
                httpParameters, HttpConfig.SOCKET_TIMEOUT);
        // With this set, a redirect back to a URI that was already visited is followed instead of
        // rejected as circular.
        httpParameters.setBooleanParameter(
                ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
        return httpParameters;
    }

    /**
     * Each call creates a separate client with its own cookie store and context.
     */
    public static final HttpClient newHttpClient(
            final Context context) {
        return new HttpClient(context);
    }

    /**
     * Prints the stack trace and returns null when the package cannot be found. The trailing ";
     * gzip" is added only while ENABLE_GZIP is true.
     */
    private static final String getUserAgentString(
            final String userAgentName, final String userAgentFormat,
            final PackageManager pm,
            final String packageName) {
        try {
            final PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
            final ApplicationInfo ainfo = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            return String.format(userAgentFormat, userAgentName,
                    pinfo.versionCode, ainfo.packageName, ainfo.loadLabel(pm),
                    pinfo.versionName, Build.VERSION.SDK_INT,
                    Build.VERSION.RELEASE, Build.MODEL,
                    Build.MANUFACTURER, Build.CPU_ABI,
                    ENABLE_GZIP ? "; gzip" : "");
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Chooses the name in this order: a string resource named user_agent_name in the app's own
     * package, then the application label, then the bare package name if the label lookup fails.
     */
    private static final String getUserAgentName(final Context context) {
        final String packageName = context.getPackageName();

        final Resources res = context.getResources();
        // getIdentifier returns 0 when no such resource exists, and that sends control to the
        // label fallback.
        final int resId = res.getIdentifier("user_agent_name", "string",
                packageName);
        if (resId != 0) {
            return res.getString(resId);
        } else {
            final PackageManager pm = context.getPackageManager();
            try {
                final ApplicationInfo ainfo = pm.getApplicationInfo(
                        packageName, PackageManager.GET_META_DATA);
                return ainfo.loadLabel(pm).toString();
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return packageName;
    }

    /**
     * A DefaultHttpClient that runs its requests through one long-lived context, so its cookie
     * store and cookie policy registry apply to every call.
     */
    public static class HttpClient extends DefaultHttpClient {

        private final CookieStore mCookieStore = new BasicCookieStore();
        private final CookieSpecRegistry mRegistry = new CookieSpecRegistry();
        /**
         * This field must come after mCookieStore and mRegistry. Field initializers run in order,
         * so moving it earlier would put null store and registry values into the context.
         */
        private final HttpContext mContext = createHttpContext();

        /**
         * A request can set ClientPNames.COOKIE_POLICY to this value to choose the spec registered
         * in init, which neither stores nor sends cookies.
         */
        public static final String IGNORE_COOKIES = "ignoreCookies";

        public HttpClient(final ClientConnectionManager conn,
                final HttpParams params) {

            super(conn, params);

            init();
        }

        public HttpClient(final Context context) {
            // The manager and the client each receive their own HttpParams, built by two separate
            // calls.
            this(AdditionalKeystoresSSLConnectionManager.getInstance(getHttpParameters(context)), getHttpParameters(context));
            init();
        }

        public HttpClient(final Context context, final HttpParams params) {
            this(AdditionalKeystoresSSLConnectionManager.getInstance(params), params);
            init();
        }

        private void init() {
            // this is gzip magic;
            GZIPContentCompression.enableGzipEncoding(this);
            // cookie spec magic; best match is the policy unless a request sets another
            getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BEST_MATCH);
            // mRegistry is the same object already stored in mContext, so these registrations
            // apply to requests run with that context even though they happen after it was built.
            mRegistry.register(CookiePolicy.BEST_MATCH, new BestMatchSpecFactory());
            mRegistry.register(CookiePolicy.BROWSER_COMPATIBILITY,
                    new BrowserCompatSpecFactory());
            mRegistry.register(CookiePolicy.NETSCAPE, new NetscapeDraftSpecFactory());
            mRegistry.register(CookiePolicy.RFC_2109, new RFC2109SpecFactory());
            mRegistry.register(CookiePolicy.RFC_2965, new RFC2965SpecFactory());
            // The registered spec discards everything: it parses no cookies from Set-Cookie,
            // matches no stored cookie, and formats no Cookie header.
            mRegistry.register(IGNORE_COOKIES, new CookieSpecFactory() {

                // One pair of empty lists serves every spec instance this factory creates.
                private final List<Cookie> NO_COOKIES = new ArrayList<Cookie>(0);
                private final List<Header> NO_HEADERS = new ArrayList<Header>(0);

                @Override
                public CookieSpec newInstance(final HttpParams params) {
                    return new CookieSpec() {

                        @Override
                        public void validate(final Cookie cookie, final CookieOrigin origin)
                                throws MalformedCookieException {
                            // not validating
                        }

                        @Override
                        public boolean match(final Cookie cookie, final CookieOrigin origin) {
                            // Returning false means no stored cookie is chosen for any request
                            // origin.
                            return false;
                        }

                        @Override
                        public List<Cookie> parse(final Header header,
                                final CookieOrigin origin)
                                throws MalformedCookieException {
                            return NO_COOKIES;
                        }

                        @Override
                        public List<Header> formatCookies(final List<Cookie> cookies) {
                            return NO_HEADERS;
                        }

                        @Override
                        public int getVersion() {
                            // Version 0 with a null version header means no cookie version header
                            // is added to requests.
                            return 0;
                        }

                        @Override
                        public Header getVersionHeader() {
                            return null;
                        }
                    };
                }
            });
        }

        /**
         * Gives callers the context every execute here uses, for example to read the cookie store
         * after a call.
         */
        public HttpContext getHttpContext() {
            return mContext;
        }

        public HttpResponse execute(final Request<?, ?> request) throws IOException, ClientProtocolException {
            // Runs the HTTP request that getRequest returns against mContext, so cookies and
            // credentials are shared with the other execute methods.
            return super.execute(request.getRequest(), mContext);
        }

        @Override
        protected HttpContext createHttpContext() {
            final HttpContext context = new BasicHttpContext();
            context.setAttribute(ClientContext.AUTHSCHEME_REGISTRY,
                    getAuthSchemes());
            context.setAttribute(ClientContext.CREDS_PROVIDER,
                    getCredentialsProvider());
            context.setAttribute(
                    ClientContext.COOKIESPEC_REGISTRY, mRegistry);
            context.setAttribute(ClientContext.COOKIE_STORE, mCookieStore);
            return context;
        }

        @Override
        public <T> T execute(final HttpHost target, final HttpRequest request,
                final ResponseHandler<? extends T> responseHandler)
                throws IOException,
                ClientProtocolException {
            // Passes the shared mContext instead of letting the base client create a fresh context
            // for this call.
            return super.execute(target, request, responseHandler, mContext);
        }

        @Override
        public <T> T execute(final HttpUriRequest request,
                final ResponseHandler<? extends T> responseHandler)
                throws IOException,
                ClientProtocolException {
            return super.execute(request, responseHandler, mContext);
        }
    }
}
