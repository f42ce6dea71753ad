package se.evrato.communicator.model.response;

import java.io.Serializable;

import se.evrato.communicator.model.response.meta.Meta;

/**
 * Abstract response implementation. Implements the {@link Response} interface using the {@link ResponseDelegate}
 * delegate class.
 *
 */
public abstract class AbsResponse implements Serializable, Response {

    private static final long serialVersionUID = 1469551660199832491L;

    /**
     * Meta storage and its set-once rule live in the delegate. Subclasses inherit both and only
     * forward the calls to it.
     */
    private final ResponseDelegate mDelegate = new ResponseDelegate();

    @Override
    public Meta getMeta() {
        return mDelegate.getMeta();
    }

    @Override
    public void setMeta(Meta meta) {
        mDelegate.setMeta(meta);
    }

}
