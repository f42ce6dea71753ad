/*
 * Polls a condition on a Handler. start posts this runnable, and each run checks
 * isConditionSatisfied. While the condition is true, it calls onConditionSatisfied until that
 * returns true, and it reposts itself after the check rate. On the first false it calls
 * onConditionNotSatisfied once and stops through reset. The condition comes from a subclass
 * override or an optional Callback; with neither, it is false, so a run ends at once.
 */
package se.evrato.droidkit.util.concurrent.conditional;

import android.os.Handler;
import android.os.Looper;

public abstract class WhileConditionHandler implements Runnable {

    public static final long DEFAULT_CHECK_RATE_MILLIS = 100l;

    private final Handler mHandler;
    private final Callback mCallback;
    /**
     * Delay between checks in milliseconds; it is read at each repost, so the setter affects the
     * next delay.
     */
    private long mCheckRateMillis = 0l;
    /**
     * Whether onConditionSatisfied has returned true since the last reset.
     */
    private boolean mWasSatisfied = false;

    public WhileConditionHandler() {
        this(DEFAULT_CHECK_RATE_MILLIS);
    }

    public WhileConditionHandler(long checkRateMillis) {
        // A Handler built this way binds to the calling thread's Looper, and Android throws if
        // that thread has none.
        this(new Handler(), checkRateMillis);
    }

    public WhileConditionHandler(Looper looper, long checkRateMillis) {
        this(new Handler(looper), checkRateMillis);
    }

    public WhileConditionHandler(Handler handler) {
        this(handler, DEFAULT_CHECK_RATE_MILLIS);
    }

    public WhileConditionHandler(Handler handler, long checkRateMillis) {
        this(handler, null, checkRateMillis);
    }

    public WhileConditionHandler(Handler handler, Callback callback) {
        this(handler, callback, DEFAULT_CHECK_RATE_MILLIS);
    }

    public WhileConditionHandler(Handler handler, Callback callback, long checkRateMillis) {
        mHandler = handler;
        mCheckRateMillis = checkRateMillis;
        mCallback = callback;
    }

    public long getCheckRateMillis() {
        return mCheckRateMillis;
    }

    public void setCheckRateMillis(long checkRateMillis) {
        mCheckRateMillis = checkRateMillis;
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void run() {
        if (!isConditionSatisfied()) {
            onConditionNotSatisfied();
            reset();
        } else {
            if (!mWasSatisfied) {
                // The default onConditionSatisfied returns false, so without an override it is
                // called on every satisfied check.
                mWasSatisfied = onConditionSatisfied();
            }

            // Removing first keeps at most one check queued, even if start also posted one.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, mCheckRateMillis);
        }
    }

    /**
     * Cancels the pending check and clears the flag, so the next satisfied check calls
     * onConditionSatisfied again.
     */
    public void reset() {
        mHandler.removeCallbacks(this);
        mWasSatisfied = false;
    }

    /**
     * The first check runs later on the handler's thread, not inside this call.
     */
    public void start() {
        mHandler.removeCallbacks(this);
        mHandler.post(this);
    }

    public boolean isConditionSatisfied() {
        // Without a Callback the condition is false unless a subclass overrides this.
        return (mCallback != null) ? mCallback.isConditionSatisfied() : false;
    }

    /**
     * called when the condition returns true; returning true stops further calls until reset
     */
    protected boolean onConditionSatisfied() {
        return false;
    }

    /**
     * called just 1x immediately when the condition returns false
     */
    protected void onConditionNotSatisfied() {

    }

    public interface Callback {
        boolean isConditionSatisfied();
    }
}
