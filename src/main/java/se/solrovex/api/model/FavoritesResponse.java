/*
 * Body of the favourites request: the entries under the favourites key as Favorite objects. The
 * list starts empty, so a response lacking that key still gives an empty list.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import se.solrovex.api.response.BaseResponse;

public class FavoritesResponse extends BaseResponse {
	private static final long serialVersionUID = -172702161201112371L;
	@JsonProperty("favourites")
    private ArrayList<Favorite> mFavorites = new ArrayList<Favorite>();
	public FavoritesResponse(){};
	
    @JsonProperty("favourites")
    public ArrayList<Favorite> getFavorites() {
        return mFavorites;
    }

}
