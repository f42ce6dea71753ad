package se.evrato.droidkit.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ApplicationContextHelper {

    /**
     * Default wait for the main thread when the caller must not get an exception.
     */
    private static final long DEFAULT_TIMEOUT_DONT_THROW_MILLIS = 500l;

    private static Context sApplicationContext = null;
    private static final Object sLock = new Object();

    private ApplicationContextHelper() {
    }

    /**
     * best effort, don't throw
     */
    public static Context getApplicationContextDontThrow() {
        return getApplicationContextDontThrow(DEFAULT_TIMEOUT_DONT_THROW_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns null on any failure or timeout instead of throwing.
     */
    public static Context getApplicationContextDontThrow(long timeout, TimeUnit unit) {
        Context context = null;
        try {
            context = getApplicationContext(timeout, unit);
        } catch (Throwable e) {}

        return context;
    }

    /**
     * Finds the application context by reflection on ActivityThread, which must run on the main
     * thread. A negative timeout or null unit waits without limit; otherwise TimeoutException is
     * thrown when the main thread does not answer in time.
     */
    public static Context getApplicationContext(long timeout, TimeUnit unit) throws Exception {

        //bail early if we got it already
        if (sApplicationContext != null)
            return sApplicationContext;

        //synchronized to avoid more than 1 thread trying to hit the reflection. The main thread
        //takes no lock: a thread holding it waits for the main thread below.
        synchronized (Looper.myLooper() == Looper.getMainLooper() ? new Object() : sLock) {

            //some thread got it while we were acquiring the lock
            if (sApplicationContext != null)
                return sApplicationContext;

            //main trick
            final Callable<Context> callable = new Callable<Context>() {
                @Override
                public Context call() throws Exception {
                    final Class<?> atClass = Class.forName("android.app.ActivityThread");
                    final Class<?>[] NO_ARGS = new Class[0];

                    final Method CURRENT_ACTIVITY_THREAD = atClass.getDeclaredMethod("currentActivityThread", NO_ARGS);
                    final Method GET_APPLICATION = atClass.getDeclaredMethod("getApplication", NO_ARGS);

                    CURRENT_ACTIVITY_THREAD.setAccessible(true);
                    GET_APPLICATION.setAccessible(true);

                    final Object activityThread = CURRENT_ACTIVITY_THREAD.invoke(null);
                    final Object ret = GET_APPLICATION.invoke(activityThread);

                    return ret instanceof Context ? (Context) ret : null;
                }
            };

            // Running here directly is required: posting to the main looper from the main thread
            // and then blocking would deadlock.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                //we are on the main thread, just go ahead
                // On failure the field stays null, so a later call tries again; the exception is
                // thrown to the caller as on the other threads.
                sApplicationContext = callable.call();
            } else {
                //we are on some thread, enqueue message and wait for it
                final class Holder {
                    Context context = null;
                    Exception ex = null;
                }

                final Holder holder = new Holder();
                final Semaphore semaphore = new Semaphore(0);

                // Off the main thread the lookup is posted to the main looper and this thread
                // blocks on the semaphore until it finishes.
                final Handler mainHandler = new Handler(Looper.getMainLooper()) {

                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            holder.context = callable.call();
                        } catch (Exception e) {
                            holder.ex = e;
                        }

                        semaphore.release();
                    }
                };

                mainHandler.sendEmptyMessage(0);

                if (unit == null || timeout < 0) {
                    //wait forever
                    semaphore.acquire();
                } else {
                    //bounded time
                    if (!semaphore.tryAcquire(timeout, unit))
                        throw new TimeoutException();
                }

                // The exception from the main thread is rethrown on the caller's thread.
                if (holder.ex != null)
                    throw holder.ex;

                // The result found this way is returned but not stored in the cached field, so
                // every call from a background thread repeats the lookup.
                return holder.context;
            }
        } //end of synchronized

        return sApplicationContext;
    }
}
