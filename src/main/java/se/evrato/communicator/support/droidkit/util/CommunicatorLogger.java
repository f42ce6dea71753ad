/*
 * Wraps android.util.Log so that messages are written only when the app's own package is flagged
 * debuggable, and so that no exception ever leaves a logging call. Each method turns the tag into
 * a name, calls the matching Log method and returns that method's int. It returns 0 when logging
 * is off or anything throws. The debuggable flag is worked out once, when the nested BuildConfig
 * is first used. It fetches the application context through CommunicatorApplicationContextHelper
 * and asks the PackageManager about that context's package.
 */
package se.evrato.communicator.support.droidkit.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import se.evrato.communicator.support.droidkit.app.CommunicatorApplicationContextHelper;

public class CommunicatorLogger {

    /**
     * Tag rule shared by every method here: a String is used as given, a Class gives its simple
     * name, and any other object gives its runtime class's simple name. So passing an instance of
     * an inner class Foo tags the line with Foo. A null tag fails both instanceof tests, so
     * tag.getClass() throws NullPointerException, which the catch swallows: nothing is logged and
     * 0 is returned.
     */
    public static int v(Object tag, String msg) {
        int result = 0;
        // The try covers tag resolution, the DEBUG read and the Log call, so an error in any of
        // them is dropped, including one raised while BuildConfig initializes.
        try {
            // The first read of DEBUG initializes BuildConfig. Off the main thread this can block
            // for up to the helper's 500 ms default while the lookup runs on the main thread.
            // After that the value stays fixed for the life of the process.
            if (BuildConfig.DEBUG) {
                String tagName;
                if (tag instanceof String) {
                    tagName = (String) tag;
                } else if (tag instanceof Class) {
                    tagName = ((Class) tag).getSimpleName();
                } else {
                    tagName = tag.getClass().getSimpleName();
                }
                result = Log.v(tagName, msg);
            }
        } catch (Throwable ignored) {
        }
        // 0 means the message was skipped or failed; otherwise this is whatever Log.v returned.
        return result;
    }

    /**
     * Same gating and tag rule as the two-argument form, with tr handed to Log.v so its stack
     * trace is logged too.
     */
    public static int v(Object tag, String msg, Throwable tr) {
        int result = 0;
        try {
            if (BuildConfig.DEBUG) {
                String tagName;
                if (tag instanceof String) {
                    tagName = (String) tag;
                } else if (tag instanceof Class) {
                    tagName = ((Class) tag).getSimpleName();
                } else {
                    tagName = tag.getClass().getSimpleName();
                }
                result = Log.v(tagName, msg, tr);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Debug-level variant; only the Log method differs.
     */
    public static int d(Object tag, String msg) {
        int result = 0;
        try {
            if (BuildConfig.DEBUG) {
                String tagName;
                if (tag instanceof String) {
                    tagName = (String) tag;
                } else if (tag instanceof Class) {
                    tagName = ((Class) tag).getSimpleName();
                } else {
                    tagName = tag.getClass().getSimpleName();
                }
                result = Log.d(tagName, msg);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    public static int d(Object tag, String msg, Throwable tr) {
        int result = 0;
        try {
            if (BuildConfig.DEBUG) {
                String tagName;
                if (tag instanceof String) {
                    tagName = (String) tag;
                } else if (tag instanceof Class) {
                    tagName = ((Class) tag).getSimpleName();
                } else {
                    tagName = tag.getClass().getSimpleName();
                }
                result = Log.d(tagName, msg, tr);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Info-level variant; only the Log method differs.
     */
    public static int i(Object tag, String msg) {
        int result = 0;
        try {
            if (BuildConfig.DEBUG) {
                String tagName;
                if (tag instanceof String) {
                    tagName = (String) tag;
                } else if (tag instanceof Class) {
                    tagName = ((Class) tag).getSimpleName();
                } else {
                    tagName = tag.getClass().getSimpleName();
                }
                result = Log.i(tagName, msg);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    public static int i(Object tag, String msg, Throwable tr) {
        int result = 0;
        try {
            if (BuildConfig.DEBUG) {
                String tagName;
                if (tag instanceof String) {
                    tagName = (String) tag;
                } else if (tag instanceof Class) {
                    tagName = ((Class) tag).getSimpleName();
                } else {
                    tagName = tag.getClass().getSimpleName();
                }
                result = Log.i(tagName, msg, tr);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Warning-level variant; only the Log method differs.
     */
    public static int w(Object tag, String msg) {
        int result = 0;
        try {
            if (BuildConfig.DEBUG) {
                String tagName;
                if (tag instanceof String) {
                    tagName = (String) tag;
                } else if (tag instanceof Class) {
                    tagName = ((Class) tag).getSimpleName();
                } else {
                    tagName = tag.getClass().getSimpleName();
                }
                result = Log.w(tagName, msg);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    public static int w(Object tag, String msg, Throwable tr) {
        int result = 0;
        try {
            if (BuildConfig.DEBUG) {
                String tagName;
                if (tag instanceof String) {
                    tagName = (String) tag;
                } else if (tag instanceof Class) {
                    tagName = ((Class) tag).getSimpleName();
                } else {
                    tagName = tag.getClass().getSimpleName();
                }
                result = Log.w(tagName, msg, tr);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Logs the throwable alone, with no message text.
     */
    public static int w(Object tag, Throwable tr) {
        int result = 0;
        try {
            if (BuildConfig.DEBUG) {
                String tagName;
                if (tag instanceof String) {
                    tagName = (String) tag;
                } else if (tag instanceof Class) {
                    tagName = ((Class) tag).getSimpleName();
                } else {
                    tagName = tag.getClass().getSimpleName();
                }
                result = Log.w(tagName, tr);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Error-level variant; even errors are suppressed when the package is not debuggable.
     */
    public static int e(Object tag, String msg) {
        int result = 0;
        try {
            if (BuildConfig.DEBUG) {
                String tagName;
                if (tag instanceof String) {
                    tagName = (String) tag;
                } else if (tag instanceof Class) {
                    tagName = ((Class) tag).getSimpleName();
                } else {
                    tagName = tag.getClass().getSimpleName();
                }
                result = Log.e(tagName, msg);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    public static int e(Object tag, String msg, Throwable tr) {
        int result = 0;
        try {
            if (BuildConfig.DEBUG) {
                String tagName;
                if (tag instanceof String) {
                    tagName = (String) tag;
                } else if (tag instanceof Class) {
                    tagName = ((Class) tag).getSimpleName();
                } else {
                    tagName = tag.getClass().getSimpleName();
                }
                result = Log.e(tagName, msg, tr);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    // Used so that any calls to BuildConfig.DEBUG (in this class) will be
    // accurate without us having to
    // do anything outside of this class
    private static class BuildConfig {

        /**
         * Evaluated once, when BuildConfig is first touched. A null context (the lookup timed out,
         * threw or found no application) makes this false, and this class then never logs for the
         * rest of the process.
         */
        private static final boolean DEBUG = isDebuggable(CommunicatorApplicationContextHelper
                .getApplicationContextDontThrow());

        /**
         * Determines if an app is marked as debuggable or not
         * 
         * @param ctx current app context
         * @return true if app is marked as debuggable
         */
        public static final boolean isDebuggable(Context ctx) {
            // Each check guards the next: a null context, ApplicationInfo or package name yields
            // false before the PackageManager is asked anything.
            return ctx != null && ctx.getApplicationInfo() != null
                    && ctx.getApplicationInfo().packageName != null && isDebuggable(ctx, ctx.getApplicationInfo().packageName);
        }

        /**
         * Determines if an app is marked as debuggable or not
         * 
         * @param ctx current app context
         * @param packagename app package name
         * @return true if app is marked as debuggable
         */
        public static final boolean isDebuggable(Context ctx, String packagename) {
            boolean debuggable = false;
            // Asks the PackageManager for the package's info with no extra flags (0), then tests
            // only the FLAG_DEBUGGABLE bit. Flags with that bit set give true; any other flags
            // give false.
            PackageManager pm = ctx.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(packagename, 0);
                debuggable = (0 != (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
            } catch (PackageManager.NameNotFoundException e) {
                /*
                 * debuggable variable will remain false
                 */
            }
            // A package name the PackageManager does not know leaves this false, so logging stays
            // off.
            return debuggable;
        }
    }
}
