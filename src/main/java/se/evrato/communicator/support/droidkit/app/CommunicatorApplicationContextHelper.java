package se.evrato.communicator.support.droidkit.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Static-only holder for the application context, which is cached once a lookup on the main thread
 * succeeds.
 */
public final class CommunicatorApplicationContextHelper {

    /** Object to use for locking; never null */
    private static final Object sLock = new Object();

    /** The application context; will be initialized lazily and <b>may</b> be null if not available */
    private static Context sApplicationContext = null;

    /** Default timeout 500 millis */
    private static final long DEFAULT_TIMEOUT_DONT_THROW_MILLIS = 500;

    /** Private constructor! */
    private CommunicatorApplicationContextHelper() {
    }

    /**
     * <p>
     * Try to get the application context but don't throw <b>any</b> exception. This method will wait
     * up to a certain amount of time for the application context to be retrieved. If it is
     * retrieved before the time-out then the application context will be returned - otherwise a
     * {@code null} reference will be returned. Any exceptions will, effectively be quashed
     * 
     * @return the current application context or {@code null} if no application context is
     *         available
     */
    public static Context getApplicationContextDontThrow() {
        // A 500 ms wait; BuildConfig in CommunicatorLogger relies on this, so its first use off
        // the main thread can block that long.
        return getApplicationContextDontThrow(DEFAULT_TIMEOUT_DONT_THROW_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * <p>
     * Try to get the application context but don't throw <b>any</b> exception. This method will wait
     * up to a certain amount of time for the application context to be retrieved. If it is
     * retrieved before the time-out then the application context will be returned - otherwise a
     * {@code null} reference will be returned. Any exceptions will, effectively be quashed
     * 
     * @param timeout the timeout that once reached will cause us to return a {@code null} reference
     * @param unit the unit of the timeout argument
     * @return the current application context or {@code null} if no application context is
     *         available
     */
    public static Context getApplicationContextDontThrow(long timeout, TimeUnit unit) {
        // Time-outs, interruption and reflection failures all become null here; callers must
        // handle a null context.
        Context ret = null;

        try {
            ret = getApplicationContext(timeout, unit);
        } catch (Throwable e) {
            // don't care
        }

        return ret;
    }

    /**
     * <p>
     * Try to get the application context. Outside the main thread the lookup is posted to the main
     * thread and this method blocks until it completes - or until the time-out elapses if a
     * non-null unit and a non-negative timeout are given.
     * 
     * @param timeout the timeout to wait for the main thread
     * @param unit the unit of the timeout argument; {@code null} to wait without a time-out
     * @return the current application context or {@code null} if no application context is
     *         available
     * @throws TimeoutException if the time-out elapses before the application context has been
     *             retrieved
     * @throws Exception any {@link Exception} thrown while retrieving the application context
     *             outside the main thread will be re-thrown to the caller
     */
    public static Context getApplicationContext(long timeout, TimeUnit unit) throws Exception {
        Context ret;

        // If we are already set then just get the value we are holding
        if (null != sApplicationContext) {
            // Unsynchronized read of a non-volatile field; a miss only falls through to the locked
            // re-check below.
            ret = sApplicationContext;
        } else {

            // Attempt to lock the monitor. The main thread takes no lock: a thread holding it waits
            // for the main thread below.
            synchronized (Looper.myLooper() == Looper.getMainLooper() ? new Object() : sLock) {

                // If we are already set then just get the value we are holding
                if (null != sApplicationContext) {
                    // Re-checked under the lock so that only one thread performs the lookup while
                    // the cache is empty.
                    ret = sApplicationContext;
                } else {

                    // The callable to call when the AT exists to retrieve the application
                    // context
                    Callable<Context> callable = new Callable<Context>() {

                        @Override
                        public Context call() throws Exception {

                            // Last-ditch reflection to get the application context
                            final Class<?> clazz = Class.forName("android.app.ActivityThread");
                            final Class<?>[] NO_ARGS = new Class[0];
                            // Reflection on a hidden framework class; a missing method throws
                            // NoSuchMethodException, which reaches the caller through the holder
                            // or is swallowed on the main thread.
                            final Method CURRENT_ACTIVITY_THREAD = clazz.getDeclaredMethod("currentActivityThread", NO_ARGS);
                            final Method GET_APPLICATION = clazz.getDeclaredMethod("getApplication", NO_ARGS);
                            CURRENT_ACTIVITY_THREAD.setAccessible(true);
                            GET_APPLICATION.setAccessible(true);

                            // Get the application from the "current activity thread"
                            final Object activityThread = CURRENT_ACTIVITY_THREAD.invoke(null);
                            Object ret = GET_APPLICATION.invoke(activityThread);
                            // getApplication may return null before an application is bound, and
                            // then null is returned rather than a ClassCastException being thrown.
                            if (ret instanceof Context) {
                                ret = (Context) ret;
                            } else {
                                ret = null;
                            }

                            // Return the application
                            return (Context) ret;
                        }
                    };

                    // Check to see whether we are on the main thread to decide how to get the
                    // context
                    if (Looper.myLooper() == Looper.getMainLooper()) {

                        // Protect the whole thing in a try-catch block just in case
                        try {

                            // Collect the application context and store it locally
                            ret = callable.call();
                            // Only this main-thread path writes the cache; a context fetched
                            // through the handler is returned but not stored, so later
                            // off-main-thread calls post the lookup again.
                            sApplicationContext = ret;
                        } catch (Exception e) {

                            // There is no application context to return in this instance...
                            e.printStackTrace();
                            // On the main thread failures become null; only the off-main-thread
                            // path re-throws.
                            ret = null;
                        }
                    } else {

                        // Create a holder class to hold the results
                        final class Holder {

                            /** The main Android context; we'll try to get this from the hierarchy */
                            Context context = null;

                            /**
                             * Any exception that we may have caught which we will re-throw after
                             * resuming execution on the calling thread
                             */
                            Exception ex = null;
                        }

                        // Create a new holder
                        final Holder holder = new Holder();

                        // Create the time-out semaphore
                        final Semaphore semaphore = new Semaphore(0);

                        // Create a handler on the main thread to do the lookup there
                        final Handler handler = new Handler(Looper.getMainLooper()) {

                            /** {@inheritDoc} */
                            @Override
                            public void handleMessage(Message msg) {

                                // Try to get the application context
                                try {
                                    holder.context = callable.call();
                                } catch (Exception e) {
                                    holder.ex = e;
                                }

                                // Allow the semaphore to be released and thus for the calling
                                // thread to continue
                                semaphore.release();
                            }
                        };

                        // Send the empty message
                        handler.sendEmptyMessage(0);

                        // Block, waiting for the semaphore to be released by the AT
                        if ((null != unit) && (timeout >= 0)) {
                            // On a time-out the posted message stays queued and still runs on the
                            // main thread later; its result goes into a holder nobody reads.
                            if (!semaphore.tryAcquire(timeout, unit)) {
                                throw new TimeoutException();

                            }
                        } else {
                            // With a null unit or a negative timeout this waits indefinitely.
                            semaphore.acquire();
                        }

                        // Re-throw any exception caught on the main thread
                        if (null != holder.ex) {
                            // The exception captured on the main thread is re-thrown here on the
                            // calling thread, so callers see the original cause.
                            throw holder.ex;
                        }

                        // Set the return value
                        ret = holder.context;
                    }
                }
            }
        }

        // Return the result
        return ret;
    }

}
