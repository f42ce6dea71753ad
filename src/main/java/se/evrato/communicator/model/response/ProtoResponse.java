/*
 * Wraps either a payload or a Throwable as a ValidatingResponse, with Meta inherited from
 * BasicResponse.
 */
package se.evrato.communicator.model.response;

public class ProtoResponse<T> extends BasicResponse implements ValidatingResponse {

    private static final long serialVersionUID = 4407584649299378848L;

    private T data;
    private Throwable error;

    public ProtoResponse(T data) {
        this.data = data;
    }

    public ProtoResponse(Throwable error) {
        this.error = error;
    }

    public T getData() {
        return data;
    }

    @Override
    public boolean isValid() {
        // The data constructor given null also yields false here, since no payload is present.
        return error == null && data != null;
    }

}
