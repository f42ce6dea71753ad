package se.evrato.communicator.model.response;

/**
 * <p/>
 * Holds a response or an error from server
 */
public class ResponseHolder<T extends Response, E extends Response> {

    private E mError; //any kind of serializable object must implement Response;
    private T mResponse;

    public void setResponse(T res) {
        mResponse = res;
    }

    public void setError(E error) {
        mError = error;
    }

    public T getResponse() {
        return mResponse;
    }

    public E getError() {
        return mError;
    }
}
