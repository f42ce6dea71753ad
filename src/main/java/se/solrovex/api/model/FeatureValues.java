/*
 * One feature entry from an article's FEATUREVALUES list: the name of a category, the name of a
 * feature within it and that feature's value. All three are strings that stay null when their key
 * is missing.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import se.solrovex.api.response.BaseResponse;

public class FeatureValues extends BaseResponse {
	private static final long serialVersionUID = -5555019807275665555L;
	@JsonProperty("featurevalue")
    private String mFeaturevalue;
    @JsonProperty("featurename")
    private String mFeaturename;
    @JsonProperty("categoryname")
    private String mCategoryname;
    @JsonProperty("categoryname")
    public String getCategoryname(){
    	return mCategoryname;
    }
    @JsonProperty("featurename")
    public String getFeaturename(){
    	return mFeaturename;
    }
    @JsonProperty("featurevalue")
    public String getFeaturevalue(){
    	return mFeaturevalue;
    }
}
