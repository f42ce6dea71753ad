package se.evrato.communicator.listener;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CancellationException;

import se.evrato.communicator.Request;
import se.evrato.communicator.Request.Future;

public class RetryingResponseListener<T, E> extends BaseResponseListener<T, E>
{
	private int mAttemptsRemaining;
	private final long mRepeatWaitTimeMillis;
	private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
	
	public RetryingResponseListener(int repeats, long waitTimeMillis)
	{
		super();
		mAttemptsRemaining = repeats;
		mRepeatWaitTimeMillis = waitTimeMillis;
	}
	
	public RetryingResponseListener(int repeats)
	{
		this(repeats, 0);
	}
	
	public int getRetriesRemaining()
	{
		return mAttemptsRemaining;
	}
	
	@Override
	public void onError(final Future<? extends T, ? extends E> future, E response, final Throwable exception)
	{
		super.onError(future, response, exception);
		// Retries only real failures: a null cause or a cancellation goes straight to
		// onFinalError.
		if (exception != null && !(exception instanceof CancellationException) && getRetriesRemaining() > 0)
		{
			// Decremented before scheduling, so with repeats 2 at most two retries run and the
			// third error is final.
			mAttemptsRemaining--;
			// The retry runs on the main looper after the wait; a wait of 0 still defers it until
			// after this callback returns.
			mMainThreadHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						for (Request.IBuilder<? extends T, ? extends E> builder : future.getBuilders())
						{
							// Re-executes every builder of the failed future, which starts new
							// requests rather than resuming the old one.
							builder.execute();
						}
						
					}
					catch (Exception e)
					{
						e.printStackTrace();
						//Just to make sure we really can't try again:
						mAttemptsRemaining = 0;
						
						// Reports the original error, not the exception that stopped the retry.
						onFinalError(future, exception);
					}					
				}
			}, mRepeatWaitTimeMillis);
		}
		else
		{
			onFinalError(future, exception);
		}
	}
	
	/**
	 * Called when an error will not be retried: no retries remain, the error
	 * was a cancellation or had no cause, or a retry could not be started.
	 * @param future the failed future
	 * @param exception the cause of the error, may be null
	 */
	public void onFinalError(Future<? extends T, ? extends E> future, Throwable exception) {	/* override me */ }

	@Override
	public void onCanceled(Future<? extends T, ? extends E> future, Throwable exception)
	{
		super.onCanceled(future, exception);
	}
}
