package se.evrato.communicator.http.ssl;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The https socket factory of AdditionalKeystoresSSLConnectionManager. It trusts the platform's
 * trust store; the app names no further key store, so none is added to it.
 */
public class AdditionalKeyStoresSSLSocketFactory extends SSLSocketFactory {

    public AdditionalKeyStoresSSLSocketFactory() throws KeyManagementException,
            NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
        super((KeyStore) null);
    }
}
