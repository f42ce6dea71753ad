/*
 * Parses a JSON response body with Jackson into the response or error class recorded in the
 * request data.
 */
package se.evrato.communicator.parser;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.http.HttpResponse;

import se.evrato.communicator.Request;
import se.evrato.communicator.model.response.Response;

public class JsonResponseParser extends AbsResponseParser {
    private ObjectMapper mObjectMapper;
    
    public JsonResponseParser() {
        mObjectMapper = new ObjectMapper();
        // Reading is lenient: unknown JSON fields are ignored, a null for a primitive field leaves
        // its default, and a lone value fills a list field, so {"ids": 7} reads as ids = [7].
        mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mObjectMapper.configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, false);
        mObjectMapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
    }
    
    @Override
    public <T extends Response, E extends Response> T parse(Request.Future<T, E> requestFuture,
            HttpResponse httpResponse) throws IOException {
        return mObjectMapper.readValue(httpResponse.getEntity().getContent(),
                (Class<T>)requestFuture.getRequestData().getResponseClass());
    }
    
    @Override
    public <T extends Response, E extends Response> E parseError(Request.Future<T, E> requestFuture,
            HttpResponse httpResponse) throws IOException {
        return mObjectMapper.readValue(httpResponse.getEntity().getContent(),
                (Class<E>)requestFuture.getRequestData().getErrorResponseClass());
    }
    
    /**
     * Exposes the shared mapper; configuration changes made through it affect every later parse by
     * this parser.
     */
    public ObjectMapper getObjectMapper() {
        return mObjectMapper;
    }
    
}
