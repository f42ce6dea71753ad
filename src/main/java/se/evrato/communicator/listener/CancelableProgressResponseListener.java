package se.evrato.communicator.listener;

/**
 * Combines progress and cancellation callbacks; adds no methods of its own.
 */
public interface CancelableProgressResponseListener<T, E>
extends ProgressResponseListener<T, E> , CancelableResponseListener<T, E>
{
	//See superinterfaces for description
}
