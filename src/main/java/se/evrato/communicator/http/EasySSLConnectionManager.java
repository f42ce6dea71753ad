/*
 * Provides one lazily created connection manager that pools client connections, using plain
 * sockets for http on port 80 and the platform's default SSL socket factory for https on 443.
 * getInstance builds it on the first call from that Context's HTTP parameters, and later calls
 * return the same instance and ignore their argument.
 */
package se.evrato.communicator.http;

import android.content.Context;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * Implementation of the {@link ClientConnectionManager} interface with the
 * platform's default {@link SSLSocketFactory} for
 * <code>https</code>.
 * 
 */
public final class EasySSLConnectionManager extends ThreadSafeClientConnManager {

    private static final SchemeRegistry REGISTRY = new SchemeRegistry();
    private static EasySSLConnectionManager MANAGER;
    static {
        REGISTRY
                .register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        REGISTRY.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    }

    private EasySSLConnectionManager(final Context content) {
        super(HttpHelper.getHttpParameters(content), REGISTRY);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two managers, each with its own
     * pool.
     */
    public final static synchronized EasySSLConnectionManager getInstance(
            final Context context) {
        if (MANAGER == null) {
            MANAGER = new EasySSLConnectionManager(context);
        }

        return MANAGER;
    }
}
