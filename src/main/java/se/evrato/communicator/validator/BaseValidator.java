/*
 * Default Validator that accepts every request object, HTTP request and parsed response, and
 * judges the raw HTTP response only by its status code. validateResponseHttp treats a 2xx status
 * as valid, and anything else or a missing status line as invalid. The constructor flag decides
 * whether an invalid result comes back as false or is thrown as HttpResponseException. createMeta
 * ignores the response class and returns a new BaseMeta.
 */
package se.evrato.communicator.validator;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;

import se.evrato.communicator.Request;
import se.evrato.communicator.model.response.Response;
import se.evrato.communicator.model.response.meta.BaseMeta;
import se.evrato.communicator.model.response.meta.Meta;

public class BaseValidator implements Validator {

    /**
     * When true, an invalid HTTP response throws instead of returning false; it is fixed at
     * construction, and the no-argument constructor sets false.
     */
    private final boolean mThrowOnInvalidResponseHttp;

    public BaseValidator() {
        this(false);
    }

    public BaseValidator(boolean throwOnInvalid) {
        mThrowOnInvalidResponseHttp = throwOnInvalid;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Meta createMeta(Class<?> responseClass) {
        return new BaseMeta();
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean validateResponseHttp(Request.Future<?, ?> request, HttpResponse response) throws HttpResponseException {
        boolean valid = false;

        // These defaults reach the exception only when the status line is null, giving status 0
        // and this phrase.
        String statusString = "No status line";
        int status = 0;

        if (response.getStatusLine() != null) {
            status = response.getStatusLine().getStatusCode();
            statusString = response.getStatusLine().getReasonPhrase();
            // Only 200 to 299 pass: 204 is valid, while 199 and 300 are not.
            if (status < 200 || status >= 300) {
                valid = false;
            } else {
                valid = true;
            }
        }

        // With the flag set, a 404 throws HttpResponseException(404, reason phrase), and a null
        // status line throws (0, "No status line"); without it, both return false.
        if (mThrowOnInvalidResponseHttp) {
            if (!valid) {
                throw new HttpResponseException(status, statusString);
            } else {
                valid = true;
            }
        }

        return valid;
    }

    @SuppressWarnings({"RedundantIfStatement", "UnusedParameters"})
    @Override
    public boolean validateResponseObject(Request.Future<?, ?> request, Response response) {
        // Any parsed response object is accepted.
        return true;
    }

    @SuppressWarnings({"RedundantIfStatement", "UnusedParameters"})
    @Override
    public boolean validateRequestObject(Request.Future<?, ?> request, Request<?, ?> requestObject) throws Exception {
        return true;
    }

    @SuppressWarnings({"RedundantIfStatement", "UnusedParameters"})
    @Override
    public boolean validateRequestHttp(Request.Future<?, ?> request, HttpUriRequest httpRequest) throws HttpException {
        return true;
    }

    public boolean isThrowOnInvalidResponseHttp() {
        return mThrowOnInvalidResponseHttp;
    }
}
