package se.evrato.communicator.listener;

import se.evrato.communicator.Request.Future;

/**
 * Intercepts and filters responses.
 */
public interface FilteringResponseListener<T, E> extends ResponseListener<T, E> {

	/**
	 * The returned value will be the response that is delivered to the listeners
	 * that implement the {@link ResponseListener} interface
	 * 
	 * Called on the thread that the request is being executed on. Any operations
	 * here will block the thread that is running the request.
	 * 
	 * @param future - the running future
	 * @param response - may be null if no response
	 * @param exception - may be an error or canceled exception
	 */
	public T onAfterDoInBackground(Future<? extends T, ? extends E> future, T response, Throwable exception) throws Throwable;

	/**
	 * Called on the thread that the request is being executed on, before the
	 * execution. Best used to do set up and message dispatching.
	 * 
	 * @param future - the future before execution
	 */
	public void onBeforeDoInBackground(Future<? extends T, ? extends E> future);
	
	/**
	 * The returned value will be the response that is delivered to the listeners
	 * that implement the {@link ResponseListener} interface
	 * 
	 * @param future - the executed future
	 * @param response - may be null if no response
	 * @param exception - may be an error or canceled exception
	 */
	public T onBeforePostExecute(Future<? extends T, ? extends E> future, T response, Throwable exception) throws Throwable;

}
