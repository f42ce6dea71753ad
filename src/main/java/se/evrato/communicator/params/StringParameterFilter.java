/*
 * Copies a parameter map into a new map of strings, converting each value with getValueString,
 * which subclasses override.
 */
package se.evrato.communicator.params;

import java.util.LinkedHashMap;
import java.util.Map;

public class StringParameterFilter implements ParameterFilter<String> {
	@Override
	public Map<String, String> filterParameters(String uri, Map<String, ? extends Object> parameters) {
		final Map<String, String> params;
		// A null map gives null, not an empty map.
		if (parameters == null) {
			params = null;
		} else {
			// LinkedHashMap keeps the input map's iteration order.
			params = new LinkedHashMap<String, String>(parameters.size());
			for (Map.Entry<String, ? extends Object> entry : parameters.entrySet()) {
				 final String key = entry.getKey();
				 params.put(key, getValueString(key, entry.getValue()));
			}
		}
		return params;
	}
	
	public String getValueString(String key, Object value) {
		return value == null ? null : value.toString();
	}
}
