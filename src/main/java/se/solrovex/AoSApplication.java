package se.solrovex;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import se.evrato.communicator.ApiHelper;
import se.evrato.communicator.Communicator;
import se.solrovex.api.AoSApi;
import se.solrovex.api.AosValidator;
import se.solrovex.manager.Manager;

/**
 * Sets up the site API and the managers before any screen starts. The API root comes from the
 * api_base_url setting; the system property of the same name overrides it.
 */
public class AoSApplication extends Application {

    private static AoSApplication sInstance;

    public static AoSApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        final String baseUrl = System.getProperty("api_base_url", getString(R.string.api_base_url));
        Manager.init(this);
        AoSApi.BASE_IP = Uri.parse(baseUrl).getHost();
        AoSApi.HELPER = new ApiHelper(baseUrl,
                new Communicator(this, AoSApi.API_VERSION, 
                        (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0, new AosValidator()));
    }
}
