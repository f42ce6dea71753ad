/*
 * Response whose isValid tells callers whether the result succeeded.
 */
package se.evrato.communicator.model.response;

public interface ValidatingResponse extends Response {

    boolean isValid();
    
}
