package se.evrato.communicator.listener;

import se.evrato.communicator.Request.Future;

public class DelegatingResponseListener<T, E> implements AllResponseListeners<T, E> {

    /**
     * Null means every event is dropped silently.
     */
    private ResponseListener<T, E> mDelegate;

    /**
     * Create a new DelegatingResponseListener that has no {@link ResponseListener}
     * delegate. This listener will initially do nothing but do not throw errors
     * so that it can handle any event from a communicator.
     */
    public DelegatingResponseListener() {
        this(null);
    }

    /**
     * Create a new delegating listener that will delegate responsibility to
     * the specified listener. Any of the events in the {@link ResponseListener}
     * interface can be received when this class is used as listener and they will
     * be delegated.
     * @param delegate the delegate to receive the events. Can be <code>null</code>.
     */
    public DelegatingResponseListener(final ResponseListener<T, E> delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onProgress(final Future<? extends T, ? extends E> future, final long progress, final long total) {
        // Read the field once so a concurrent setDelegate cannot swap the delegate between the
        // null check and the call.
        ResponseListener<T, E> delegate = mDelegate;

        // Progress is forwarded only when the delegate supports it; otherwise it is dropped.
        if (delegate != null && delegate instanceof ProgressResponseListener) {
            ((ProgressResponseListener<T, E>) delegate).onProgress(future, progress, total);
        }
    }

    @Override
    public void onResponse(final Future<? extends T, ? extends E> future, final T response) {
        ResponseListener<T, E> delegate = mDelegate;

        if (delegate != null) {
            delegate.onResponse(future, response);
        }
    }

    @Override
    public void onError(final Future<? extends T, ? extends E> future, final E response, final Throwable throwable) {
        ResponseListener<T, E> delegate = mDelegate;

        if (delegate != null) {
            delegate.onError(future, response, throwable);
        }
    }

    @Override
    public void onCanceled(final Future<? extends T, ? extends E> future, final Throwable exception) {
        ResponseListener<T, E> delegate = mDelegate;

        // A delegate that cannot take cancellation gets nothing here, unlike ListenerSet, which
        // turns it into an error.
        if (delegate != null && delegate instanceof CancelableResponseListener) {
            ((CancelableResponseListener<T, E>)delegate).onCanceled(future, exception);
        }
    }

	@Override
	public void onBeforeDoInBackground(final Future<? extends T, ? extends E> future) {
		ResponseListener<T, E> delegate = mDelegate;
		
		// Background hooks go only to delegates that implement BackgroundThreadResponseListener.
		if (delegate != null && delegate instanceof BackgroundThreadResponseListener) {
			((BackgroundThreadResponseListener<T,E>) delegate).onBeforeDoInBackground(future);
		}
	}

	@Override
	public void onAfterDoInBackground(Future<? extends T, ? extends E> future) {
		ResponseListener<T, E> delegate = mDelegate;
		
		if (delegate != null && delegate instanceof BackgroundThreadResponseListener) {
			((BackgroundThreadResponseListener<T,E>) delegate).onAfterDoInBackground(future);
		}
	}
    
    /**
     * Get the listener that this delegating class is delegating events to.
     * @return the listener that events will be delegated to. Can be <code>null</code>
     * if there is no delegate.
     */
    public ResponseListener<T, E> getDelegate() {
        return mDelegate;
    }

    /**
     * Set the listener that this class will delegate the events to.
     * @param delegate The listener that will receive events that this
     * delegate class receives. Can be <code>null</code> to stop the delegating
     * of events.
     */
    public void setDelegate(final ResponseListener<T 	, E> delegate) {
        mDelegate = delegate;
    }
}
