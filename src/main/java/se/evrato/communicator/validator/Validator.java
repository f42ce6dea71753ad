/*
 * Contract for validation checks at four points: the request object, the built HTTP request, the
 * raw HTTP response and the parsed Response. It also includes a factory for the Meta tied to a
 * response class. Each check returns whether the input is valid, and most may throw instead.
 */
package se.evrato.communicator.validator;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;

import se.evrato.communicator.Request;
import se.evrato.communicator.model.response.Response;
import se.evrato.communicator.model.response.meta.Meta;

public interface Validator {

    boolean validateResponseHttp(Request.Future<?, ?> request, HttpResponse response) throws HttpResponseException;
    boolean validateResponseObject(Request.Future<?, ?> request, Response response);
    boolean validateRequestObject(Request.Future<?, ?> request, Request<?, ?> requestObject) throws Exception;
    boolean validateRequestHttp(Request.Future<?, ?> request, HttpUriRequest httpRequest) throws HttpException;

    Meta createMeta(Class<?> responseClass);
}
