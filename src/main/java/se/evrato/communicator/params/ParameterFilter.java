/*
 * Converts a request's parameter map, for a given URI, into typed values.
 */
package se.evrato.communicator.params;

import java.util.Map;

public interface ParameterFilter<VALUE> {
	Map<String, VALUE> filterParameters(String uri, Map<String, ? extends Object> request);
}
