/*
 * Gathers progress, cancel and background-thread callbacks into one listener type.
 */
package se.evrato.communicator.listener;

public interface AllResponseListeners<T, E> 
extends CancelableProgressResponseListener<T, E> , BackgroundThreadResponseListener<T, E>
{
}
