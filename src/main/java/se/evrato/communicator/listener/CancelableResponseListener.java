package se.evrato.communicator.listener;

import se.evrato.communicator.Request;
import se.evrato.communicator.Request.Future;

/**
 * Listeners without this interface get a cancellation through onError instead, see ListenerSet.
 */
public interface CancelableResponseListener<T, E> extends ResponseListener<T, E>
{
	/**
	 * Called when the specified {@link Request}
	 * is canceled.
	 * @param future the future on which cancellation
	 * was requested.
	 * @param throwable the cause of the cancellation.
	 */
	void onCanceled(Future<? extends T, ? extends E> future, Throwable throwable);
}
