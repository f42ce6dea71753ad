/*
 * Default Meta that stores what the request pipeline reports about a response: its source, whether
 * the HTTP exchange and the parsed object are valid, how long it took, and its status code. A new
 * instance starts as valid, from INTERNET, with status 200 and a duration of 0.
 */
package se.evrato.communicator.model.response.meta;

import org.apache.http.HttpStatus;

public class BaseMeta implements Meta {
    /**
     * Kept fixed so that serialized instances still load after compatible changes to the class.
     */
    private static final long serialVersionUID = 4267767128122687315L;
    private boolean mHttpValid = true;
    private boolean mResponseValid = true;
    private long mDurationMillis;
    private int mStatusCode = HttpStatus.SC_OK;
    private From mFrom;
    
    
    public BaseMeta(){
       mFrom = Meta.From.INTERNET; 
    }
    
    @Override
    public From getResponseFrom() {
        return mFrom;
    }

    @Override
    public void setResponseFrom(From responseFrom) {
        mFrom = responseFrom;        
    }
    
    @Override
    public void setObjectValid(boolean valid) {
        mResponseValid = valid;        
    }

    @Override
    public void setHttpValid(boolean valid) {
        mHttpValid = valid;        
    }

    @Override
    public boolean isHttpValid() {
        return mHttpValid;
    }
    
    @Override
    public boolean isObjectValid() {
        return mResponseValid;
    }

    /**
     * A no-op hook; subclasses can override it to inspect the parsed response object.
     */
    @Override
    public void onObjectPrepared(Object responseObject) {
        // do nothing        
    }
    
    @Override
    public void setDurationMillis(long durationMillis){
        mDurationMillis = durationMillis;
    }
    
    @Override
    public long getDurationMillis() {
        return mDurationMillis;        
    }
    
    @Override
    public void setHttpStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }
    
    @Override
    public int getHttpStatusCode() {
        return mStatusCode;
    }
}
