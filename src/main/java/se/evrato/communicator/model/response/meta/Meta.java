/*
 * Describes how a response was obtained: whether it came from disk cache, memory cache or the
 * network, whether the HTTP exchange and the parsed object are valid, the duration, and the HTTP
 * status.
 */
package se.evrato.communicator.model.response.meta;

import java.io.Serializable;

public interface Meta extends Serializable {
    
    public static enum From {
        DISKCACHE, MEMCACHE, INTERNET
    }
    
    From getResponseFrom();
    
    void setResponseFrom(From responseFrom);
    
    void setObjectValid(boolean valid);
    
    void setHttpValid(boolean valid);
    
    boolean isHttpValid();
    
    boolean isObjectValid();
    
    void onObjectPrepared(Object responseObject);
    
    void setDurationMillis(long durationMillis);
    
    long getDurationMillis();
    
    void setHttpStatusCode(int statusCode);
    
    int getHttpStatusCode();
}
