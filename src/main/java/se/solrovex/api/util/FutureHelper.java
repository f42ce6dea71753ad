/*
 * Waits for a Future on a background pool and hands its outcome to a listener on the main thread.
 * getOnUiThread queues a FutureWaitRunnable, which blocks on get and then posts a
 * FutureNotifyRunnable to a main-looper Handler. That runnable calls exactly one of onError or
 * onResult.
 */
package se.solrovex.api.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FutureHelper {

    /**
     * A cached pool grows a thread for each waiting future, since each waiter stays blocked in get
     * until its future finishes.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_THREAD_HANDLER = new Handler(Looper.getMainLooper());

    public static <T> Future<T> getOnUiThread(Future<T> future, FutureListener<T> listener) {
        if (future == null || listener == null) {
            throw new NullPointerException("Future and listener may not be NULL.");
        } else {
            EXECUTOR.execute(new FutureWaitRunnable<>(future, listener));
            return future;
        }
    }

    private static class FutureWaitRunnable<T> implements Runnable {

        private Future<T> mFuture;
        private FutureListener<T> mListener;

        public FutureWaitRunnable(Future<T> future, FutureListener<T> listener) {
            this.mFuture = future;
            this.mListener = listener;
        }

        @Override
        public void run() {
            T result = null;
            Exception error = null;

            try {
                result = mFuture.get();
            } catch (Exception e) {
                // Catches whatever get throws, so the listener sees the ExecutionException wrapper
                // rather than its cause, and cancellation or interruption arrive as errors too.
                error = e;
            }

            MAIN_THREAD_HANDLER.post(new FutureNotifyRunnable<>(mListener, result, error));
        }
    }

    private static class FutureNotifyRunnable<T> implements Runnable {

        private final FutureListener<T> mListener;
        private final T mResult;
        private final Exception mError;

        public FutureNotifyRunnable(FutureListener<T> listener, T result, Exception error) {
            this.mListener = listener;
            this.mResult = result;
            this.mError = error;
        }

        @Override
        public void run() {
            // Errors take precedence; onResult may receive null when the future itself produced
            // null.
            if (mError != null) {
                mListener.onError(mError);
            } else {
                mListener.onResult(mResult);
            }
        }
    }

    public static interface FutureListener<T> {
        public void onResult(T result);
        public void onError(Exception e);
    }
}
