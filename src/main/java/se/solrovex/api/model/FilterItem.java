/*
 * Describes one filter entry parsed from JSON by Jackson: its type, name and title strings and a
 * list of Option choices.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import se.solrovex.api.response.BaseResponse;

public class FilterItem extends BaseResponse {
	private static final long serialVersionUID = -5253019807275660877L;
	@JsonProperty("options")
    private ArrayList<Option> mOptions = new ArrayList<Option>();
	@JsonProperty("type")
    private String mType;
    @JsonProperty("name")
    private String mName;
    @JsonProperty("title")
    private String mTitle;

    public ArrayList<Option> getOptions() {
        return mOptions;
    }
    public String getType() {
        return mType;
    }
    public String getName() {
        return mName;
    }
    public String getTitle() {
        return mTitle;
    }
}
