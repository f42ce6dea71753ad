/*
 * Base for API response objects: holds the Meta that Response requires, starting as a fresh
 * BaseMeta so getMeta returns non-null until setMeta replaces it.
 */
package se.solrovex.api.response;

import java.io.Serializable;

import se.evrato.communicator.model.response.Response;
import se.evrato.communicator.model.response.meta.BaseMeta;
import se.evrato.communicator.model.response.meta.Meta;

/** Base class for API responses. */
public class BaseResponse implements Response, Serializable {
    private static final long serialVersionUID = -9013047510483422758L;

    private Meta mMeta = new BaseMeta();

    @Override
    public Meta getMeta() {
        return mMeta;
    }

    @Override
    public void setMeta(Meta meta) {
        this.mMeta = meta;
    }
}
