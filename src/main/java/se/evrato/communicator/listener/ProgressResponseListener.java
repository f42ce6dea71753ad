/*
 * ListenerSet and DelegatingResponseListener send onProgress only to listeners implementing this
 * interface.
 */
package se.evrato.communicator.listener;

import se.evrato.communicator.Request.Future;

public interface ProgressResponseListener<T, E> extends ResponseListener<T, E> {
	abstract void onProgress(Future<? extends T, ? extends E> future, long progress, long total);
}
