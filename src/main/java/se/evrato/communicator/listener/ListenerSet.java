package se.evrato.communicator.listener;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.concurrent.CancellationException;

import se.evrato.communicator.Communicator;
import se.evrato.communicator.Request.Future;

/**
 * Insertion-ordered and duplicate-free, so listeners are notified in the order they were added,
 * each once; null entries are never stored.
 */
public class ListenerSet<T, E> extends LinkedHashSet<ResponseListener<T, E>> implements AllResponseListeners<T, E>, FilteringResponseListener<T, E> {
	private static final long serialVersionUID = 2348795024247141512L;

	/**
	 * Create a new empty {@link ListenerSet} with no
	 * {@link ResponseListener}s in its set.
	 */
	public ListenerSet() {
		super();
	}

	/**
	 * Creates a new {@link ListenerSet} and adds the
	 * array of {@link ResponseListener}s to it,
	 * see {@link #add(ResponseListener)}.
	 * @param listeners the array of {@link ResponseListener}s
	 * to add to the list. This array can be empty
	 * or contain null elements, the null elements
	 * are not added.
	 */
	public ListenerSet(ResponseListener<T, E> ... listeners) {
		this(Arrays.asList(listeners));
	}

	/**
	 * Creates a new {@link ListenerSet} and adds the
	 * collection of {@link ResponseListener}s to it,
	 * see {@link #addAll(Collection)}.
	 * @param listeners the list of listeners to add.
	 */
	public ListenerSet(Collection<ResponseListener<T, E>> listeners) {
		this();
		addAll(listeners);
	}

	/**
	 * Adds the {@link ResponseListener} to this
	 * list, behaves exactly like {@link #add(Object)}
	 * of {@link LinkedHashSet} except that this list
	 * will not accept null values. If <code>listener</code>
	 * is null then nothing is added.
	 * @param listener the listener to add to the list.
	 * @return true if the listener wasn't already
	 * in the list.
	 */
	@Override
	public synchronized boolean add(ResponseListener<T, E> listener) {
		// Null is rejected quietly with false rather than stored, so the dispatch loops never need
		// a null check.
		return listener != null ? super.add(listener) : false;
	}

	/**
	 * Adds each listener of the collection, see
	 * {@link #add(ResponseListener)}. A null or empty
	 * collection adds nothing.
	 * @param listeners the listeners to add.
	 * @return true if any listener was added.
	 */
	@Override
	public synchronized boolean addAll(Collection<? extends ResponseListener<T, E>> listeners) {
		boolean changed = false;
		// A null collection is treated like an empty one instead of throwing.
		if (listeners != null && listeners.size() != 0) {
			for (ResponseListener<T, E> listener : listeners) {
				boolean added = add(listener);
				if (added)
					changed = true;
			}
		}
		return changed;
	}

	@Override
    public void onProgress(final Future<? extends T, ? extends E> future, final long progress, final long total) {
        // Iteration holds the set's lock; a listener that adds or removes from this same set
        // inside a callback would trigger a ConcurrentModificationException.
        synchronized (this) {
        	for (ResponseListener<T, E> listener : this) {
        		if (listener instanceof ProgressResponseListener) {
					((ProgressResponseListener<T, E>) listener).onProgress(future, progress, total);
				}
        	}
		}
    }

    @Override
    public void onResponse(final Future<? extends T, ? extends E> future, final T response) {
        synchronized (this) {
            for (ResponseListener<T, E> listener : this) {
                listener.onResponse(future, response);
            }
        }
    }

    @Override
    public void onError(final Future<? extends T, ? extends E> future, final E data, final Throwable exception) {
        synchronized (this) {
            // A CancellationException arriving as an error is routed to cancellation handling, so
            // cancelable listeners see onCanceled, not onError.
            if (exception instanceof CancellationException) {
                onCanceled(future, exception);
            } else {
                for (ResponseListener<T, E> listener : this) {
                    listener.onError(future, data, exception);
                }
            }
        }
    }

	@Override
	public void onCanceled(Future<? extends T, ? extends E> future, Throwable exception) {
        synchronized (this) {
            for (ResponseListener<T, E> l : this) {
                // Non-cancelable listeners still learn of the cancellation, through onError with
                // null data.
                CancelableResponseListener<T, E> listener = l instanceof CancelableResponseListener ? (CancelableResponseListener<T, E>) l : null;
                if (listener != null) {
                    listener.onCanceled(future, exception);
                } else {
                    // Listeners that can't be told about cancellation receive it as an error.
                    Throwable cancellationException = Communicator.getCancellationException(exception);
                    l.onError(future, null, cancellationException);
                }
            }
        }
	}

	@Override
	public void onBeforeDoInBackground(Future<? extends T, ? extends E> future) {
		synchronized (this) {
			for (ResponseListener<T, E> listener : this) {
				if (listener instanceof BackgroundThreadResponseListener) {
					BackgroundThreadResponseListener<T, E> backgroundThreadResponseListener = (BackgroundThreadResponseListener<T, E>) listener;
					backgroundThreadResponseListener.onBeforeDoInBackground(future);
				} else if (listener instanceof FilteringResponseListener) {
					((FilteringResponseListener<T, E>) listener).onBeforeDoInBackground(future);
				}
			}
		}
	}

	@Override
	public void onAfterDoInBackground(Future<? extends T, ? extends E> future) {
		synchronized (this) {
			for (ResponseListener<T, E> listener : this) {
				if (listener instanceof BackgroundThreadResponseListener) {
					BackgroundThreadResponseListener<T, E> backgroundThreadResponseListener = (BackgroundThreadResponseListener<T, E>) listener;
					backgroundThreadResponseListener.onAfterDoInBackground(future);
				}
			}
		}
	}

	/**
	 * Each filtering listener, in insertion order, gets the response that the one before it returned.
	 */
	@Override
	public T onAfterDoInBackground(Future<? extends T, ? extends E> future, T response, Throwable exception) throws Throwable {
		synchronized (this) {
			for (ResponseListener<T, E> listener : this) {
				if (listener instanceof FilteringResponseListener) {
					response = ((FilteringResponseListener<T, E>) listener).onAfterDoInBackground(future, response, exception);
				}
			}
		}
		return response;
	}

	@Override
	public T onBeforePostExecute(Future<? extends T, ? extends E> future, T response, Throwable exception) throws Throwable {
		synchronized (this) {
			for (ResponseListener<T, E> listener : this) {
				if (listener instanceof FilteringResponseListener) {
					response = ((FilteringResponseListener<T, E>) listener).onBeforePostExecute(future, response, exception);
				}
			}
		}
		return response;
	}
}
