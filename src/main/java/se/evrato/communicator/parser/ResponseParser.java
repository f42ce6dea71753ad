/*
 * Contract for turning an HTTP response into a typed success or error Response, reporting body
 * download progress through a Callback.
 */
package se.evrato.communicator.parser;

import java.io.IOException;

import org.apache.http.HttpResponse;

import se.evrato.communicator.Request;
import se.evrato.communicator.model.response.Response;

/**
 * An interface for turning server-side HTTP responses into POJOs.
 */
public interface ResponseParser {
    <T extends Response, E extends Response> T parse(Request.Future<T, E> requestFuture, 
            HttpResponse httpResponse, Callback callback) throws IOException;
    <T extends Response, E extends Response> E parseError(Request.Future<T, E> requestFuture,
            HttpResponse httpResponse, Callback callback) throws IOException;
    
    public static interface Callback {
        /**
         * bytesTotal is the expected body length and may be negative when the length is unknown.
         */
        void onProgress(long bytesRead, long bytesTotal);
    }
}
