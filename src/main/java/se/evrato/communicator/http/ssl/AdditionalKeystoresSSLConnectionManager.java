package se.evrato.communicator.http.ssl;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public final class AdditionalKeystoresSSLConnectionManager extends ThreadSafeClientConnManager
{
	/**
	 * Lazily created, shared by every caller; guarded by the class lock in getInstance.
	 */
	private static AdditionalKeystoresSSLConnectionManager MANAGER;

	/**
	 * Gets the singleton of this class. The parameters are only used when the
	 * singleton is first created.
	 * 
	 * @param httpParams
	 *            parameter for the {@link ClientConnectionManager}.
	 * @return the connection manager.
	 */
	public static final synchronized AdditionalKeystoresSSLConnectionManager getInstance(final HttpParams httpParams)
	{
		if (MANAGER == null)
		{
			MANAGER = new AdditionalKeystoresSSLConnectionManager(httpParams);
		}

		return MANAGER;
	}

	private AdditionalKeystoresSSLConnectionManager(final HttpParams httpParams)
	{
		// The scheme registry is built before the superclass exists, so it must come from a static
		// method.
		super(httpParams, createSchemeRegistry());
	}

	/**
	 * Creates a {@link SchemeRegistry} that is configured with a {@link Scheme}
	 * for {@code http} and {@code https}, the latter using the socket factory
	 * from {@link #createAdditionalCertsSSLSocketFactory()}.
	 * 
	 * @return the scheme registry.
	 */
	protected static final SchemeRegistry createSchemeRegistry()
	{
		final SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// Only https uses the additional key stores; plain http is left unchanged.
		registry.register(new Scheme("https", createAdditionalCertsSSLSocketFactory(), 443));
		return registry;
	}

	/**
	 * Creates a socket factory that uses the additional key stores.
	 * 
	 * @return the socket factory.
	 */
	protected static SSLSocketFactory createAdditionalCertsSSLSocketFactory()
	{
		try
		{
			return new AdditionalKeyStoresSSLSocketFactory();
		}
		catch (final Exception e)
		{
			// Checked failures from building the factory are rethrown unchecked, so getInstance
			// fails instead of returning a manager without https.
			throw new RuntimeException(e);
		}
	}
}
