/*
 * An ArrayList that also carries Meta through a ResponseDelegate; list equality and hashing come
 * from ArrayList, so Meta plays no part in them.
 */
package se.evrato.communicator.model.response;

import java.util.ArrayList;

import se.evrato.communicator.model.response.meta.Meta;

public class ListResponse<T> extends ArrayList<T> implements Response {

    private static final long serialVersionUID = 7846546205386169622L;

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
