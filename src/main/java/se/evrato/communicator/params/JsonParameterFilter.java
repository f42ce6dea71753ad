/*
 * Turns request parameter values into strings, writing non-String values as JSON when Jackson can
 * serialize their class.
 */
package se.evrato.communicator.params;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonParameterFilter extends StringParameterFilter {
	final private ObjectMapper mMapper;
	
	public JsonParameterFilter() {
		this(new ObjectMapper());
	}
	
	public JsonParameterFilter(ObjectMapper objectMapper) {
		mMapper = objectMapper;
	}
	
	@Override
	public String getValueString(String key, Object value) {
		// Null stays null and Strings pass through unquoted; a List of 1 and 2 becomes [1,2];
		// anything else falls back to toString.
		return value == null 
			? null 
			: (value instanceof String)
				? (String) value
				: mMapper.canSerialize(value.getClass())
					? getJsonValue(value)
					: value.toString();
	}
	
	private String getJsonValue(Object value) {
		try {
			return mMapper.writeValueAsString(value);
		} catch (JsonProcessingException ignored) {
			return value.toString();
		}
	}
}
