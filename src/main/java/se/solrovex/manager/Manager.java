/*
 * Holds one instance of each manager in static fields that init fills. Until init runs, every
 * getter returns null, and calling init again replaces all three managers with new ones.
 */
package se.solrovex.manager;

import android.content.Context;

/**
 * Static access to the app's managers, which AoSApplication creates before any screen or request
 * runs.
 */
public class Manager {

    private static volatile UserManager sUserManager;
    private static volatile ContentManager sContentManager;
    private static volatile FilterManager sFilterManager;

    private Manager() {
    }

    public static synchronized void init(Context context) {
        // Passing the application context keeps the long-lived manager from holding the caller's
        // activity. The constructor also reads stored files on this thread.
        sUserManager = new UserManager(context.getApplicationContext());
        sContentManager = new ContentManager();
        sFilterManager = new FilterManager();
    }

    public static UserManager getUserManager() {
        return sUserManager;
    }

    public static ContentManager getContentManager() {
        return sContentManager;
    }

    public static FilterManager getFilterManager() {
        return sFilterManager;
    }
}
