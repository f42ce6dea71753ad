/*
 * Response body of the menu request: the top-level menu items under menuItems, each of which may
 * hold its own sub-items.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import se.solrovex.api.response.BaseResponse;

public class AoSMenu extends BaseResponse {

    private static final long serialVersionUID = 5475757188181391394L;

    @JsonProperty("menuItems")
    ArrayList<AoSMenuItem> mMenuItems = new ArrayList<AoSMenuItem>();

    public ArrayList<AoSMenuItem> getMenuItems() {
        return mMenuItems;
    }

}
