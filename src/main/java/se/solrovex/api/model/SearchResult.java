package se.solrovex.api.model;

import android.text.Html;

import com.fasterxml.jackson.annotation.JsonProperty;

import se.solrovex.api.response.BaseResponse;

/**
 * One search hit, such as a place or event, mapped field by field from the API JSON.
 */
public class SearchResult extends BaseResponse {

	private static final long serialVersionUID = -2440312113309608573L;
	@JsonProperty("shortdescription")
    private String mShortdescription;
    /**
     * Coordinates and distance stay strings as received; callers must parse them and deal with
     * null or non-numeric text.
     */
    @JsonProperty("geolatitude")
    private String mGeolatitude;
    @JsonProperty("category")
    private String mCategory;
    @JsonProperty("recommended")
    private boolean mRecommended;
    @JsonProperty("bookaticketlink")
    private String mBookaticketlink;
    @JsonProperty("review_type")
    private String mReviewType;
    @JsonProperty("rating")
    private int    mRating;
    @JsonProperty("bookatablelink")
    private String mBookatablelink;
    @JsonProperty("review_url")
    private String mReviewUrl;
    @JsonProperty("zipcode")
    private String mZipcode;
    @JsonProperty("description")
    private String mDescription;
    @JsonProperty("name")
    private String mName;
    @JsonProperty("type")
    private String mType;
    /**
     * hittax and hittay are kept as they are, defaulting to 0 when absent.
     */
    @JsonProperty("hittax")
    private long   mHittax;
    @JsonProperty("hittay")
    private long   mHittay;
    @JsonProperty("city")
    private String mCity;
    @JsonProperty("id")
    private String mId;
    @JsonProperty("leadtext")
    private String mLeadtext;
    @JsonProperty("url")
    private String mUrl;
    @JsonProperty("streetaddress")
    private String mStreetaddress;
    @JsonProperty("numberofvotes")
    private long   mNumberofvotes;
    @JsonProperty("title")
    private String mTitle;
    @JsonProperty("district")
    private String mDistrict;
    /**
     * Null when the JSON has no "related" object.
     */
    @JsonProperty("related")
    private Related mRelated;
    @JsonProperty("bookingid")
    private String mBookingid;
    @JsonProperty("eventoccurrences")
    private EventOccurrences mEventoccurrences;
    @JsonProperty("geolongitude")
    private String mGeolongitude;
    @JsonProperty("distanceInKm")
    private String mDistanceInKm;

    /**
     * These two public fields carry no JSON annotation and are not set by this class. Jackson may
     * still map public fields named "mIsRelation" or "index" if such keys appear.
     */
    public boolean mIsRelation = false;
    public int index = 0;

    /**
     * @return the numberofvotes
     */
    public long getNumberofvotes() {
        return mNumberofvotes;
    }
    /**
     * @return the bookaticketlink
     */
    public String getBookaticketlink() {
        return mBookaticketlink;
    }
    /**
     * @return the description
     */
    public String getDescription() {
        return mDescription;
    }
    /**
     * @return the eventoccurrences
     */
    public EventOccurrences getEventoccurrences() {
        return mEventoccurrences;
    }
    /**
     * @return the bookingid
     */
    public String getBookingid() {
        return mBookingid;
    }
    /**
     * @return the bookatablelink
     */
    public String getBookatablelink() {
        return mBookatablelink;
    }
    /**
     * @return the reviewUrl
     */
    public String getReviewUrl() {
        return mReviewUrl;
    }
    /**
     * @return the reviewType
     */
    public String getReviewType() {
        return mReviewType;
    }
    /**
     * @return the name
     */
    public String getName() {
        return mName;
    }
    /**
     * @return the category
     */
    public String getCategory() {
        return mCategory;
    }
    /**
     * @return the city
     */
    public String getCity() {
        return mCity;
    }
    /**
     * @return the title
     */
    public String getTitle() {
        return mTitle;
    }
    /**
     * @return the district
     */
    public String getDistrict() {
        return mDistrict;
    }

    /**
     * @return the rating
     */
    public int getRating() {
        return mRating;
    }
    /**
     * @return the url
     */
    public String getUrl() {
        return mUrl;
    }
    /**
     * @return the leadtext
     */
    public String getLeadtext() {
        return mLeadtext;
    }
    /**
     * @return the shortdescription
     */
    public String getShortdescription() {
        // Parses the stored text as HTML and returns the plain text, so tags are dropped and
        // entities such as &amp; become characters. This runs on every call, and null stays null.
        return mShortdescription != null ? Html.fromHtml(mShortdescription).toString() : mShortdescription ;
    }
    /**
     * @return the zipcode
     */
    public String getZipcode() {
        return mZipcode;
    }
    /**
     * @return the related
     */
    public Related getRelated() {
        return mRelated;
    }
    /**
     * @return the recommended
     */
    public boolean getRecommended() {
        // Missing "recommended" reads as false; a missing rating or vote count reads as 0.
        return mRecommended;
    }
    /**
     * @return the geolatitude
     */
    public String getGeolatitude() {
        return mGeolatitude;
    }
    /**
     * @return the streetaddress
     */
    public String getStreetaddress() {
        return mStreetaddress;
    }
    /**
     * @return the hittax
     */
    public long getHittax() {
        return mHittax;
    }
    /**
     * @return the hittay
     */
    public long getHittay() {
        return mHittay;
    }
    /**
     * @return the type
     */
    public String getType() {
        return mType;
    }
    /**
     * @return the id
     */
    public String getId() {
        return mId;
    }
	
    public String getGeolongitude() {
        return mGeolongitude;
    }
    
    public String getDistanceInKm() {
        return mDistanceInKm;
    }
}
