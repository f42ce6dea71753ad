/*
 * Carries a decimal value as a BigDecimal subclass, so it can be used directly in arithmetic, and
 * attaches Meta through a ResponseDelegate. Jackson builds it through the nested Deserializer,
 * which accepts both JSON numbers and JSON strings holding a number.
 */
package se.evrato.communicator.model.response;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.IOException;
import java.math.BigDecimal;

import se.evrato.communicator.model.response.meta.Meta;

/**
 * Decimal response type
 *
 */
@JsonDeserialize(using = DecimalResponse.Deserializer.class)
public final class DecimalResponse extends BigDecimal implements Response {

    private static final long serialVersionUID = -1051391125560756957L;

    /**
     * Holds the Meta under the ResponseDelegate rule: once a non-null Meta is stored, a further
     * setMeta throws IllegalStateException.
     */
    private final ResponseDelegate mDelegate = new ResponseDelegate();

    public DecimalResponse(String string) {
        super(string);
    }

    public DecimalResponse(BigDecimal decimal) {
        // Rebuilds the same value and scale from the unscaled digits, e.g. 1.50 gives unscaled 150
        // with scale 2, so trailing zeros are kept.
        super(decimal.unscaledValue(), decimal.scale());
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
     * Custom deserializer which uses the BigDecimal value for numeric JSON
     * tokens and the raw string value for tokens of other types.
     */
    public static final class Deserializer extends JsonDeserializer<DecimalResponse> {

        @Override
        public DecimalResponse deserialize(final JsonParser jp, final DeserializationContext context)
                throws IOException, JsonProcessingException {
            // A string token such as "2.5" goes through the String constructor, which throws
            // NumberFormatException when the text is not a valid decimal.
            return jp.getCurrentToken().isNumeric() ? new DecimalResponse(jp.getDecimalValue())
                    : new DecimalResponse(jp.getValueAsString());
        }
    }

}
