package se.evrato.communicator.model.response;

/**
 * Response class implementing the {@link Response} interface using delegation.
 *
 */
public class BasicResponse extends AbsResponse {

    /**
     * Concrete response that carries only meta data and adds no fields of its own.
     */
    private static final long serialVersionUID = 1449721722123850675L;

}
