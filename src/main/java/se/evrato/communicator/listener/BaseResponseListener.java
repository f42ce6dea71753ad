package se.evrato.communicator.listener;

import se.evrato.communicator.Request.Future;

/**
 * A convenience implementation of AllResponseListeners that does nothing but
 * allow listener implementers to override specific methods and ignore others
 * that they aren't interested in.
 */
public abstract class BaseResponseListener<T, E> implements AllResponseListeners<T, E> {
	/**
	 * Every method is an empty no-op, so a subclass overrides only the events it needs.
	 */
	@Override
	public void onProgress(Future<? extends T, ? extends E> future, long progress, long total) {}

	@Override
	public void onResponse(Future<? extends T, ? extends E> future, T response) {}

	@Override
	public void onError(Future<? extends T, ? extends E> future, E response, Throwable exception) {}

	@Override
	public void onCanceled(Future<? extends T, ? extends E> future, Throwable exception) {}

	@Override
	public void onBeforeDoInBackground(Future<? extends T, ? extends E> future) {}

	@Override
	public void onAfterDoInBackground(Future<? extends T, ? extends E> future) {}
}
