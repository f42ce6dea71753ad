/*
 * Reads the response body as text and returns it wrapped in a StringResponse, for both success and
 * error responses. Each method first checks that the class the request expects can hold a
 * StringResponse, then reads the body. A read failure does not throw; it returns a StringResponse
 * built from the response and the exception.
 */
package se.evrato.communicator.parser;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import se.evrato.communicator.Request;
import se.evrato.communicator.model.response.Response;
import se.evrato.communicator.model.response.StringResponse;

public class StringResponseParser extends AbsResponseParser {

    @Override
    public <T extends Response, E extends Response> T parse(Request.Future<T, E> requestFuture,
            HttpResponse httpResponse) {
        final Class<CharSequence> charSequenceType = CharSequence.class;
        final Class<? extends T> returnClass = requestFuture.getRequestData().getResponseClass();
        // The result is always a StringResponse, so only a target that a StringResponse is, such as
        // CharSequence, is accepted, and anything else is rejected before the body is read.
        if (!charSequenceType.isAssignableFrom(returnClass)
                || !returnClass.isAssignableFrom(StringResponse.class)) {
            // For example, a response class of StringResponse passes, while String fails because a
            // StringResponse is not a String.
            throw new UnsupportedOperationException("StringResponseParser can only parse "
                    + "StringResponses, as themselves or as a CharSequence type they implement.");
        }

        T ret;
        try {
            // EntityUtils.toString reads the entity to its end and decodes it with the charset the
            // entity declares, when it declares one.
            ret = (T) new StringResponse(EntityUtils.toString(httpResponse.getEntity()));
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Failures are captured in the returned object instead of propagating to the caller.
            ret = (T) new StringResponse(httpResponse, e);
        } catch (IOException e) {
            e.printStackTrace();
            ret = (T) new StringResponse(httpResponse, e);
        }
        return ret;
    }

    @Override
    public <T extends Response, E extends Response> E parseError(Request.Future<T, E> requestFuture,
            HttpResponse httpResponse) {
        final Class<CharSequence> charSequenceType = CharSequence.class;
        final Class<? extends E> returnClass = requestFuture.getRequestData()
                .getErrorResponseClass();

        // Same check as in parse, applied to the error response class.
        if (!charSequenceType.isAssignableFrom(returnClass)
                || !returnClass.isAssignableFrom(StringResponse.class)) {
            throw new UnsupportedOperationException("StringResponseParser can only parse "
                    + "StringResponses, as themselves or as a CharSequence type they implement.");
        }

        E ret;
        try {
            ret = (E) new StringResponse(EntityUtils.toString(httpResponse.getEntity()));
        } catch (IllegalStateException e) {
            e.printStackTrace();
            ret = (E) new StringResponse(httpResponse, e);
        } catch (IOException e) {
            e.printStackTrace();
            ret = (E) new StringResponse(httpResponse, e);
        }
        return ret;
    }

}
