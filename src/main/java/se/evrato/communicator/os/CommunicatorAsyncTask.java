package se.evrato.communicator.os;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The Communicator's own AsyncTask: doInBackground runs on the given executor, and the result, or
 * the cancellation, is delivered on the main thread. get() has FutureTask semantics, and the
 * status turns FINISHED once the outcome has been delivered.
 */
public abstract class CommunicatorAsyncTask<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private volatile Status mStatus = Status.PENDING;
    private volatile boolean mCancelled = false;
    private Params[] mParams;

    private final FutureTask<Result> mFuture = new FutureTask<Result>(new Callable<Result>() {
        @Override
        public Result call() throws Exception {
            return doInBackground(mParams);
        }
    }) {
        @Override
        protected void done() {
            Result result = null;
            try {
                result = get();
            } catch (InterruptedException | ExecutionException | CancellationException e) {
                // A failed or cancelled task delivers no result.
            }
            final Result delivered = result;
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCancelled()) {
                        onCancelled();
                    } else {
                        onPostExecute(delivered);
                    }
                    mStatus = Status.FINISHED;
                }
            });
        }
    };

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    @SafeVarargs
    public final CommunicatorAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec,
            Params... params) {
        if (mStatus != Status.PENDING) {
            throw new IllegalStateException("A task can be executed only once.");
        }
        mStatus = Status.RUNNING;
        mParams = params;
        exec.execute(mFuture);
        return this;
    }

    @SafeVarargs
    public final CommunicatorAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(DEFAULT_EXECUTOR, params);
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return mCancelled;
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return mFuture.get(timeout, unit);
    }

    public final Status getStatus() {
        return mStatus;
    }
}
