/*
 * Holds the connection-pool limits and the timeouts, in milliseconds, that HttpHelper applies to
 * client parameters.
 */
package se.evrato.communicator.http;

/**
 * Internal HTTP configuration.
 * 
 */
public class HttpConfig {

    public static final int MAX_CONNECTIONS_PER_CLIENT_TOTAL = 40;

    public static final int MAX_CONNECTIONS_PER_CLIENT_PER_ROUTE = 20;

    public static final int CONNECTION_TIMEOUT = 10 * 1000;

    public static final int SOCKET_TIMEOUT = 60 * 1000;

}
