/*
 * Detailed content of an article, parsed from JSON whose keys are written in capitals. It covers
 * text such as name, title, lead text and descriptions, along with price, booking link, rating,
 * vote count and the free and recommended flags. It also holds three lists: feature values, event
 * occurrences and categories. Keys whose JSON shape is not fixed are typed Object, so they take a
 * map, list or plain value as sent. Each getter hands back the stored value itself, so changing a
 * returned list changes this object.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import se.solrovex.api.response.BaseResponse;

public class Field extends BaseResponse {
	private static final long serialVersionUID = -4444030993393904444L;
	@JsonProperty("ORIGIN")
    private String mORIGIN;
    /**
     * RATING and NUMBEROFVOTES are floats that stay 0 when their key is absent, so a missing
     * rating and a rating of 0 look the same.
     */
    @JsonProperty("RATING")
    private float mRATING;
    /**
     * Lists start empty, so FEATUREVALUES, EVENTOCCURRENCES and CATEGORIES do not come back null
     * when their key is missing from the JSON.
     */
    @JsonProperty("FEATUREVALUES")
    private ArrayList<FeatureValues> mFEATUREVALUES = new ArrayList<FeatureValues>();
    @JsonProperty("MULTIMEDIA")
    private Object mMULTIMEDIA;
    @JsonProperty("STATUS")
    private Object mSTATUS;
    @JsonProperty("DESCRIPTION")
    private String mDESCRIPTION;
    @JsonProperty("LEADTEXT")
    private String mLEADTEXT;
    @JsonProperty("BOOKATICKETLINK")
    private String mBOOKATICKETLINK;
    @JsonProperty("PRICE")
    private String mPRICE;
    @JsonProperty("BOOKINGID")
    private Object mBOOKINGID;
    @JsonProperty("NUMBEROFVOTES")
    private float mNUMBEROFVOTES;
    @JsonProperty("TAGS")
    private Object mTAGS;
    /**
     * FREE and RECOMMENDED default to false when their key is absent.
     */
    @JsonProperty("FREE")
    private boolean mFREE;
    @JsonProperty("EXTERNALSITEURL")
    private Object mEXTERNALSITEURL;
    @JsonProperty("RECOMMENDED")
    private boolean mRECOMMENDED;
    @JsonProperty("SECTIONADDITIONDATES")
    private Object mSECTIONADDITIONDATES;
    /**
     * Each element is one EventOccurrence, which carries its own booking link next to the
     * BOOKATICKETLINK held here.
     */
    @JsonProperty("EVENTOCCURRENCES")
    private ArrayList<EventOccurrence> mEVENTOCCURRENCES = new ArrayList<EventOccurrence>();
    @JsonProperty("ARTICLETITLE")
    private String mARTICLETITLE;
    @JsonProperty("SHORTDESCRIPTION")
    private String mSHORTDESCRIPTION;
    @JsonProperty("ORIGINID")
    private Object mORIGINID;
    @JsonProperty("NAME")
    private String mNAME;
    @JsonProperty("CATEGORIES")
    private ArrayList<String> mCATEGORIES = new ArrayList<String>();
    /**
     * Each getter carries the same JSON name as its field, so writing this object out through
     * Jackson uses the same capitalized keys.
     */
    @JsonProperty("ORIGIN")
    public String getORIGIN(){
    	return mORIGIN;
    }
    @JsonProperty("RATING")
    public float getRATING(){
    	return mRATING;
    }
    @JsonProperty("FEATUREVALUES")
    public ArrayList<FeatureValues> getFEATUREVALUES(){
    	return mFEATUREVALUES;
    }
    @JsonProperty("MULTIMEDIA")
    public Object getMULTIMEDIA(){
    	return mMULTIMEDIA;
    }
    @JsonProperty("STATUS")
    public Object getSTATUS(){
    	return mSTATUS;
    }
    @JsonProperty("DESCRIPTION")
    public String getDESCRIPTION(){
    	return mDESCRIPTION;
    }
    @JsonProperty("LEADTEXT")
    public String getLEADTEXT(){
    	return mLEADTEXT;
    }
    @JsonProperty("BOOKATICKETLINK")
    public String getBOOKATICKETLINK(){
    	return mBOOKATICKETLINK;
    }
    @JsonProperty("PRICE")
    public String getPRICE(){
    	return mPRICE;
    }
    @JsonProperty("BOOKINGID")
    public Object getBOOKINGID(){
    	return mBOOKINGID;
    }
    @JsonProperty("NUMBEROFVOTES")
    public float getNUMBEROFVOTES(){
    	return mNUMBEROFVOTES;
    }
    @JsonProperty("TAGS")
    public Object getTAGS(){
    	return mTAGS;
    }
    @JsonProperty("FREE")
    public boolean getFREE(){
    	return mFREE;
    }
    @JsonProperty("EXTERNALSITEURL")
    public Object getEXTERNALSITEURL(){
    	return mEXTERNALSITEURL;
    }
    @JsonProperty("RECOMMENDED")
    public boolean getRECOMMENDED(){
    	return mRECOMMENDED;
    }
    @JsonProperty("SECTIONADDITIONDATES")
    public Object getSECTIONADDITIONDATES(){
    	return mSECTIONADDITIONDATES;
    }
    @JsonProperty("EVENTOCCURRENCES")
    public ArrayList<EventOccurrence> getEVENTOCCURRENCES(){
    	return mEVENTOCCURRENCES;
    }
    @JsonProperty("ARTICLETITLE")
    public String getARTICLETITLE(){
    	return mARTICLETITLE;
    }
    @JsonProperty("SHORTDESCRIPTION")
    public String getSHORTDESCRIPTION(){
    	return mSHORTDESCRIPTION;
    }
    @JsonProperty("ORIGINID")
    public Object getORIGINID(){
    	return mORIGINID;
    }
    @JsonProperty("CATEGORIES")
    public ArrayList<String> getCATEGORIES(){
    	return mCATEGORIES;
    }
    @JsonProperty("NAME")
    public String getNAME(){
    	return mNAME;
    }
}
