/*
 * Base request callbacks; ListenerSet reports a cancellation as onError to listeners without
 * onCanceled.
 */
package se.evrato.communicator.listener;

import se.evrato.communicator.Request.Future;

public interface ResponseListener<T, E> {
	public void onResponse(Future<? extends T, ? extends E> future, T response);
	public void onError(Future<? extends T, ? extends E> future, E data, Throwable exception);
}
