/*
 * A LinkedHashMap that also carries Meta through a ResponseDelegate, so entries iterate in
 * insertion order and Meta can be set only once, as ResponseDelegate enforces.
 */
package se.evrato.communicator.model.response;

import java.util.LinkedHashMap;

import se.evrato.communicator.model.response.meta.Meta;

public class MapResponse<K, V> extends LinkedHashMap<K, V> implements Response {

    private static final long serialVersionUID = 5286438594053098477L;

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
