package se.evrato.communicator.model.response;

import java.util.HashMap;
import java.util.Map;

public enum Status {

    SUCCESS("success"),
    CONNECTION_ERROR("connection_error"),
    LOGIN_ERROR("login_error");

    private static final Map<String, Status> STRING_TO_ENUM = new HashMap<String, Status>();
    private static final int LONGEST_STRING;

    static {
        // LONGEST_STRING is the length of the longest status message, "connection_error" at 16
        // characters. It bounds the input that fromString will normalise.
        int longest = 0;
        for (Status e : values()) {
            for (final String m : e.getMessages()) {
                STRING_TO_ENUM.put(m, e);
                if (m.length() > longest) {
                    longest = m.length();
                }
            }
        }
        LONGEST_STRING = longest;
    }

    private String[] mMessages;

    private Status(final String... message) {
        mMessages = message;
    }

    private String[] getMessages() {
        return mMessages;
    }

    /**
     * Parse Status from a response string. Unknown or overly long strings
     * are treated as {@link #SUCCESS}.
     *
     * @param str the response string
     * @return the parsed Status
     */
    public static Status fromString(final String str) {
        Status result;

        // Cheap length limits come before trim and regex work. With 16, raw input of up to 32
        // characters passes if its trimmed form is 16 or shorter. A null str throws
        // NullPointerException.
        if (str.length() <= LONGEST_STRING * 2 && str.trim().length() <= LONGEST_STRING) {
            // Whitespace runs and other symbols become underscores, then the result is lowercased.
            // For example, " Login Error " becomes "login_error", which maps to LOGIN_ERROR.
            result = STRING_TO_ENUM.get(str.trim().replaceAll("\\s+", "_").replaceAll("[^a-zA-Z0-9_-]", "_")
                    .toLowerCase());
            if (result == null) {
                result = SUCCESS;
            }
        } else {
            result = SUCCESS;
        }

        return result;
    }

    /**
     * Check if the <code>Status</code> is {@link #SUCCESS}
     *
     * @return <code>true</code> if the Status is {@link #SUCCESS}, or
     * <code>false</code> otherwise
     */
    public boolean isOk() {
        return this == SUCCESS;
    }

}
