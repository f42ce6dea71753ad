/*
 * Decides when a loading indicator should show, based on a manual flag and a set of pending
 * futures, and polls the decision through a WhileConditionHandler. show, hide and showDuring
 * change the inputs and then call refresh, which restarts polling on the handler. While isLoading
 * stays true, onShowLoading fires once and the check repeats at the check rate. When it turns
 * false, onHideLoading fires if a show happened, and polling stops. The callbacks run on the
 * handler's thread, which is the main looper unless a handler is given.
 */
package se.evrato.droidkit.util.concurrent.conditional;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

public class LoadingHelper {

    public interface Callback {
        void onShowLoading();
        void onHideLoading();
    }

    public static final long DEFAULT_CHECK_RATE_MILLIS = 50l;

    private final WhileConditionHandler mConditionHandler;
    private final Callback mCallback;
    /**
     * Every read and write of mFutures goes through this lock.
     */
    private final Object mFuturesLock = new Object();
    private final Set<Future<?>> mFutures = new HashSet<>();

    /**
     * True between an onShowLoading and its matching onHideLoading, so hide is only reported after
     * a show.
     */
    private boolean mLoading = false;
    /**
     * Manual flag from show/hide; it keeps isLoading true even when no future is pending.
     */
    private boolean mLoadingOverride = false;

    public LoadingHelper() {
        this(null);
    }

    public LoadingHelper(Callback callback) {
        this(callback, DEFAULT_CHECK_RATE_MILLIS);
    }

    public LoadingHelper(long checkRateMillis) {
        this(null, checkRateMillis);
    }

    public LoadingHelper(Callback callback, long checkRateMillis) {
        this(callback, new Handler(Looper.getMainLooper()), checkRateMillis);
    }

    public LoadingHelper(Callback callback, Handler handler, long checkRateMillis) {
        mCallback = callback;
        mConditionHandler = new WhileConditionHandler(handler, checkRateMillis) {
            @Override
            public boolean isConditionSatisfied() {
                return LoadingHelper.this.isLoading();
            }

            @Override
            public void onConditionNotSatisfied() {
                // A poll that finds nothing loading before anything was shown does not report a
                // hide.
                if (mLoading) {
                    mLoading = false;
                    onHideLoading();
                }
            }

            @Override
            public boolean onConditionSatisfied() {
                mLoading = true;
                onShowLoading();

                // Returning true stops the handler from calling this again until the condition
                // fails and reset clears its flag.
                return true;
            }
        };
    }

    public final void show() {
        show(true);
    }

    public final void hide() {
        show(false);
    }

    public final void showDuring(Future<?>... futures) {
        showDuring(Arrays.asList(futures));
    }

    public void showDuring(List<Future<?>> futures) {
        synchronized (mFuturesLock) {
            mFutures.addAll(futures);
        }
        refresh();
    }

    public void show(boolean loading) {
        mLoadingOverride = loading;
        refresh();
    }

    /**
     * Cancels and removes every pending future, then clears the manual flag through hide, so the
     * next poll reports a hide if loading was shown.
     */
    public void cancel(boolean andInterrupt) {
        synchronized (mFuturesLock) {
            Iterator<Future<?>> iterator = mFutures.iterator();
            while (iterator.hasNext()) {
                Future<?> future = iterator.next();
                future.cancel(andInterrupt);
                iterator.remove();
            }
        }
        hide();
    }

    /**
     * Example: with the flag false, future A done and future B running, A is removed and the
     * result is true; once B finishes, it is removed too and the result is false.
     */
    public boolean isLoading() {
        boolean loading = mLoadingOverride;
        synchronized (mFuturesLock) {
            Iterator<Future<?>> iterator = mFutures.iterator();
            while (iterator.hasNext()) {
                Future<?> future = iterator.next();
                if(future.isDone()) {
                    iterator.remove();
                } else {
                    loading = true;
                }
            }
        }

        return loading;
    }

    /**
     * start drops any queued check before posting a new one, so repeated refreshes leave only one
     * poll pending.
     */
    public void refresh() {
        mConditionHandler.start();
    }

    protected void onShowLoading() {
        if (mCallback != null) {
            mCallback.onShowLoading();
        }
    }

    protected void onHideLoading() {
        if (mCallback != null) {
            mCallback.onHideLoading();
        }
    }
}
