/*
 * One article entry as returned in the favourites and attending lists. It holds the id, type,
 * state, URL and self value, the author, and a Field object with the detailed content fields.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import se.solrovex.api.response.BaseResponse;

public class Favorite extends BaseResponse {
	private static final long serialVersionUID = -3222312113309608522L;
	@JsonProperty("author")
    private Author mAuthor;
    @JsonProperty("url")
    private String mUrl;
    @JsonProperty("fields")
    private Field mFields;
    @JsonProperty("self")
    private String mSelf;
    @JsonProperty("homesection")
    private String mHomesection;
    /**
     * Typed as Object, so Jackson fills it with whatever JSON shape arrives, such as a map, a list
     * or a plain value; inlineElements below works the same way.
     */
    @JsonProperty("relatedElements")
    private Object mRelatedElements;
    @JsonProperty("state")
    private String mState;
    @JsonProperty("inlineElements")
    private Object mInlineElements;
    @JsonProperty("type")
    private String mType;
    /**
     * An int, like the articleId the per-article favourite and attending calls take; it is 0 when
     * the key is missing.
     */
    @JsonProperty("id")
    private int mId;
    public Author getAuthor(){
    	return mAuthor;
    }
    public String getUrl(){
    	return mUrl;
    }
    public Field getFields(){
    	return mFields;
    }
    public String getSelf(){
    	return mSelf;
    }
    public String getHomesection(){
    	return mHomesection;
    }
    public Object getRelatedElements(){
    	return mRelatedElements;
    }
    public String getState(){
    	return mState;
    }
    public Object getInlineElements(){
    	return mInlineElements;
    }
    public String getType(){
    	return mType;
    }
    public int getId(){
    	return mId;
    }
}
