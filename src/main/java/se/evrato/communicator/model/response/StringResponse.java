/*
 * Wraps a text response together with a Status, an optional exception and an optional
 * HttpResponse. The plain-string constructor, also used by the Deserializer, derives the Status
 * from the text, while the other two constructors take it from the caller or fix it to
 * CONNECTION_ERROR. The CharSequence methods and toString all read the stored text.
 */
package se.evrato.communicator.model.response;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Response type for String responses
 *
 */
@JsonDeserialize(using = StringResponse.Deserializer.class)
public final class StringResponse extends BasicResponse implements CharSequence, ValidatingResponse {

    private static final long serialVersionUID = -1696092356349428240L;

    private String mResponse;
    private Status mStatus;
    private Exception mException;
    private HttpResponse mHttpResponse;

    public StringResponse(String response) {
        mResponse = response;
        // Status.fromString maps known text such as "login error" to LOGIN_ERROR and anything else
        // to SUCCESS; it calls length() on the text, so response must not be null.
        mStatus = Status.fromString(response);
    }

    public StringResponse(HttpResponse httpResponse, Status status) {
        mStatus = status;
        // The text stays null here, so charAt, length and subSequence throw NullPointerException
        // and toString returns null.
        mHttpResponse = httpResponse;
    }

    public StringResponse(HttpResponse httpResponse, Exception exception) {
        mStatus = Status.CONNECTION_ERROR;
        mException = exception;
        // The exception's message becomes the text, and may be null.
        mResponse = exception.getMessage();
        mHttpResponse = httpResponse;
    }

    @Override
    public boolean isValid() {
        return mStatus == Status.SUCCESS;
    }

    public String getResponse() {
        return mResponse;
    }

    /**
     * NOTICE: This can return null, e.g. when the response was created from a plain string
     */
    public HttpResponse getHttpResponse() {
        return mHttpResponse;
    }

    public Status getStatus() {
        return mStatus;
    }

    public Exception getException() {
    	return mException;
    }

    @Override
    public char charAt(int index) {
        return getResponse().charAt(index);
    }

    @Override
    public int length() {
        return getResponse().length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return getResponse().subSequence(start, end);
    }

    @Override
    public String toString() {
        return getResponse();
    }

    public static final class Deserializer extends JsonDeserializer<StringResponse> {

        @Override
        public StringResponse deserialize(final JsonParser jp, final DeserializationContext context)
                throws IOException, JsonProcessingException {
            return new StringResponse(jp.getValueAsString());
        }
    }

}
