/*
 * Carries an arbitrary-size integer as a BigInteger subclass and keeps Meta through a
 * ResponseDelegate. The nested Deserializer lets Jackson accept both JSON numbers and JSON strings
 * holding digits.
 */
package se.evrato.communicator.model.response;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.IOException;
import java.math.BigInteger;

import se.evrato.communicator.model.response.meta.Meta;

/**
 * Integer response type
 *
 */
@JsonDeserialize(using = IntegerResponse.Deserializer.class)
public final class IntegerResponse extends BigInteger implements Response {

    private static final long serialVersionUID = -3916116145671780409L;

    private final ResponseDelegate mDelegate = new ResponseDelegate();

    public IntegerResponse(String string) {
        super(string);
    }

    public IntegerResponse(BigInteger integer) {
        // Copies the value via its two's-complement byte form, which the BigInteger(byte[])
        // constructor reads back unchanged; e.g. -1 becomes the single byte 0xFF and returns to
        // -1.
        super(integer.toByteArray());
    }

    @Override
    public Meta getMeta() {
        return mDelegate.getMeta();
    }

    @Override
    public void setMeta(Meta meta) {
        mDelegate.setMeta(meta);
    }

    public static final class Deserializer extends JsonDeserializer<IntegerResponse> {

        @Override
        public IntegerResponse deserialize(final JsonParser jp, final DeserializationContext context)
                throws IOException, JsonProcessingException {
            // Non-numeric tokens go through the String constructor, which throws
            // NumberFormatException unless the text is a decimal integer such as "42".
            return jp.getCurrentToken().isNumeric() ? new IntegerResponse(jp.getBigIntegerValue())
                    : new IntegerResponse(jp.getValueAsString());
        }
    }

}
