/*
 * Holds the Meta for the response classes that delegate to it and enforces that Meta is assigned
 * once.
 */
package se.evrato.communicator.model.response;

import android.annotation.SuppressLint;

import se.evrato.communicator.model.response.meta.Meta;

public class ResponseDelegate implements Response {

    private static final long serialVersionUID = 5163908101613823955L;

    private Meta mMeta;
    private final @SuppressLint("UseValueOf") Integer mMetaLock = new Integer(1337);

    @Override
    public Meta getMeta() {
        return mMeta;
    }

    @Override
    public void setMeta(Meta meta) {
        synchronized (mMetaLock ) {
            // Only a stored non-null Meta blocks the call, so after setMeta(null) a later call can
            // still assign a value.
            if (mMeta != null) {
                throw new IllegalStateException("Meta data can only be set once!");
            } else {
                mMeta = meta;
            }
        }
    }

}
