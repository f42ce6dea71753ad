/*
 * Waits on a set of keyed futures one after another and gathers their results into a map in
 * insertion order, then reports that map to an optional listener. call() does the waiting on the
 * calling thread and returns the map. run() does the same but only prints any exception. execute()
 * and executeOnExecutor() hand the waiting to a FutureHelperTask, which delivers the response from
 * its onPostExecute. Futures are registered with add() before any of these is started.
 */
package se.evrato.communicator.util.concurrent;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import se.evrato.communicator.support.droidkit.os.CommunicatorSupportAsyncTask;
import se.evrato.communicator.support.droidkit.util.CommunicatorLogger;

public class FutureHelper<A, B> implements Callable<Map<A, B>>, Runnable {

    public interface FutureHelperResponseListener<A> {
        void onResponse( A results );

        void onError( A results );
    }

    /**
     * Insertion-ordered, so results come back in the order futures were added; adding the same key
     * again replaces the earlier future.
     */
    private Map<A, Future<B>>               mFutures;
    private FutureHelperResponseListener<Map<A, B>> mResponseListener;

    public FutureHelper() {
        mFutures = new LinkedHashMap<A, Future<B>>();
    }

    public FutureHelper<A, B> add( A key, Future<B> future ) {
        mFutures.put( key, future );
        return this;
    }

    public FutureHelper<A, B> setListener( FutureHelperResponseListener<Map<A, B>> listener ) {
        mResponseListener = listener;
        return this;
    }

    public void execute() {
        new FutureHelperTask().execute();
    }

    public void executeOnExecutor( Executor executor ) {
        new FutureHelperTask().executeOnExecutor( executor );
    }

    @Override
    public void run() {
        try {
            call();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<A, B> call() throws Exception {
        // Unlike the task path, a failed future still reaches the listener here, through onError,
        // and the partial map is returned.
        FutureHelperResponse response = new FutureHelperCallable().call();
        handleResponse( response );
        return response.data;
    }

    private void handleResponse( FutureHelperResponse response ) {
        if ( mResponseListener != null ) {
            if ( response.success ) {
                mResponseListener.onResponse( response.data );
            } else {
                mResponseListener.onError( response.data );
            }
        }
    }

    private class FutureHelperCallable implements Callable<FutureHelperResponse> {
        @Override
        public FutureHelperResponse call() throws Exception {
            // On failure this map holds only the results gathered before the failing future. For
            // example, with futures a, b, c where b throws, onError receives a map containing only
            // a.
            Map<A, B> result = new LinkedHashMap<A, B>();
            try {
                Iterator<Map.Entry<A, Future<B>>> iterator = mFutures.entrySet().iterator();
                while ( iterator.hasNext() ) {
                    Map.Entry<A, Future<B>> entry = iterator.next();
                    // get() blocks until this future finishes. Later futures are not looked at
                    // until earlier ones complete, so the total wait is set by the slowest future.
                    result.put( entry.getKey(), entry.getValue().get() );
                }
                // Futures are cleared only on success, so after a failure a later run waits on all
                // of them again, including those already done.
                mFutures.clear();
                return new FutureHelperResponse( result, true );
            } catch ( InterruptedException e ) {
                // The tag is this inner instance, so these warnings are logged under
                // FutureHelperCallable.
                CommunicatorLogger.w( this, "Interrupted while fetching data in " + FutureHelper.class.getSimpleName(), e );
            } catch ( ExecutionException e ) {
                CommunicatorLogger.w( this, "Exception while fetching data in " + FutureHelper.class.getSimpleName(), e );
            } catch ( CancellationException e ) {
                CommunicatorLogger.w( this, "Cancelled while fetching data in " + FutureHelper.class.getSimpleName(), e );
            }
            return new FutureHelperResponse( result, false );
        }
    }

    private class FutureHelperTask extends CommunicatorSupportAsyncTask<Void, Void, FutureHelperResponse> {

        @Override
        protected FutureHelperResponse doInBackground( Void... params ) {
            FutureHelperResponse response = null;
            try {
                response = new FutureHelperCallable().call();
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute( FutureHelperResponse result ) {
            // No response when the background call threw
            if ( result != null ) {
                handleResponse( result );
            }
        }
    }

    /**
     * success decides whether handleResponse calls onResponse or onError; as built in this class,
     * data is never null.
     */
    private class FutureHelperResponse {

        Map<A, B> data;
        boolean           success;

        FutureHelperResponse( Map<A, B> data, boolean success ) {
            this.data = data;
            this.success = success;
        }
    }
}
