package se.evrato.communicator.model.response;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.IOException;
import java.io.Serializable;

import se.evrato.communicator.model.response.meta.Meta;

/**
 * Boolean response type. Used for "yes/no" or "success/fail" responses.
 */
@JsonDeserialize(using = BooleanResponse.Deserializer.class)
public final class BooleanResponse implements Serializable, Comparable<Boolean>, Response {

    private static final long serialVersionUID = 3434203103759431375L;

    public static final Class<BooleanResponse> TYPE = (Class<BooleanResponse>) new boolean[0].getClass()
            .getComponentType();

    /**
     * These are shared instances. Meta can be set only once, so a setMeta call on TRUE or FALSE
     * applies to every user of that instance, and any later call throws IllegalStateException.
     */
    public static final BooleanResponse TRUE = new BooleanResponse(true);
    public static final BooleanResponse FALSE = new BooleanResponse(false);

    private final ResponseDelegate mDelegate = new ResponseDelegate();
    private final boolean value;

    /**
     * Unboxes the argument, so a null Boolean throws NullPointerException.
     */
    public BooleanResponse(final Boolean value) {
        this.value = value;
    }

    public BooleanResponse(final boolean value) {
        this.value = value;
    }

    @Override
    public Meta getMeta() {
        return mDelegate.getMeta();
    }

    @Override
    public void setMeta(Meta meta) {
        mDelegate.setMeta(meta);
    }

    /**
     * Allocates a <tt>BooleanResponse</tt> object representing the
     * parsed <tt>string</tt> argument.
     */
    public BooleanResponse(final String string) {
        this(parseBoolean(string));
    }

    /**
     * Returns the value of this <tt>BooleanResponse</tt> object as a primitive
     * boolean.
     */
    public boolean booleanValue() {
        return value;
    }

    /**
     * Returns <tt>true</tt> if and only if the argument is not {@code null}
     * and is a <tt>BooleanResponse</tt> object that represents the same
     * <code>boolean</code> value as this object.
     */
    @Override
    public boolean equals(final Object o) {
        // Only the boolean value is compared; meta data is ignored. TRUE equals new
        // BooleanResponse(true) even when their meta differ.
        return o == this || o instanceof BooleanResponse && value == ((BooleanResponse) o).value;
    }

    /**
     * Compares this {@code BooleanResponse} instance with a {@code Boolean}.
     *
     * @param that
     *         the {@code Boolean} instance to be compared
     * @return zero if this object represents the same boolean value as the
     *         argument; a positive value if this
     *         object represents <em>true</em> and the argument represents
     *         <em>false</em>; and a negative value if this object represents
     *         <em>false</em> and the argument represents <em>true</em>
     * @throws NullPointerException
     *         if the argument is <em>null</em>
     */
    public int compareTo(final Boolean that) {

        if (that == null) {
            throw new NullPointerException();
        }

        // Orders false before true. For example, TRUE compared with Boolean.FALSE gives 1, and
        // FALSE compared with Boolean.TRUE gives -1.
        return value == that.booleanValue() ? 0 : value ? 1 : -1;
    }

    /**
     * Returns a hash code for this <tt>BooleanResponse</tt> object.
     */
    @Override
    public int hashCode() {
        // Uses the same constants as java.lang.Boolean.hashCode. It must stay in line with equals,
        // which looks only at value.
        return value ? 1231 : 1237;
    }

    /**
     * Returns a <tt>String</tt> object representing this boolean. If
     * the value is <em>true</em>, then the string {@code "true"}
     * will be returned, otherwise the string {@code "false"} will be returned.
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }

    /**
     * Returns <tt>true</tt> if and only if the system property named by
     * the argument exists and is equal to, ignoring case, the string
     * {@code "true"}.
     *
     * @param name
     *         the name of the system property.
     * @return the {@code boolean} value of the system property, or
     *         {@code false} if {@code name} is {@code null} or empty.
     */
    public static boolean getBoolean(final String name) {
        boolean result = false;

        // A null or empty name returns false without reading any system property.
        if (name != null && name.length() != 0) {
            String aString = System.getProperty(name);
            result = parseBoolean(aString);
        }

        return result;
    }

    /**
     * Parse the string argument as a boolean. The {@code boolean}
     * returned represents the value {@code true} if the string argument
     * is not {@code null} and is equal, ignoring case, to the string
     * {@code "true"}.<p>
     * Example: {@code BooleanResponse.parseBoolean("True")} returns {@code true}.<br>
     * Example: {@code BooleanResponse.parseBoolean("yes")} returns {@code false}.
     *
     * @param s
     *         the {@code String} containing the boolean
     *         representation to be parsed
     * @return the boolean represented by the string argument
     */
    public static boolean parseBoolean(String s) {
        // A null argument gives false. Only "true" in any letter case gives true.
        return "true".equalsIgnoreCase(s);
    }

    /**
     * Returns a {@code String} object representing the
     * specified {@code boolean}.  If the specified {@code boolean} is
     * {@code true}, then the string {@code "true"} will be returned,
     * otherwise the string {@code "false"} will be returned.
     *
     * @param b
     *         the boolean to be converted
     * @return the string representation of the specified {@code boolean}
     */
    public static String toString(boolean b) {
        return String.valueOf(b);
    }

    /**
     * Returns a {@code BooleanResponse} instance representing the specified
     * {@code boolean} value.
     * If the specified {@code boolean} value is {@code true}, this method returns {@link #TRUE};
     * if it is {@code false}, this method returns {@link #FALSE}.
     *
     * @param b
     *         a boolean value.
     * @return a <tt>BooleanResponse</tt> instance representing {@code b}.
     */
    public static BooleanResponse valueOf(boolean b) {
        return (b ? TRUE : FALSE);
    }

    /**
     * Returns a {@code BooleanResponse} instance representing the specified
     * {@code String}.
     * If the specified {@code String} is the string {@code "true"}, ignoring case, this method returns {@link #TRUE};
     * otherwise it returns {@link #FALSE}.
     *
     * @param b
     *         a string.
     * @return a <tt>BooleanResponse</tt> instance representing {@code b}.
     */
    public static BooleanResponse valueOf(final String b) {
        return (parseBoolean(b) ? TRUE : FALSE);
    }

    public Boolean toBoolean(){
        return this.value;
    }

    public static final class Deserializer extends JsonDeserializer<BooleanResponse> {

        @Override
        public BooleanResponse deserialize(final JsonParser jp, final DeserializationContext context)
                throws IOException, JsonProcessingException {
            // Builds a new instance rather than reusing TRUE or FALSE, so each parsed response
            // holds its own meta. Jackson converts tokens that are not booleans where it can and
            // otherwise returns false.
            return new BooleanResponse(jp.getValueAsBoolean());
        }
    }
}
