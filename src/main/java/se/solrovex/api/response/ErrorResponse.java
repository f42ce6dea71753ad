/*
 * Models an error response body: Jackson fills the message and the error string, and the setter
 * turns that string into an ErrorCode constant through a lookup map built once from all constants.
 * Strings not in the map become UNKNOWN_ERROR_CODE and are logged as warnings. Each constant
 * carries a string resource id, which the Context-taking toString overloads resolve into display
 * text.
 */
package se.solrovex.api.response;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.HashMap;
import java.util.Map;

import se.solrovex.R;

public class ErrorResponse extends BaseResponse {
    private static final long serialVersionUID = 8135431670575689379L;

    @JsonProperty("message")
    private String mMessage;

    /**
     * Stays UNKNOWN_ERROR_CODE when the body has no error field, since Jackson then never calls
     * the setter.
     */
    private ErrorCode mErrorCode = ErrorCode.UNKNOWN_ERROR_CODE;

    @JsonSetter("error")
    public void setErrorCode(String errorCode) {
        mErrorCode = ErrorCode.fromString(errorCode);
        if (mErrorCode == ErrorCode.UNKNOWN_ERROR_CODE) {
            Log.w("AoS", "Unknown error code: " + errorCode);
        }
    }

    @JsonProperty("error")
    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    public enum ErrorCode {
        FACEBOOK_CONNECT_ERROR("FACEBOOK_CONNECT_ERROR", R.string.app_name),
        FACEBOOK_ID_IN_USE("FACEBOOK_ID_IN_USE", R.string.app_name),
        INVALID_FACEBOOK_ACCESS_TOKEN("INVALID_FACEBOOK_ACCESS_TOKEN", R.string.app_name),
        INVALID_FACEBOOK_TOKEN("INVALID_FACEBOOK_TOKEN", R.string.app_name),
        INVALID_FIRSTNAME("INVALID_FIRSTNAME", R.string.app_name),
        INVALID_LASTNAME("INVALID_LASTNAME", R.string.app_name),
        INVALID_SESSION("INVALID_SESSION", R.string.app_name),
        INVALID_USER_ID("INVALID_USER_ID", R.string.app_name),
        UNAUTHORIZED("UNAUTHORIZED", R.string.app_name),
        USER_NOT_FOUND("USER_NOT_FOUND", R.string.app_name),
        USER_ALREADY_REGISTERED("USER_ALREADY_REGISTERED", R.string.app_name),
        DISALLOWED_NAME("DISALLOWED_NAME", R.string.app_name),

        UNKNOWN_ERROR_CODE("UNKNOWN_ERROR_CODE", R.string.app_name);

        /**
         * Keyed by toString, which returns the constructor's code string, so fromString matches a
         * string such as "INVALID_SESSION" exactly and case-sensitively.
         */
        private static final Map<String, ErrorCode> stringToEnum = new HashMap<>();

        static {
            ErrorCode[] codes = ErrorCode.values();
            for (ErrorCode e : codes) {
                stringToEnum.put(e.toString(), e);
            }
        }

        private String errorStringId;
        private int errorMessageResId;

        private ErrorCode(String errorStringId, int errorStrId) {
            this.errorStringId = errorStringId;
            this.errorMessageResId = errorStrId;
        }

        public int getMessageResId() {
            return errorMessageResId;
        }

        @Override
        public String toString() {
            return errorStringId;
        }

        /**
         * Null or unmatched input, such as "invalid_session", yields UNKNOWN_ERROR_CODE rather
         * than null; HashMap accepts the null lookup and returns null for it.
         */
        public static ErrorCode fromString(String str) {
            ErrorCode result = stringToEnum.get(str);
            if (result == null) {
                result = UNKNOWN_ERROR_CODE;
            }

            return result;
        }

        /**
         * Resolves a raw code string straight to text; an unmatched string resolves
         * UNKNOWN_ERROR_CODE's resource.
         */
        public static String toString(Context context, String errorString) {
            ErrorCode error = ErrorCode.fromString(errorString);
            return context.getResources().getString(error.getMessageResId());
        }

        public String toString(Context context) {
            return context.getResources().getString(getMessageResId());
        }
    }
}
