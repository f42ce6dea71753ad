package se.evrato.communicator.listener;

import se.evrato.communicator.Request.Future;

/**
 * Optional extension; dispatchers call these hooks only on listeners that implement this
 * interface.
 */
public interface BackgroundThreadResponseListener<T, E> extends ResponseListener<T, E>
{
	/**
	 * Called before the request is executed on the background thread.
	 * @param future the currently executing future
	 */
	void onBeforeDoInBackground(Future<? extends T, ? extends E> future);
	
	/**
	 * Called after the request has executed in the background thread.
	 * @param future the executed future
	 */
	void onAfterDoInBackground(Future<? extends T, ? extends E> future);
}
