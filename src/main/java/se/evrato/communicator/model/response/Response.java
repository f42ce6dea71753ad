/*
 * Contract shared by response types: Meta accessors plus Serializable.
 */
package se.evrato.communicator.model.response;

import java.io.Serializable;

import se.evrato.communicator.model.response.meta.Meta;

public interface Response extends Serializable {

    Meta getMeta();
    void setMeta(final Meta meta);

}
