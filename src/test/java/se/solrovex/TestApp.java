package se.solrovex;

import java.io.IOException;

import se.solrovex.stub.SiteServer;

/**
 * The app as the manifest starts it, with a fresh stand-in site server of its own on a free port,
 * to which its api_base_url setting points.
 */
public class TestApp extends AoSApplication {

    public static SiteServer sServer;

    @Override
    public void onCreate() {
        try {
            // Port 0 lets the system pick a free port.
            sServer = new SiteServer(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Set before super.onCreate, so anything it sets up already sees this server's URL.
        System.setProperty("api_base_url", sServer.getBaseUrl());
        super.onCreate();
    }
}
