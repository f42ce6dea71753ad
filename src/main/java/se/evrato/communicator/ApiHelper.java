/*
 * Builds Apache HttpClient requests for a JSON API and wraps them in Request.Builder objects,
 * together with a Communicator, model classes, a parser and listeners. Every get, post, put,
 * delete and getString overload delegates down a chain to one final variant. That variant creates
 * the Request.Builder and passes it an HttpRequestFactory whose build() calls back into the raw
 * get, post, put and delete methods. The raw methods run the optional ParameterFilter and then
 * either place parameters in the query string (GET, DELETE) or in a UTF-8 form body (POST, PUT),
 * or serialize an object body with the JSON parser's ObjectMapper. Because the factories call back
 * only when build() runs, the filter, prepareRequest hook and ObjectMapper in effect at that
 * moment are the ones used. The Communicator and parser, by contrast, are fixed when the
 * Request.Builder is created.
 */
package se.evrato.communicator;

import android.net.Uri;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

import se.evrato.communicator.Request.Builder;
import se.evrato.communicator.Request.HttpRequestFactory;
import se.evrato.communicator.listener.ResponseListener;
import se.evrato.communicator.model.response.Response;
import se.evrato.communicator.model.response.StringResponse;
import se.evrato.communicator.model.response.meta.Meta;
import se.evrato.communicator.params.ParameterFilter;
import se.evrato.communicator.parser.JsonResponseParser;
import se.evrato.communicator.parser.StringResponseParser;
import se.evrato.communicator.support.droidkit.app.CommunicatorApplicationContextHelper;

/**
 * Helper class for interacting with the API.
 */
public class ApiHelper {

	/**
	 * Only rel reads this field. The raw request methods use their uri argument exactly as given,
	 * so a relative endpoint has to be turned into a full URL with rel before it is passed to get,
	 * post, put or delete.
	 */
	private String mBaseUrl;

	/**
	 * Optional filter that may return a different parameter map before a GET, DELETE or form
	 * POST/PUT is built. No constructor assigns it, so it stays null, and parameters pass through
	 * unchanged, until setParameterFilter is called. It is read each time a factory builds a
	 * request, not when a Request.Builder is created.
	 */
	private ParameterFilter<?> mParameterFilter;

	/**
	 * Handed to every Request.Builder when it is created, and used by clearCookies. Replacing it
	 * with setCommunicator only affects builders created afterwards, because earlier builders
	 * already hold the instance they were given.
	 */
	private Communicator mCommunicator;

	/**
	 * Has two roles. It is passed to Request.Builder for JSON responses, and its ObjectMapper
	 * serializes non-String request bodies in setEntity and non-String keys in paramPairs.
	 */
	private JsonResponseParser mJsonResponseParser;
	/**
	 * Only the getString overloads pass this parser, and they use StringResponse as both the
	 * success and the error model.
	 */
	private StringResponseParser mStringResponseParser;

	/**
	 * One empty map is shared by the overloads that take no parameters. The same instance is
	 * handed to the ParameterFilter for every such request, instead of a new map per call. The
	 * paths that pass null parameters instead get a new LinkedHashMap inside get, post, put or
	 * delete.
	 */
	private static final Map<String, Object> NO_PARAMS = new HashMap<String, Object>();

	/**
	 * Constructor
	 * @param baseUrl The base URL that will be extended by the relative paths for building the endpoint URL.
	 * @param debug A boolean indicating if the application is in debug mode.
	 * @param apiVersion The API version passed to the Communicator.
	 */
	public ApiHelper(final String baseUrl, final boolean debug, final int apiVersion) {
		// Creates its own Communicator from the context returned by
		// CommunicatorApplicationContextHelper. The Communicator constructor takes apiVersion
		// before debug, which is the reverse of this constructor's parameter order. The call then
		// delegates to the two-argument constructor, which adds the default parsers.
		this(baseUrl, new Communicator(CommunicatorApplicationContextHelper.getApplicationContextDontThrow(), apiVersion, debug));
	}

	/**
	 * Constructor
	 * @param baseUrl The base URL that will be extended by the relative paths for building endpoint URLs
	 * @param communicator The Communicator instance to use for performing requests.
	 */
	public ApiHelper(final String baseUrl, final Communicator communicator) {
		// Supplies a new JsonResponseParser as the default and continues down the chain toward the
		// constructor that assigns the fields.
		this(baseUrl, communicator, new JsonResponseParser());
	}

	/**
	 * Constructor
	 * @param baseUrl The base URL that will be extended by the relative paths for building endpoint URLs
	 * @param communicator The Communicator instance to use for performing requests.
	 * @param parser The JsonResponseParser to use for parsing JSON responses.
	 */
	public ApiHelper(final String baseUrl, final Communicator communicator, final JsonResponseParser parser) {
		// Supplies a new StringResponseParser as the default and hands over to the constructor
		// that assigns every field.
		this(baseUrl, communicator, parser, new StringResponseParser());
	}

	/**
	 * Constructor
	 * @param baseUrl The base URL that will be extended by the relative paths for building endpoint URLs
	 * @param communicator The Communicator instance to use for performing requests.
	 * @param jsonParser The JsonResponseParser to use for parsing JSON responses.
	 * @param stringParser The StringResponseParser to use for StringResponses
	 */
	public ApiHelper(final String baseUrl, final Communicator communicator, final JsonResponseParser jsonParser, final StringResponseParser stringParser) {
		// Only these four fields are assigned here, so mParameterFilter starts as null. None of
		// the arguments is checked for null.
		mBaseUrl = baseUrl;
		mCommunicator = communicator;
		mJsonResponseParser = jsonParser;
		mStringResponseParser = stringParser;
	}

	/**
	 * @return The base URL used by ApiHelper
	 */
	public String getBaseUrl() {
		// Returns the value as last set, without the path segments rel adds.
		return mBaseUrl;
	}

	/**
	 * Changes the base URL.
	 * @param baseUrl The new base URL.
	 */
	public void setBaseUrl(String baseUrl) {
		// Affects only later calls to rel. URL strings already produced, and factories that
		// captured them, keep the old base.
		mBaseUrl = baseUrl;
	}

	/**
	 * @return The parameter filter used by this ApiHelper.
	 */
	public ParameterFilter<?> getParameterFilter() {
		// Null until setParameterFilter has been called, because no constructor assigns it.
		return mParameterFilter;
	}

	/**
	 * Sets the parameter filter.
	 * @param parameterFilter The parameter filter.
	 * @return The same instance of the helper
	 */
	public ApiHelper setParameterFilter(ParameterFilter<?> parameterFilter) {
		// Returns this so calls can be chained. Request factories call back into this helper when
		// build() runs, so the new filter also applies to Request.Builder objects created before
		// this call whose requests have not been built yet.
		mParameterFilter = parameterFilter;
		return this;
	}

	/**
	 * @return The Communicator instance used by the helper
	 */
	public Communicator getCommunicator() {
		// Returns the instance that clearCookies and newly created builders use.
		return mCommunicator;
	}

	/**
	 * Will attempt to set the {@link Communicator} instance that will be used by the helper.
	 * @param communicator The Communicator instance
	 * @return The same instance of the helper
	 */
	public ApiHelper setCommunicator(Communicator communicator) {
		// Builders created before this call keep the previous Communicator. clearCookies and all
		// later builders use this one.
		this.mCommunicator = communicator;
		return this;
	}

	/**
	 * @return The parser used for parsing the JSON data
	 */
	public JsonResponseParser getJsonResponseParser() {
		// The same object whose ObjectMapper serializes request bodies and paramPairs keys.
		return mJsonResponseParser;
	}

	/**
	 * Will attempt to set the {@link JsonResponseParser} that will be used for parsing JSON data.
	 * @param parser The parser to set
	 * @return The same instance of the helper
	 */
	public ApiHelper setJsonResponseParser(JsonResponseParser parser) {
		// The change takes effect at two different times. Request.Builder objects created earlier
		// keep the parser they were given for responses. Their request factories, however, call
		// setEntity at build time, and setEntity uses this new parser's ObjectMapper to serialize
		// bodies.
		this.mJsonResponseParser = parser;
		return this;
	}

	/**
	 * @return The parser used for parsing the String data
	 */
	public StringResponseParser getStringResponseParser() {
		// Returns the parser passed to each Request.Builder created by getString.
		return mStringResponseParser;
	}

	/**
	 * Sets the {@link StringResponseParser}
	 * @param parser the {@link StringResponseParser} instance
	 * @return The same instance of the helper
	 */
	public ApiHelper setStringResponseParser(StringResponseParser parser) {
		// Only Request.Builder objects created by getString after this call receive the new
		// parser.
		this.mStringResponseParser = parser;
		return this;
	}

	/**
	 * Clears the cookies of the Communicator.
	 */
	public void clearCookies() {
		// Delegates to whichever Communicator is current at the moment of the call, not the one
		// held by existing builders.
		mCommunicator.clearCookies();
	}

	/**
	 * Override this method to modify your requests before they're sent. The default implementation is no-op.
	 * @param request The request.
	 */
	protected void prepareRequest(HttpUriRequest request) { }

	/**
	 * Attaches a body to a POST or PUT, in one of three ways. A null entity leaves the request
	 * without a body. An HttpEntity, such as the form entity built by post(String, Map), is
	 * attached unchanged with no header change. Anything else becomes a UTF-8 StringEntity with a
	 * JSON content type. The method is package-private and is reached through post(String, Object)
	 * and put(String, Object).
	 */
	void setEntity(final HttpEntityEnclosingRequestBase req, final Object entity) {
		if (entity != null) {
			// A ready HttpEntity carries its own content type, for example the form type of
			// UrlEncodedFormEntity, so the JSON header below is not applied to it.
			if (entity instanceof HttpEntity) {
				req.setEntity((HttpEntity)entity);
			} else {
				try {
					// A String is sent verbatim, so prebuilt JSON text such as {"id":5} is not
					// quoted a second time. Any other object is written by the ObjectMapper; for
					// example, a Map holding id=5 becomes the text {"id":5}.
					HttpEntity ent = new StringEntity(entity instanceof String ? (String)entity : mJsonResponseParser.getObjectMapper().writeValueAsString(entity), "UTF-8");
					// The header is set only on this branch, after serialization has worked. If
					// serialization throws, the caller gets the failure.
					req.setHeader("Content-Type", "application/json; charset=UTF-8");
					req.setEntity(ent);
				}
				catch (java.nio.charset.UnsupportedCharsetException e) {
					// If the UTF-8 charset is unavailable, only a trace is printed and neither the
					// header nor an entity is set, so the request carries no body.
					e.printStackTrace();
				}
				catch (JsonProcessingException e) {
					// Serialization failures are rethrown unchecked. They therefore surface from
					// post, put or the factory's build() instead of producing a request with an
					// empty body.
					throw new IllegalArgumentException(e);
				}
			}
		}
	}

	/**
	 * Appends the segments of the given path to the base URL.
	 */
	public String rel(String path) {
		// Starts from the current base URL. Its scheme, host, existing path and any query are
		// kept, and the new segments are added after the existing path.
		Uri.Builder b = Uri.parse(mBaseUrl).buildUpon();
		// String.split drops trailing empty strings, so the path users/42/ gives the segments
		// users and 42, and the result is the base URL followed by /users/42.
		for (String pathComp : path.split("/")) {
			// appendPath encodes each segment, so a space or question mark inside a segment is
			// escaped instead of starting a query. Slashes never reach this call because split has
			// already removed them.
			b.appendPath(pathComp);
		}
		return b.build().toString();
	}

	/**
	 * Builds a map from alternating key/value arguments. Keys that aren't strings are serialized to JSON.
	 */
	public Map<String, Object> paramPairs(Object... kv) {
		// LinkedHashMap keeps the argument order. That order becomes the order of the query string
		// or form body when the map is passed to get, post, put or delete.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// The loop stops one element short of the end, so an odd-length argument list drops its
		// last, unpaired element; for example, paramPairs("a", 1, "b") gives only a=1. An empty
		// argument list returns an empty map.
		for (int i = 0; i < kv.length - 1; i += 2) {
			// A null key skips its whole pair, value included.
			if (kv[i] != null) {
				try {
					// A non-String key is written as JSON text by the ObjectMapper, so the Integer
					// 7 becomes the key 7. A String key is used as it is.
					Object key = kv[i] instanceof String ? kv[i] : mJsonResponseParser.getObjectMapper().writeValueAsString(kv[i]);
					// A repeated key replaces the earlier value but keeps the earlier position, so
					// paramPairs("a", 1, "a", 2) yields a single entry a=2.
					params.put((String)key, kv[i + 1]);
				} catch (Exception e) {
					// Any failure while building a key only prints a trace and drops that one
					// pair. The remaining pairs are still added.
					e.printStackTrace();
				}
			}
		}
		// The map is new on every call and can be modified freely before it is passed on.
		return params;
	}

	/**
	 * Returns a factory rather than a request, so each build() creates a fresh HttpGet with the
	 * filter and prepareRequest hook in effect at that moment.
	 */
	public final Request.HttpRequestFactory getBuilder(final String uri) {
		return new Request.HttpRequestFactory() {
			@Override
			public HttpUriRequest build() {
				// With no parameters, the query holds only what the filter adds.
				return get(uri);
			}
		};
	}

	/**
	 * The parameter map is captured by reference and not copied here, so entries changed before
	 * build() runs appear in the query string.
	 */
	public final Request.HttpRequestFactory getBuilder(final String uri, final Map<String, Object> parameters) {
		return new Request.HttpRequestFactory() {
			@Override
			public HttpUriRequest build() {
				// Dispatches to get(String, Map), which accepts a null map.
				return get(uri, parameters);
			}
		};
	}

	public final HttpGet get(final String uri) {
		// Passes null, which get(String, Map) replaces with an empty map. The filter therefore
		// still runs and can add query entries.
		return get(uri, (Map<String, ?>) null);
	}

	/**
	 * Creates an HttpGet from the specified {@link String url} and
	 * parameters. The parameters will be placed in the query
	 * part of the url. This method will pass the parameters through the
	 * {@link ParameterFilter} if one is set.
	 *
	 * @param uri Uri
	 * @param parameters Parameters
	 * @return An instance of {@link org.apache.http.client.methods.HttpGet}
	 */
	public final HttpGet get(final String uri, final Map<String, ?> parameters) {
		// A null map is replaced with a new empty LinkedHashMap, so neither the filter nor the
		// loop below sees null. The filter also receives the uri, and the map it returns, which
		// may be a different object, is the one that gets used.
		Map<String, ?> params = parameters != null ? parameters : new LinkedHashMap<String, Object>();
		// Without a filter, the caller's map is used unchanged and in its own iteration order.
		if (mParameterFilter != null) {
			//noinspection unchecked
			params = ((ParameterFilter<Object>)mParameterFilter).filterParameters(uri, params);
		}
		// The uri is taken as a complete URL and mBaseUrl is not consulted. Parameters are
		// appended after any query the uri already has.
		Uri.Builder b = Uri.parse(uri).buildUpon();
		for (Map.Entry<String, ?> e : params.entrySet()) {
			b.appendQueryParameter(e.getKey(), e.getValue() != null ? e.getValue().toString() : null);
		}
		String url = b.build().toString();
		HttpGet req = new HttpGet(url);
		// The hook runs last, on the finished request, so any headers it adds apply to every GET
		// built by this helper.
		prepareRequest(req);
		return req;
	}

	/**
	 * The payload is typed Object here, so build() always reaches post(String, Object). The
	 * payload is therefore sent as the body even when it is a Map, and only the Map-typed factory
	 * below produces a form body.
	 */
	public final HttpRequestFactory postBuilder(final String uri, final Object payload) {
		return new Request.HttpRequestFactory() {
			@Override
			public HttpUriRequest build() {
				// Each build() produces a new HttpPost, but the same payload object is reused and
				// serialized again on every call.
				return post(uri, payload);
			}
		};
	}

	/**
	 * The static type Map selects post(String, Map) in build(), which runs the filter and
	 * form-encodes the entries.
	 */
	public final HttpRequestFactory postBuilder(final String uri, final Map<String, Object> parameters) {
		return new Request.HttpRequestFactory() {
			@Override
			public HttpUriRequest build() {
				// Resolved at compile time to the Map overload because parameters is declared as a
				// Map.
				return post(uri, parameters);
			}
		};
	}

	/**
	 * Creates an HttpPost from the specified {@link String url}
	 * and payload. Use this method instead of
	 * {@link #post(String, java.util.Map)}
	 * if you want to supply JSON content in the body. The
	 * {@link ParameterFilter} does not have any effect here.
	 * @param uri Uri
	 * @param payload Payload
	 * @return An instance of {@link org.apache.http.client.methods.HttpPost}
	 */
	public final HttpPost post(final String uri, final Object payload) {
		// The uri is used as given, with no filter and no query parameters added.
		HttpPost req = new HttpPost(uri);
		// The hook runs before the body is attached. For a serialized object, the Content-Type set
		// by setEntity therefore replaces any Content-Type the hook set. For an HttpEntity or a
		// null payload, the hook's headers are left as they are.
		prepareRequest(req);
		// May throw IllegalArgumentException if the payload cannot be serialized to JSON.
		setEntity(req, payload);
		return req;
	}

	/**
	 * Creates an HttpPost from the specified {@link String url} and
	 * parameters. The parameters will be placed in the body
	 * part of the request. This method will pass the parameters through the
	 * {@link ParameterFilter} if one is set.
	 * <p/>
	 * <b>Note:</b> If you want to supply JSON
	 * content in the body, consider using {@link #post(String, Object)}
	 * and create the JSON content manually.
	 *
	 * @param uri Uri
	 * @param parameters Parameters
	 * @return An instance of {@link org.apache.http.client.methods.HttpPost}
	 */
	public final HttpPost post(final String uri, final Map<String, ?> parameters) {
		// Uses the same null handling and filtering as get(String, Map), but the entries go into
		// the body instead of the query string.
		Map<String, ?> params = parameters != null ? parameters : new LinkedHashMap<String, Object>();
		if (mParameterFilter != null) {
			//noinspection unchecked
			params = ((ParameterFilter<Object>)mParameterFilter).filterParameters(uri, params);
		}
		// The list follows the map's iteration order, so the body order matches the order of
		// insertion into a LinkedHashMap such as one from paramPairs.
		List<NameValuePair> entityParams = new ArrayList<NameValuePair>();
		for (Map.Entry<String, ?> e : params.entrySet()) {
			// Each value becomes its toString text, so the entries name=a and n=3 become the body
			// name=a&n=3, with the form content type that UrlEncodedFormEntity carries.
			entityParams.add(new BasicNameValuePair(e.getKey(), e.getValue() != null ? e.getValue().toString() : null));
		}
		// Stays null if UTF-8 is rejected. post(String, Object) then attaches no body, because
		// setEntity ignores null.
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(entityParams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// UrlEncodedFormEntity is not a Map, so this call resolves to post(String, Object), which
		// calls prepareRequest and then takes the HttpEntity branch of setEntity. prepareRequest
		// therefore runs once per form POST, after the filter.
		return post(uri, entity);
	}

	/**
	 * With neither parameters nor listeners, the call goes down the Collection-only chain.
	 */
	public final <T extends Response, E extends Response> Builder<T, E> get(final String uri, final Class<? extends T> responseModelClass, final Class<? extends E> errorModelClass) {
		// An empty listener list selects the Collection overload, which passes null parameters
		// onward. get(String, Map) later turns null into an empty map, so the result matches the
		// NO_PARAMS path.
		return get(uri, responseModelClass, errorModelClass, Collections.<ResponseListener<T, E>>emptyList());
	}

	public final <T extends Response, E extends Response> Builder<T, E> get(final String uri, final Class<? extends T> responseModelClass, final Class<? extends E> errorModelClass,
	                                                                        final ResponseListener<T, E> responseListener) {
		// An empty List does not fit a ResponseListener parameter, so this call resolves to the
		// five-argument overload below, which holds a listener and a collection.
		return get(uri, responseModelClass, errorModelClass, responseListener, Collections.<ResponseListener<T, E>>emptyList());
	}

	public final <T extends Response, E extends Response> Builder<T, E> get(final String uri, final Class<? extends T> responseModelClass, final Class<? extends E> errorModelClass,
	                                                                        final ResponseListener<T, E> responseListener, final ResponseListener<T, E> ... additionalListeners) {
		// Arrays.asList wraps the varargs array, so extra listeners reach the Request.Builder as a
		// list in argument order.
		return get(uri, responseModelClass, errorModelClass, responseListener, Arrays.asList(additionalListeners));
	}

	public final <T extends Response, E extends Response> Builder<T, E> get(final String uri, final Class<? extends T> responseModelClass, final Class<? extends E> errorModelClass,
	                                                                        final ResponseListener<T, E> responseListener, final Collection<ResponseListener<T, E>> responseListeners) {
		// Ends the listener chain without parameters. NO_PARAMS gives a query that holds only what
		// the filter adds. The Communicator and JSON parser are fixed now, while the HTTP request
		// waits for the factory's build().
		return new Request.Builder<T, E>(mCommunicator, responseModelClass, errorModelClass, getBuilder(uri, NO_PARAMS), mJsonResponseParser, responseListener, responseListeners);
	}

	public final Builder<StringResponse, StringResponse> getString(final String uri, final ResponseListener<StringResponse, StringResponse> responseListener) {
		// Delegates to the overload that takes a listener and a collection, with an empty
		// collection.
		return getString(uri, responseListener, Collections.<ResponseListener<StringResponse, StringResponse>>emptyList());
	}

	public final Builder<StringResponse, StringResponse> getString(final String uri,
	                                                               final ResponseListener<StringResponse, StringResponse> responseListener, final ResponseListener<StringResponse, StringResponse> ... additionalListeners) {
		// The extra listeners become a list in argument order.
		return getString(uri, responseListener, Arrays.asList(additionalListeners));
	}

	public final Builder<StringResponse, StringResponse> getString(final String uri,
	                                                               final ResponseListener<StringResponse, StringResponse> responseListener, final Collection<ResponseListener<StringResponse, StringResponse>> responseListeners) {
		// Passes the string parser, and StringResponse as both the success and the error model, so
		// error bodies get the same parser as successful ones. NO_PARAMS means only filter-added
		// query entries appear.
		return new Request.Builder<StringResponse, StringResponse>(mCommunicator, StringResponse.class, StringResponse.class, getBuilder(uri, NO_PARAMS),
				mStringResponseParser, responseListener, responseListeners);
	}


	// varargs
	public final <T extends Response, E extends Response> Builder<T, E> get(final String uri, final Class<? extends T> responseModelClass, final Class<? extends E> errorModelClass,
	                                                                        final  ResponseListener<T, E> ... responseListeners) {
		// The cast on null selects the overload that takes a parameter map. All listeners travel
		// in the collection, and the single-listener slot ends up null further down.
		return get(uri, (Map)null, responseModelClass, errorModelClass, Arrays.asList(responseListeners));
	}

	public final <T extends Response, E extends Response> Builder<T, E> get(final String uri, final Class<? extends T> responseModelClass, final Class<? extends E> errorModelClass,
	                                                                        final Collection<ResponseListener<T, E>> responseListeners) {
		// Null parameters are later replaced by an empty map in get(String, Map).
		return get(uri, (Map)null, responseModelClass, errorModelClass, responseListeners);
	}

	public final <T extends Response, E extends Response> Builder<T, E> get(final String uri,
	                                                                        final Map<String, Object> params,
	                                                                        final Class<? extends T> responseModelClass,
	                                                                        final Class<? extends E> errorModelClass) {
		// An empty listener list routes through the Collection overload, ending with a null single
		// listener.
		return get(uri, params, responseModelClass, errorModelClass, Collections.<ResponseListener<T, E>>emptyList());
	}

	public final <T extends Response, E extends Response> Builder<T, E> get(final String uri,
	                                                                        final Map<String, Object> params,
	                                                                        final Class<? extends T> responseModelClass,
	                                                                        final Class<? extends E> errorModelClass,
	                                                                        final ResponseListener<T, E> responseListener) {
		// Fills the collection with an empty list, so only the single listener is attached.
		return get(uri, params, responseModelClass, errorModelClass, responseListener, Collections.<ResponseListener<T, E>>emptyList());
	}

	public final <T extends Response, E extends Response> Builder<T, E> get(final String uri,
	                                                                        final Map<String, Object> params,
	                                                                        final Class<? extends T> responseModelClass,
	                                                                        final Class<? extends E> errorModelClass,
	                                                                        final ResponseListener<T, E> ... responseListeners) {
		// The varargs array becomes a list, and every listener is passed in the collection.
		return get(uri, params, responseModelClass, errorModelClass, Arrays.asList(responseListeners));
	}

	public final <T extends Response, E extends Response> Builder<T, E> get(final String uri,
	                                                                        final Map<String, Object> params,
	                                                                        final Class<? extends T> responseModelClass,
	                                                                        final Class<? extends E> errorModelClass,
	                                                                        final Collection<ResponseListener<T, E>> responseListeners) {
		// Null fills the single-listener slot. Every listener travels in the collection.
		return get(uri, params, responseModelClass, errorModelClass, null, responseListeners);
	}

	public final <T extends Response, E extends Response> Builder<T, E> get(final String uri,
	                                                                        final Map<String, Object> params,
	                                                                        final Class<? extends T> responseModelClass,
	                                                                        final Class<? extends E> errorModelClass,
	                                                                        final ResponseListener<T, E> responseListener,
	                                                                        final ResponseListener<T, E> ... additionalListeners) {
		// The first listener keeps its own slot, and the extras follow as a list.
		return get(uri, params, responseModelClass, errorModelClass, responseListener, Arrays.asList(additionalListeners));
	}

	public final <T extends Response, E extends Response> Builder<T, E> get(final String uri,
	                                                                        final Map<String, Object> params,
	                                                                        final Class<? extends T> responseModelClass,
	                                                                        final Class<? extends E> errorModelClass,
	                                                                        final ResponseListener<T, E> responseListener,
	                                                                        final Collection<ResponseListener<T, E>> responseListeners) {
		// Every JSON GET that carries a parameter argument ends here. params may be null or a
		// caller's map, and get(String, Map) treats null as an empty map when build() runs.
		return new Request.Builder<T, E>(mCommunicator, responseModelClass, errorModelClass, getBuilder(uri, params), mJsonResponseParser, responseListener, responseListeners);
	}

	public final Builder<StringResponse, StringResponse> getString(final String uri,
	                                                               final ResponseListener<StringResponse, StringResponse> ... additionalListeners) {
		// The cast on null is required. A bare null would fit both the ResponseListener parameter
		// of getString(String, ResponseListener, Collection) and the Map parameter of
		// getString(String, Map, Collection), so the call would not compile.
		return getString(uri, (ResponseListener<StringResponse, StringResponse>)null, Arrays.asList(additionalListeners));
	}

	public final Builder<StringResponse, StringResponse> getString(final String uri) {
		// The cast again chooses the listener overload over the Map one. The request then carries
		// NO_PARAMS and no listeners.
		return getString(uri, (ResponseListener<StringResponse, StringResponse>)null, Collections.<ResponseListener<StringResponse, StringResponse>>emptyList());
	}

	public final Builder<StringResponse, StringResponse> getString(final String uri,
	                                                               final Collection<ResponseListener<StringResponse, StringResponse>> responseListeners) {
		// The cast keeps the call on the listener overload, whose single-listener slot is null.
		return getString(uri, (ResponseListener<StringResponse, StringResponse>)null, responseListeners);
	}

	public final Builder<StringResponse, StringResponse> getString(final String uri,
	                                                               final Map<String, Object> params) {
		// The Map-typed params select the overload taking a map and a collection, here with an
		// empty collection.
		return getString(uri, params, Collections.<ResponseListener<StringResponse, StringResponse>>emptyList());
	}

	public final Builder<StringResponse, StringResponse> getString(final String uri,
	                                                               final Map<String, Object> params,
	                                                               final ResponseListener<StringResponse, StringResponse> responseListener) {
		// Wraps the single listener with an empty collection of extras.
		return getString(uri, params, responseListener, Collections.<ResponseListener<StringResponse, StringResponse>>emptyList());
	}

	public final Builder<StringResponse, StringResponse> getString(final String uri,
	                                                               final Map<String, Object> params,
	                                                               final ResponseListener<StringResponse, StringResponse> ... additionalListeners) {
		// The varargs listeners become a list, and the single-listener slot stays null further
		// down.
		return getString(uri, params, Arrays.asList(additionalListeners));
	}

	public final Builder<StringResponse, StringResponse> getString(final String uri,
	                                                               final Map<String, Object> params,
	                                                               final Collection<ResponseListener<StringResponse, StringResponse>> responseListeners) {
		// Null goes into the single-listener slot. The collection argument rules out the varargs
		// overload, so this reaches the final variant.
		return getString(uri, params, null, responseListeners);
	}

	public final Builder<StringResponse, StringResponse> getString(final String uri,
	                                                               final Map<String, Object> params,
	                                                               final ResponseListener<StringResponse, StringResponse> responseListener,
	                                                               final ResponseListener<StringResponse, StringResponse> ... additionalListeners) {
		// The first listener keeps its own slot, and the rest follow as a list.
		return getString(uri, params, responseListener, Arrays.asList(additionalListeners));
	}

	public final Builder<StringResponse, StringResponse> getString(final String uri,
	                                                               final Map<String, Object> params,
	                                                               final ResponseListener<StringResponse, StringResponse> responseListener,
	                                                               final Collection<ResponseListener<StringResponse, StringResponse>> responseListeners) {
		// Every string GET with a parameter argument ends here, using the string parser for both
		// models. A null params value becomes an empty map at build time.
		return new Request.Builder<StringResponse, StringResponse>(mCommunicator, StringResponse.class, StringResponse.class, getBuilder(uri, params),
				mStringResponseParser, responseListener, responseListeners);
	}

	// post object
	public final <T extends Response, E extends Response> Request.Builder<T, E> post(final String uri,
	                                                                                 final Object entity, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> responseListener) {
		// entity is typed Object, so the Map-taking overloads are not candidates. This call
		// reaches the final object-body variant with an empty collection.
		return post(uri, entity, responseModelClass, errorModelClass, responseListener, Collections.<ResponseListener<T, E>>emptyList());
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> post(final String uri,
	                                                                                 final Object entity, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass) {
		// Resolves to the object-body overload with a collection. The response class cannot be
		// taken as a listener, so no other four-class overload applies.
		return post(uri, entity, responseModelClass, errorModelClass, Collections.<ResponseListener<T, E>>emptyList());
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> post(final String uri,
	                                                                                 final Object entity, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> ... responseListeners) {
		// The varargs listeners are wrapped into a list in argument order.
		return post(uri, entity, responseModelClass, errorModelClass, Arrays.asList(responseListeners));
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> post(final String uri,
	                                                                                 final Object entity, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final Collection<ResponseListener<T, E>> responseListeners) {
		// Null fills the single-listener slot. Because entity is typed Object, only the
		// object-body final variant applies.
		return post(uri, entity, responseModelClass, errorModelClass, null, responseListeners);
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> post(final String uri,
	                                                                                 final Object entity, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> responseListener,
	                                                                                 final ResponseListener<T, E> ... additionalListeners) {
		// The first listener keeps its own slot, and the extras follow as a list.
		return post(uri, entity, responseModelClass, errorModelClass, responseListener, Arrays.asList(additionalListeners));
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> post(final String uri,
	                                                                                 final Object entity, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> responseListener,
	                                                                                 final Collection<ResponseListener<T, E>> responseListeners) {
		// Every object-body POST ends here. postBuilder(String, Object) is chosen because entity
		// is typed Object, so a Map passed through these overloads is serialized to JSON rather
		// than form-encoded.
		return new Request.Builder<T, E>(mCommunicator, responseModelClass, errorModelClass, postBuilder(uri, entity), mJsonResponseParser, responseListener, responseListeners);
	}

	// post parameters
	public final <T extends Response, E extends Response> Request.Builder<T, E> post(final String uri,
	                                                                                 final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass) {
		// An empty list selects post(String, Class, Class, Collection). The list cannot stand in
		// for the error class of the object-body overload.
		return post(uri, responseModelClass, errorModelClass, Collections.<ResponseListener<T, E>>emptyList());
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> post(final String uri,
	                                                                                 final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> ... responseListeners) {
		// The varargs listeners become a list for the Collection overload.
		return post(uri, responseModelClass, errorModelClass, Arrays.asList(responseListeners));
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> post(final String uri,
	                                                                                 final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final Collection<ResponseListener<T, E>> responseListeners) {
		// The cast is required. With a bare null, post(String, Object, Class, Class, Collection)
		// would also accept these arguments, taking the response class as the body and null as the
		// error class, and the call would be ambiguous.
		return post(uri, responseModelClass, errorModelClass, (ResponseListener<T, E>)null, responseListeners);
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> post(final String uri,
	                                                                                 final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> responseListener,
	                                                                                 final ResponseListener<T, E> ... responseListeners) {
		// A typed listener cannot match a Class parameter, so only the listener-and-collection
		// overload below applies.
		return post(uri, responseModelClass, errorModelClass, responseListener, Arrays.asList(responseListeners));
	}

	/**
	 * With no parameter map given, the form path is used with the shared empty map.
	 */
	public final <T extends Response, E extends Response> Request.Builder<T, E> post(final String uri,
	                                                                                 final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> responseListener,
	                                                                                 final Collection<ResponseListener<T, E>> responseListeners) {
		// NO_PARAMS has the static type Map, so the Map overload is more specific than the
		// object-body one and is chosen. The result is a form POST whose body holds only what the
		// filter adds.
		return post(uri, NO_PARAMS, responseModelClass, errorModelClass, responseListener, responseListeners);
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> post(final String uri,
	                                                                                 final Map<String, Object> params, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass) {
		// The Map-typed params make the form overload more specific than the object-body one, so
		// this call stays on the form path.
		return post(uri, params, responseModelClass, errorModelClass, Collections.<ResponseListener<T, E>>emptyList());
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> post(final String uri,
	                                                                                 final Map<String, Object> params, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> ... responseListeners) {
		// The varargs listeners become a list, and the call stays on the Map overload.
		return post(uri, params, responseModelClass, errorModelClass, Arrays.asList(responseListeners));
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> post(final String uri,
	                                                                                 final Map<String, Object> params, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final Collection<ResponseListener<T, E>> responseListeners) {
		// Null fills the single-listener slot. The Map type of params again selects the form
		// variant.
		return post(uri, params, responseModelClass, errorModelClass, null, responseListeners);
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> post(final String uri,
	                                                                                 final Map<String, Object> params, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> responseListener,
	                                                                                 final ResponseListener<T, E> ... responseListeners) {
		// The first listener keeps its slot, and the extras follow as a list.
		return post(uri, params, responseModelClass, errorModelClass, responseListener, Arrays.asList(responseListeners));
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> post(final String uri,
	                                                                                 final Map<String, Object> params, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> responseListener,
	                                                                                 final Collection<ResponseListener<T, E>> responseListeners) {
		// Form POST path. postBuilder(String, Map) leads to post(String, Map), which filters and
		// form-encodes the parameters when build() runs.
		return new Request.Builder<T, E>(mCommunicator, responseModelClass, errorModelClass, postBuilder(uri, params), mJsonResponseParser, responseListener, responseListeners);
	}

	// delete
	public final HttpRequestFactory deleteBuilder(final String uri) {
		// Each build() creates a new HttpDelete whose query holds only what the filter adds.
		return new HttpRequestFactory() {
			@Override
			public HttpUriRequest build() {
				return delete(uri);
			}
		};
	}

	/**
	 * The parameter map is captured by reference, so later changes to it are seen when build()
	 * runs.
	 */
	public final HttpRequestFactory deleteBuilder(final String uri, final Map<String, Object> parameters) {
		return new HttpRequestFactory() {
			@Override
			public HttpUriRequest build() {
				// Resolves to delete(String, Map), which accepts a null map.
				return delete(uri, parameters);
			}
		};
	}
	public final HttpDelete delete(final String uri) {
		// Null becomes an empty map in delete(String, Map), so the filter still runs.
		return delete(uri, (Map<String, ?>) null);
	}

	/**
	 * Creates an HttpDelete from the specified {@link String url} and
	 * parameters. The parameters will be placed in the query
	 * part of the url. This method will pass the parameters through the
	 * {@link ParameterFilter} if one is set.
	 *
	 * @param uri Uri
	 * @param parameters Parameters
	 * @return An instance of {@link org.apache.http.client.methods.HttpDelete}
	 */
	public final HttpDelete delete(final String uri, final Map<String, ?> parameters) {
		// Follows the same steps as get(String, Map). Null becomes an empty map, the filter may
		// replace it, entries are appended to any existing query of the uri, and prepareRequest
		// runs on the finished request.
		Map<String, ?> params = parameters != null ? parameters : new LinkedHashMap<String, Object>();
		// Without a filter, the caller's map and its iteration order are used directly.
		if (mParameterFilter != null) {
			//noinspection unchecked
			params = ((ParameterFilter<Object>) mParameterFilter).filterParameters(uri, params);
		}
		// The uri is used as a full URL, and mBaseUrl is not applied.
		Uri.Builder b = Uri.parse(uri).buildUpon();
		for (Map.Entry<String, ?> e : params.entrySet()) {
			b.appendQueryParameter(e.getKey(), e.getValue() != null ? e.getValue().toString() : null);
		}
		String url = b.build().toString();
		HttpDelete req = new HttpDelete(url);
		// The hook sees the final URL and can add headers to the DELETE.
		prepareRequest(req);
		return req;
	}

	// put
	public final HttpRequestFactory putBuilder(final String uri, final Object entity) {
		// entity is typed Object, so build() calls put(String, Object). The value is sent as a
		// body through setEntity and is never form-encoded.
		return new HttpRequestFactory() {
			@Override
			public HttpUriRequest build() {
				return put(uri, entity);
			}
		};
	}


	public final HttpRequestFactory putBuilder(final String uri, final Map<String, Object> parameters) {
		// The Map-typed parameters select put(String, Map) in build(), which runs the filter and
		// produces a form body.
		return new HttpRequestFactory() {
			@Override
			public HttpUriRequest build() {
				// Resolved at compile time to the Map overload because parameters is declared as a
				// Map.
				return put(uri, parameters);
			}
		};
	}

	/**
	 * Creates an HttpPut from the specified {@link String uri}
	 * and entity. Use this method instead of
	 * {@link #put(String, java.util.Map)}
	 * if you want to supply JSON content in the body. The
	 * {@link ParameterFilter} does not have any effect here.
	 * @param uri Uri
	 * @param entity Entity
	 * @return An instance of {@link org.apache.http.client.methods.HttpPut}
	 */
	public final HttpPut put(final String uri, final Object entity) {
		// Mirrors post(String, Object). The uri is used as given, the hook runs first and the body
		// is attached second, so a JSON Content-Type from setEntity replaces one set by the hook.
		HttpPut req = new HttpPut(uri);
		prepareRequest(req);
		// May throw IllegalArgumentException when the entity cannot be serialized.
		setEntity(req, entity);
		return req;
	}

	/**
	 * Creates an HttpPut from the specified {@link String uri} and
	 * parameters. The parameters will be placed in the body
	 * part of the request. This method will pass the parameters through the
	 * {@link ParameterFilter} if one is set.
	 * <p/>
	 * <b>Note:</b> If you want to supply JSON
	 * content in the body, consider using {@link #put(String, Object)}
	 * and create the JSON content manually.
	 *
	 * @param uri Uri
	 * @param parameters Parameters
	 * @return An instance of {@link org.apache.http.client.methods.HttpPut}
	 */
	public final HttpPut put(final String uri, final Map<String, ?> parameters) {
		// Uses the same null handling, filtering and form encoding as post(String, Map), and ends
		// in put(String, Object).
		Map<String, ?> params = parameters != null ? parameters : new LinkedHashMap<String, Object>();
		if (mParameterFilter != null) {
			//noinspection unchecked
			params = ((ParameterFilter<Object>)mParameterFilter).filterParameters(uri, params);
		}
		List<NameValuePair> entityParams = new ArrayList<NameValuePair>();
		for (Map.Entry<String, ?> e : params.entrySet()) {
			// Each value becomes its toString text, in the map's iteration order.
			entityParams.add(new BasicNameValuePair(e.getKey(), e.getValue() != null ? e.getValue().toString() : null));
		}
		// Stays null if encoding fails, which leaves the PUT without a body.
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(entityParams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Resolves to put(String, Object) because UrlEncodedFormEntity is not a Map.
		// prepareRequest runs there, once.
		return put(uri, entity);
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> delete(final String uri,
	                                                                                    final Class<? extends T> responseModelClass, final Class<? extends E> errorModelClass) {
		// An empty list selects the Collection overload, which passes null parameters onward.
		// delete(String, Map) treats null as an empty map.
		return delete(uri, responseModelClass, errorModelClass, Collections.<ResponseListener<T, E>>emptyList());
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> delete(final String uri,
	                                                                                    final Class<? extends T> responseModelClass,
	                                                                                    final Class<? extends E> errorModelClass,
	                                                                                    final ResponseListener<T, E> responseListener) {
		// An empty collection of extras leaves only the single listener.
		return delete(uri, responseModelClass, errorModelClass, responseListener, Collections.<ResponseListener<T, E>>emptyList());
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> delete(final String uri,
	                                                                                    final Class<? extends T> responseModelClass,
	                                                                                    final Class<? extends E> errorModelClass,
	                                                                                    final ResponseListener<T, E> responseListener,
	                                                                                    final ResponseListener<T, E> ... additionalListeners) {
		// The varargs extras become a list, and the first listener keeps its own slot.
		return delete(uri, responseModelClass, errorModelClass, responseListener, Arrays.asList(additionalListeners));
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> delete(final String uri,
	                                                                                    final Class<? extends T> responseModelClass,
	                                                                                    final Class<? extends E> errorModelClass,
	                                                                                    final ResponseListener<T, E> responseListener,
	                                                                                    final Collection<ResponseListener<T, E>> responseListeners) {
		// The shared empty map is used here, so the DELETE query holds only what the filter adds.
		return new Request.Builder<T, E>(mCommunicator, responseModelClass, errorModelClass, deleteBuilder(uri, NO_PARAMS), mJsonResponseParser, responseListener, responseListeners);
	}

	// varargs
	public final <T extends Response, E extends Response> Request.Builder<T, E> delete(final String uri,
	                                                                                    final Class<? extends T> responseModelClass, final Class<? extends E> errorModelClass,
	                                                                                    final ResponseListener<T, E> ... responseListeners) {
		// Null resolves to the Map parameter of the five-argument overload. The error class cannot
		// be taken as a listener, so no other overload applies.
		return delete(uri, null, responseModelClass, errorModelClass, Arrays.asList(responseListeners));
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> delete(final String uri,
	                                                                                    final Class<? extends T> responseModelClass, final Class<? extends E> errorModelClass,
	                                                                                    final Collection<ResponseListener<T, E>> responseListeners) {
		// Null parameters continue down to the final variant and become an empty map at build
		// time.
		return delete(uri, null, responseModelClass, errorModelClass, responseListeners);
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> delete(final String uri,
	                                                                                    final Map<String, Object> params,
	                                                                                    final Class<? extends T> responseModelClass, final Class<? extends E> errorModelClass) {
		// An empty listener list keeps the caller's params and reaches the final variant with a
		// null single listener.
		return delete(uri, params, responseModelClass, errorModelClass, Collections.<ResponseListener<T, E>>emptyList());
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> delete(final String uri,
	                                                                                    final Map<String, Object> params,
	                                                                                    final Class<? extends T> responseModelClass,
	                                                                                    final Class<? extends E> errorModelClass,
	                                                                                    final ResponseListener<T, E> responseListener) {
		// Wraps the single listener with an empty collection of extras.
		return delete(uri, params, responseModelClass, errorModelClass, responseListener, Collections.<ResponseListener<T, E>>emptyList());
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> delete(final String uri,
	                                                                                    final Map<String, Object> params,
	                                                                                    final Class<? extends T> responseModelClass, final Class<? extends E> errorModelClass,
	                                                                                    final ResponseListener<T, E> ... responseListeners) {
		// The varargs listeners become a list in argument order.
		return delete(uri, params, responseModelClass, errorModelClass, Arrays.asList(responseListeners));
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> delete(final String uri,
	                                                                                    final Map<String, Object> params,
	                                                                                    final Class<? extends T> responseModelClass, final Class<? extends E> errorModelClass,
	                                                                                    final Collection<ResponseListener<T, E>> responseListeners) {
		// Null fills the single-listener slot. Every listener travels in the collection.
		return delete(uri, params, responseModelClass, errorModelClass, null, responseListeners);
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> delete(final String uri,
	                                                                                    final Map<String, Object> params,
	                                                                                    final Class<? extends T> responseModelClass,
	                                                                                    final Class<? extends E> errorModelClass,
	                                                                                    final ResponseListener<T, E> responseListener,
	                                                                                    final ResponseListener<T, E> ... additionalListeners) {
		// The first listener keeps its slot, and the extras follow as a list.
		return delete(uri, params, responseModelClass, errorModelClass, responseListener, Arrays.asList(additionalListeners));
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> delete(final String uri,
	                                                                                    final Map<String, Object> params,
	                                                                                    final Class<? extends T> responseModelClass,
	                                                                                    final Class<? extends E> errorModelClass,
	                                                                                    final ResponseListener<T, E> responseListener,
	                                                                                    final Collection<ResponseListener<T, E>> responseListeners) {
		// Every DELETE with a parameter argument ends here. The parameters reach the query string
		// through deleteBuilder and delete(String, Map) when build() runs.
		return new Request.Builder<T, E>(mCommunicator, responseModelClass, errorModelClass, deleteBuilder(uri, params), mJsonResponseParser, responseListener, responseListeners);
	}

	// put object
	public final <T extends Response, E extends Response> Request.Builder<T, E> put(final String uri,
	                                                                                 final Object entity, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> responseListener) {
		// entity is typed Object, so this stays on the object-body PUT chain with an empty
		// collection.
		return put(uri, entity, responseModelClass, errorModelClass, responseListener, Collections.<ResponseListener<T, E>>emptyList());
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> put(final String uri,
	                                                                                 final Object entity, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass) {
		// Resolves to the object-body overload with a collection, because entity is typed Object.
		return put(uri, entity, responseModelClass, errorModelClass, Collections.<ResponseListener<T, E>>emptyList());
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> put(final String uri,
	                                                                                 final Object entity, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> ... responseListeners) {
		// The varargs listeners become a list in argument order.
		return put(uri, entity, responseModelClass, errorModelClass, Arrays.asList(responseListeners));
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> put(final String uri,
	                                                                                 final Object entity, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final Collection<ResponseListener<T, E>> responseListeners) {
		// Null fills the single-listener slot, and the Object type of entity selects the
		// object-body final variant.
		return put(uri, entity, responseModelClass, errorModelClass, null, responseListeners);
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> put(final String uri,
	                                                                                 final Object entity, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> responseListener,
	                                                                                 final ResponseListener<T, E> ... additionalListeners) {
		// The first listener keeps its own slot, and the extras follow as a list.
		return put(uri, entity, responseModelClass, errorModelClass, responseListener, Arrays.asList(additionalListeners));
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> put(final String uri,
	                                                                                 final Object entity, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> responseListener,
	                                                                                 final Collection<ResponseListener<T, E>> responseListeners) {
		// The Object-typed entity selects putBuilder(String, Object), so the body is serialized
		// JSON, a String sent verbatim, or a ready HttpEntity.
		return new Request.Builder<T, E>(mCommunicator, responseModelClass, errorModelClass, putBuilder(uri, entity), mJsonResponseParser, responseListener, responseListeners);
	}

	// put parameters
	public final <T extends Response, E extends Response> Request.Builder<T, E> put(final String uri,
	                                                                                 final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass) {
		// An empty list selects put(String, Class, Class, Collection). The list cannot stand in
		// for the error class of the object-body overload.
		return put(uri, responseModelClass, errorModelClass, Collections.<ResponseListener<T, E>>emptyList());
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> put(final String uri,
	                                                                                 final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> ... responseListeners) {
		// The varargs listeners become a list for the Collection overload.
		return put(uri, responseModelClass, errorModelClass, Arrays.asList(responseListeners));
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> put(final String uri,
	                                                                                 final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final Collection<ResponseListener<T, E>> responseListeners) {
		// The cast is required for the same reason as in the matching post overload. A bare null
		// would also fit put(String, Object, Class, Class, Collection), making the call ambiguous.
		return put(uri, responseModelClass, errorModelClass, (ResponseListener<T, E>)null, responseListeners);
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> put(final String uri,
	                                                                                 final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> responseListener,
	                                                                                 final ResponseListener<T, E> ... responseListeners) {
		// A typed listener cannot match a Class parameter, so only the listener-and-collection
		// overload applies.
		return put(uri, responseModelClass, errorModelClass, responseListener, Arrays.asList(responseListeners));
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> put(final String uri,
	                                                                                 final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> responseListener,
	                                                                                 final Collection<ResponseListener<T, E>> responseListeners) {
		// NO_PARAMS is typed as a Map, so the form overload is chosen over the object-body one.
		// The body then holds only what the filter adds.
		return put(uri, NO_PARAMS, responseModelClass, errorModelClass, responseListener, responseListeners);
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> put(final String uri,
	                                                                                 final Map<String, Object> params, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass) {
		// The Map-typed params keep this call on the form PUT chain, with an empty listener list.
		return put(uri, params, responseModelClass, errorModelClass, Collections.<ResponseListener<T, E>>emptyList());
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> put(final String uri,
	                                                                                 final Map<String, Object> params, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> ... responseListeners) {
		// The varargs listeners become a list, and the call stays on the Map overload.
		return put(uri, params, responseModelClass, errorModelClass, Arrays.asList(responseListeners));
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> put(final String uri,
	                                                                                 final Map<String, Object> params, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final Collection<ResponseListener<T, E>> responseListeners) {
		// Null fills the single-listener slot, and the Map type of params selects the form
		// variant.
		return put(uri, params, responseModelClass, errorModelClass, null, responseListeners);
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> put(final String uri,
	                                                                                 final Map<String, Object> params, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> responseListener,
	                                                                                 final ResponseListener<T, E> ... responseListeners) {
		// The first listener keeps its slot, and the extras follow as a list.
		return put(uri, params, responseModelClass, errorModelClass, responseListener, Arrays.asList(responseListeners));
	}

	public final <T extends Response, E extends Response> Request.Builder<T, E> put(final String uri,
	                                                                                 final Map<String, Object> params, final Class<? extends T> responseModelClass,
	                                                                                 final Class<? extends E> errorModelClass,
	                                                                                 final ResponseListener<T, E> responseListener,
	                                                                                 final Collection<ResponseListener<T, E>> responseListeners) {
		// Form PUT path. putBuilder(String, Map) leads to put(String, Map), which filters and
		// form-encodes when build() runs.
		return new Request.Builder<T, E>(mCommunicator, responseModelClass, errorModelClass, putBuilder(uri, params), mJsonResponseParser, responseListener, responseListeners);
	}


	/**
	 * Evaluates a {@link se.evrato.communicator.model.response.Response} and returns true if it is considered to be valid.
	 * The criteria for validity is that the {@link se.evrato.communicator.model.response.meta.Meta} object exists and that
	 * {@link se.evrato.communicator.model.response.meta.Meta#isHttpValid isHttpValid()} returns true and
	 * {@link se.evrato.communicator.model.response.meta.Meta#isObjectValid isObjectValid()} returns true.
	 * @param response   The object to evaluate
	 * @return   Returns true if the evaluated object is valid
	 */
	public static boolean isResponseValid(final Response response) {
		// response must not be null, because getMeta is called on it directly and a null argument
		// throws NullPointerException.
		Meta m = response.getMeta();
		// Short-circuit order matters here. A missing Meta returns false without further calls,
		// and isObjectValid is consulted only when isHttpValid has returned true.
		return m != null && m.isHttpValid() && m.isObjectValid();
	}
}
