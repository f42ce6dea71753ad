/*
 * Relays each response or error of a request to every listener key in the shared map whose runtime
 * class is R. Each listener gets the callback in one of two ways, depending on its ListenerState.
 * If the state is active, the abstract callback runs at once. Otherwise a Runnable that replays
 * the callback later is appended to that state's queue. The map is held by reference, so any
 * change made to its states elsewhere applies to the next callback.
 */
package se.solrovex.manager.listener;

import java.lang.ref.WeakReference;
import java.util.Map;

import se.evrato.communicator.Request;
import se.evrato.communicator.listener.ResponseListener;

public abstract class AbsQueuedResponseListener<T, E, R> implements ResponseListener<T, E> {

	private Map<Object, ListenerState> mListeners;
	private Class<R> mClass;

	public AbsQueuedResponseListener(Map<Object, ListenerState> listeners, Class<R> clazz) {
		mListeners = listeners;
		mClass = clazz;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(final Request.Future<? extends T, ? extends E> request, final T response) {
		for (Object l : mListeners.keySet()) {
			// Keys of other types are skipped, which keeps the unchecked casts to R below from
			// failing.
			if (mClass.isAssignableFrom(l.getClass())) {

				// Every matching key is expected to map to a non-null state; a null value throws
				// here.
				if (mListeners.get(l).active) {

					onQueuedResponse((R) l, request, response);

				} else {

					// The queued task holds the listener only weakly, so a collected listener
					// silently drops its deferred callback.
					final WeakReference<R> listener = new WeakReference<R>((R) l);

					final Runnable r = new Runnable() {

						@Override
						public void run() {
							R uel = listener.get();
							if (uel != null) {
								onQueuedResponse(uel, request, response);
							}
						}
					};

					mListeners.get(l).queue.add(r);

				}

			}

		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onError(final Request.Future<? extends T, ? extends E> request, final E response, final Throwable cause) {
		for (Object l : mListeners.keySet()) {
			if (mClass.isAssignableFrom(l.getClass())) {

				if (mListeners.get(l).active) {

					onQueuedError((R) l, request, response, cause);

				} else {

					final WeakReference<R> listener = new WeakReference<R>((R) l);

					final Runnable r = new Runnable() {

						@Override
						public void run() {
							R uel = listener.get();
							if (uel != null) {
								onQueuedError(uel, request, response, cause);
							}
						}
					};

					mListeners.get(l).queue.add(r);

				}

			}

		}

	}

	public abstract void onQueuedResponse(R listener, Request.Future<? extends T, ? extends E> request, T response);

	public abstract void onQueuedError(R listener, Request.Future<? extends T, ? extends E> request, E response, Throwable cause);

}
