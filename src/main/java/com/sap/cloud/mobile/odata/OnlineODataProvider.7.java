package com.sap.cloud.mobile.odata;
import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.IntFunction;
import com.sap.cloud.mobile.odata.core.Logger;
import com.sap.cloud.mobile.odata.core.StringDefault;
import com.sap.cloud.mobile.odata.core.StringFunction;
import com.sap.cloud.mobile.odata.core.StringOperator;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;
import com.sap.cloud.mobile.odata.file.TextFileReader;
import com.sap.cloud.mobile.odata.http.HttpAddress;
import com.sap.cloud.mobile.odata.http.HttpCookies;
import com.sap.cloud.mobile.odata.http.HttpHandler;
import com.sap.cloud.mobile.odata.http.HttpHeaders;
import com.sap.cloud.mobile.odata.http.HttpRequest;

/**
 * Provides OData access to services via the web.
 */
public class OnlineODataProvider implements DataServiceProvider {

	/**
	 * Extracts cookies from the request response and stores them for use by this thread in future requests.
	 *
	 * @param request http request
	 *
	 */
	private void processResponseCookies(HttpRequest request) {
		HttpCookies cookies = getHttpCookies();

		StringMap.EntryList pairs = request.getResponseCookies().entries();

		for (int i = 0, count = pairs.length(); i < count; i++) {
			StringMap.Entry pair = pairs.get(i);
			cookies.set(pair.getKey(), pair.getValue());
		}
	}

	/**
	 * Checks http response headers for relevant headers.
	 *
	 * @param request http request
	 */
	private void processResponseHeaders(HttpRequest request) {
		HttpHeaders headers = getHttpHeaders();
		String csrf = getServiceOptions().getRequiresToken();

		// The token is captured only when the configured token header is named x-csrf-token, in
		// any case. It is then stored under the configured spelling.
		if (csrf != null && StringOperator.equal(StringFunction.toLowerCase(csrf), "x-csrf-token")) {
			String value = request.getResponseHeaders().get(csrf);

			if (value != null) {
				headers.set(csrf, value);
			}
		}
	}

	public DataContext queryContext() {
		return queryContext(0);
	}

	/**
	 * Returns a query context for the selected version code or provider default.
	 * <p>
	 * @param version	OData version code or zero to select provider default.
	 */
	public DataContext queryContext(int version) {
		DataContext context;
		// Zero selects the provider's current version code.
		int code = version == 0 ? getSelectedVersionCode() : version;
		boolean allowAlias = getServiceOptions().getSupportsAlias();

		context = new JsonContext(this).withVersion(code).allowAlias(allowAlias);
		context.setAvoidInPaths(getServiceOptions().getAvoidInPaths());
		return context;
	}

	/**
	 * Reads an OData metadata document.
	 * @param origin The source of the metadata for debugging purposes.
	 */
	private CsdlDocument readMetadata(String uri, String origin) {
		return parseMetadata(TextFileReader.readFile(uri), uri, origin);
	}

	/**
	 * Recurses only into navigation properties that hold data; unloaded ones are skipped.
	 */
	private void rememberOldRecursively(EntityValue instance) {
		instance.rememberOld();
		PropertyList properties = instance.getEntityType().getNavigationProperties();

		for (int i = 0, count = properties.length(); i < count; i++) {
			Property property = properties.get(i);

			if (instance.hasDataValue(property)) {
				if (property.isCollection()) {
					EntityValueList list = property.getEntityList(instance);

					for (int k = 0, len = list.length(); k < len; k++) {
						rememberOldRecursively(list.get(k));
					}
				} else {
					EntityValue related = property.getNullableEntity(instance);

					if (related != null) {
						rememberOldRecursively(related);
					}
				}
			}
		}
	}

	private void requiresMetadata() {
		// Loads metadata on first use with no extra headers or options.
		if (!hasMetadata()) {
			loadMetadata(HttpHeaders.empty, RequestOptions.none);
		}
	}

	private String resolveEditLink(String server, EntityValue instance, DataContext context) {
		return resolveEditLink(server, instance, context, false);
	}

	private String resolveEditLink(String server, EntityValue instance, DataContext context, boolean relative) {
		String editLink = instance.getEditLink();

		if (editLink == null) {

			// Temporarily disable aliasing to avoid the aliases appearing twice in the path.
			// The alias values are stored to add them to the calculated URL.

			DataValueMap aliases = context.getAliasValues();
			int options = context.getBindOptions();

			// Aliasing is turned off while the canonical URL is built. The saved aliases and bind
			// options must be restored even though the added values are read first.
			context.setAliasValues(null);

			// Temporary flag to ensure alias values are stored when aliasing
			// is disabled, so that they can be appended to the calculated URL.

			context.setBindOptions(context.getBindOptions() | 0x100);

			if (relative) {
				editLink = QueryFormatter.formatCanonicalURL(instance, context);
			} else {
				editLink = CharBuffer.join2(server, QueryFormatter.formatCanonicalURL(instance, context));
			}

			// The alias values collected while formatting the URL.

			DataValueMap added = context.getAliasValues();

			// Reset the context back to aliased processing.

			context.setAliasValues(aliases);
			context.setBindOptions(options);

			// Add the alias values to the calculated URL.

			if (added != null) {
				CharBuffer buffer = new CharBuffer();
				DataValueMap.EntryList pairs = added.entries();

				for (int i = 0, count = pairs.length(); i < count; i++) {
					DataValueMap.Entry pair = pairs.get(i);
					String name = pair.getKey();
					DataValue value = pair.getValue();

					// The first collected alias starts the query with '?' and the rest use '&'.
					// For example, two aliases give "?@p1=...&@p2=...".
					buffer.add(buffer.getLength() == 0 ? '?' : '&');
					buffer.add('@');
					buffer.append(name);
					buffer.add('=');
					// Values are formatted with the restored context, so they use the caller's
					// original options.
					buffer.append(QueryFormatter.formatDataValue(value, context));
				}

				editLink = CharBuffer.join2(editLink, buffer.toString());
			}

		} else if (!relative && !HttpAddress.isAbsolute(editLink)) {
			// A stored relative edit link is joined to the server unless a relative link was
			// requested. A stored link never gets alias values appended.
			editLink = CharBuffer.join2(server, editLink);
		}

		return editLink;
	}

	private EntitySet resolveEntitySet(EntityValue instance) {
		getMetadata().resolveEntity(instance);
		return instance.getEntitySet();
	}

	private String resolveReadLink(String server, EntityValue instance, DataContext context) {
		return resolveReadLink(server, instance, context, false);
	}

	private String resolveReadLink(String server, EntityValue instance, DataContext context, boolean relative) {
		String readLink = instance.getReadLink();

		// A stored read link is preferred; otherwise the edit link, or a computed canonical URL,
		// is used.
		if (readLink != null) {
			if (!relative && !HttpAddress.isAbsolute(readLink)) {
				readLink = CharBuffer.join2(server, readLink);
			}
		} else {
			readLink = resolveEditLink(server, instance, context, relative);
		}

		return readLink;
	}

	/**
	 * Sends an http request and processes the response.
	 *
	 * @param request The HTTP request to send.
	 * @param headers Request headers to add to the request.
	 */
	private void sendHttpRequest(HttpRequest request, HttpHeaders headers) {
		DataSession session = getCurrentSession();
		// Only one open request per session is expected; a leftover one is logged and closed
		// before the new request is sent.
		HttpRequest previous = session.mustCloseRequest();

		if (previous != null) {
			String name = session.getCurrentFunction();
			Logger logger = getLogger();

			logger.warn(CharBuffer.join5(
				"The previous request for this session/thread was not closed. Closing it now. ",
				"This situation suggests improper use of requests and/or response streams by the application. ",
				"To avoid this warning in future, ensure that all requests and streams are closed",
				name != null ? CharBuffer.join3(" (e.g. the stream returned by DataService.", name, ")") :
				" (there might be a bug in the OData framework)", "."));

			closeHttpRequest(previous);
		}

		ServiceOptions serviceOptions = getServiceOptions();
		HttpHandler handler = getNetworkOptions().getHttpHandler();
		boolean trace = getTraceRequests();

		// Recorded before sending so the next call can detect this request if it is not closed.
		session.setCurrentRequest(request);
		session.setCurrentFunction(null);

		try {
			int count = 0;

			for (int i = 1; true; i++) {
				// Added on every pass because a retry or redirect reopens the request, which needs
				// them again.
				addHttpCookies(request);
				addHttpHeaders(request, headers);

				if (handler != null) {
					if (handler.getType() == 2) {
						// Delegate sending the request.
						request.setHandler(handler);
						request.send();
					} else {
						// Ask handler to send, then mark the request as active.
						handler.send(request);
						request.setActive(true);
					}
				} else {
					request.send();
				}

				// Runs before the status checks, so cookies and a CSRF token from a 403 or
				// redirect response are stored before the retry.
				processResponseCookies(request);
				processResponseHeaders(request);

				int status = request.getStatus();

				// A 200 response carrying a login-request marker is reported as a 401 error rather
				// than parsed as data.
				if (status == 200) {
					String value = request.getResponseHeader("com.sap.cloud.security.login");

					if (value != null && StringFunction.includes(StringFunction.toLowerCase(value), "login-request")) {
						String text = "The server responded with an SAP Cloud Security Login Request (status 200 with a custom login page)."
								+ " No handler/interceptor has been registered with the DataService to handle this case, so the response status has been changed to 401.";
						throw errorWithStatus(401, text);
					}
				}

				// The version check applies only to 2xx responses.
				if (serviceOptions.getCheckVersion() && status >= 200 && status <= 299) {
					String message = " This error can be disabled by setting serviceOptions.checkVersion = false."
							+ " But first, the provider URL should be checked in case this client is accidentally communicating with the wrong service version.";
					// requestHeader names the version header for the selected protocol and
					// responseHeader the other one. After the lookups below, responseHeader names
					// the header actually found, or requestHeader if neither was present, for the
					// error text.
					String requestHeader = getSelectedVersionCode() >= 400
							? "OData-Version" : "DataServiceVersion";
					String responseHeader = getSelectedVersionCode() >= 400 ?
							"DataServiceVersion" : "OData-Version";
					String expected = request.getRequestHeader(requestHeader);

					if (expected != null) {
						String actual = request.getResponseHeader(requestHeader);

						if (actual == null) {
							// Fall back to the header of the other protocol version.
							actual = request.getResponseHeader(responseHeader);

							if (actual == null) {
								responseHeader = requestHeader;
							}
						} else {
							responseHeader = requestHeader;
						}

						// Parameters after ';' are dropped and the rest trimmed; for example
						// "2.0;NetFx" gives "2.0". A missing header gives "".
						String found = StringFunction.trim(StringFunction.beforeFirst(StringDefault.emptyIfNull(actual), ";"));

						// The comparison is exact text, so "4.0" and "4.01" differ.
						if (StringOperator.notEqual(found, expected)) {
							if (actual == null) {
								String text = CharBuffer.join6("Expected response with ", requestHeader, " ",
										expected, ", header not found!", message);
								throw DataServiceException.withMessage(text);
							} else {
								String error;

								if (StringOperator.equal(found, "1.0")) {
									message = CharBuffer.join2(message,
											" Also please note: this OData client framework does not support parsing of OData 1.0 responses.");
									if (StringOperator.equal(expected, "2.0") || StringOperator.equal(expected, "3.0")) {
										message = CharBuffer.join4(message,
												" It might be necessary to have the server fixed to correctly return OData ",
												expected, " responses.");
									}
								}
								error = CharBuffer.join5("Expected response with ", requestHeader, " ",
										expected, ", found ");
								error = CharBuffer.join2(error, CharBuffer.join5(responseHeader, " ", found, ".", message));
								throw DataServiceException.withMessage(error);
							}
						}
					}
				}

				if (status == 403 && StringFunction.equalsIgnoreCase(
						StringDefault.emptyIfNull(request.getResponseHeader("X-CSRF-Token")), "required")) {

					// One token refetch is allowed: a second 403 with "X-CSRF-Token: required"
					// after acquireToken throws instead of looping.
					if (count == 1) {
						throw errorWithMessage("Failed to fetch a valid CSRF token.");
					}

					// The request is closed and reopened with the same method and URL, so the
					// cookies and headers added at the top of the loop carry the new token.
					closeHttpRequest(request);
					acquireToken();
					request.open(request.getMethod(), request.getUrl());
					count++;
				} else {
					// Only 301, 302, 303, 306 and 307 count as redirects; every other status,
					// including 304 and 305, is returned to the caller with the request still
					// open.
					if (status < 301 || status > 307 || status == 304 || status == 305) {
						return;  // Not a redirect, the caller handles the response.
					}

					String location = request.getResponseHeader("Location");

					if (location == null) {
						throw errorWithMessage(CharBuffer.join2(
								CharBuffer.join2("Missing redirect location for response with status ",
										IntFunction.toString(status)), "."));
					}

					if (trace) {
						getLogger().trace(CharBuffer.join2("Redirect: ", location));
					}

					// The iteration counter also counts CSRF retries, so at most four redirects
					// are followed, fewer if a token was refetched first; the fifth pass that sees
					// a redirect throws.
					if (i == 5) {
						throw errorWithMessage(CharBuffer.join2("Possible redirect loop: ", location));
					}

					if (!StringFunction.endsWith(location, "/$metadata")) {
						throw errorWithMessage(CharBuffer.join2(
								"Cannot handle redirect as it is not for service metadata: ", location));
					}

					// Strip "$metadata", keeping the trailing slash.
					String path = StringFunction.substring(location, 0, location.length() - 9);

					// A relative location is resolved against the service root. For example
					// "/v2/$metadata" gives a redirect root with path "/v2/", and the request is
					// reopened at the full metadata address.
					if (HttpAddress.isRelative(location)) {
						HttpAddress url = HttpAddress.parse(getServiceRoot());

						url.setPath(path);
						url.setQuery(null);
						url.setFragment(null);
						_redirect = url.toString();
						url.setPath(location);
						location = url.toString();
					} else {
						// An absolute location becomes the redirect root directly, minus
						// "$metadata" but keeping the trailing slash.
						_redirect = path;
					}

					closeHttpRequest(request);
					request.open(request.getMethod(), location);
				}
			}
		} catch (RuntimeException e) {
			// Any failure, including the errors thrown above, closes the request before
			// rethrowing; on a normal return the caller must close it.
			closeHttpRequest(request);
			throw e;
		}
	}

	void setCredentials(LoginCredentials login) {
		getCurrentSession().setLoginCredentials(login);
	}

	private void setCurrentSession(DataSession session) {
		set_currentSession(session);
	}

	void setDataTables(EntitySetMap values) {
		dataTables_ = values;
	}

	void setDebugAtomParseTime(long value) {
		debugAtomParseTime_ = value;
	}

	void setDebugAtomValueTime(long value) {
		debugAtomValueTime_ = value;
	}

	void setDebugJsonParseTime(long value) {
		debugJsonParseTime_ = value;
	}

	void setDebugJsonValueTime(long value) {
		debugJsonValueTime_ = value;
	}

	private void setLogger(Logger value) {
		logger_ = value;
	}

	@Override
	public void setMetadata(CsdlDocument document) {
		// The version is checked before anything changes, so a rejected document leaves the
		// current metadata in place.
		ProxyInternal.checkVersion(document);

		if (hasMetadata()) {
			// The previous document drops this provider as owner before the new one adds it.
			getMetadata().removeOwner(this);
		}

		document.addOwner(this);
		set_metadata(document);
		_metadataText = document.getOriginalText();
		_hasMetadata = true;
		_dataVersion = document.getVersionCode();
	}

	/**
	 * Adds the next-link information to a deferred collection.
	 * @param value Deferred collection.
	 * @param next The next-link.
	 */
	private void setNextLink(DataValue value, String next) {
		// Values of any other type are left unchanged.
		if (value instanceof DataValueList) {
			((DataValueList)value).setNextLink(next);
		} else if (value instanceof ComplexValueList) {
			((ComplexValueList)value).setNextLink(next);
		} else if (value instanceof EntityValueList) {
			((EntityValueList)value).setNextLink(next);
		}
	}

	private void setODataVersion(HttpRequest request) {
		String value = DataVersion.asText(getSelectedVersionCode());

		// Codes of 400 and above use the OData 4 header names. The max version is pinned to the
		// same value.
		if (getSelectedVersionCode() >= 400) {
			request.setRequestHeader("OData-Version", value);
			request.setRequestHeader("OData-MaxVersion", value);
		} else {
			request.setRequestHeader("DataServiceVersion", value);
			request.setRequestHeader("MaxDataServiceVersion", value);
		}
	}

	public void setPrettyTracing(boolean value) {
		synchronized (this) {
			prettyTracing_ = value;
		}
	}

	public void setServiceRoot(String location) {
		// Normalizes to one trailing slash, so "svc" and "svc/" both become "svc/". Any earlier
		// redirect root is cleared.
		location = StringFunction.removeSuffix(location, "/");
		_location = CharBuffer.join2(location, "/");
		_redirect = null;
	}

	public void setTraceRequests(boolean value) {
		synchronized (this) {
			traceRequests_ = value;
		}
	}

	public void setTraceWithData(boolean value) {
		synchronized (this) {
			traceWithData_ = value;
		}
	}

	private void set_currentSession(DataSession session) {
		_currentSession_ = session;
	}

	private void set_fetchGzip(long value) {
		_fetchGzip_.set(LongValue.of(value));
	}

	private void set_fetchSize(long value) {
		_fetchSize_.set(LongValue.of(value));
	}

	private void set_fetchTime(long value) {
		_fetchTime_.set(LongValue.of(value));
	}

	private void set_metadata(CsdlDocument value) {
		synchronized (this) {
			_metadata_ = value;
		}
	}

	private void set_offlineMetadataLoadTime(DataMetric value) {
		_offlineMetadataLoadTime_ = value;
	}

	private void set_onlineMetadataFetchGzip(DataMetric value) {
		_onlineMetadataFetchGzip_ = value;
	}

	private void set_onlineMetadataFetchSize(DataMetric value) {
		_onlineMetadataFetchSize_ = value;
	}

	private void set_onlineMetadataFetchTime(DataMetric value) {
		_onlineMetadataFetchTime_ = value;
	}

	private void set_onlineMetadataLoadTime(DataMetric value) {
		_onlineMetadataLoadTime_ = value;
	}

	private void set_onlineMetadataParseTime(DataMetric value) {
		_onlineMetadataParseTime_ = value;
	}

	private void set_pingServerTime(DataMetric value) {
		_pingServerTime_ = value;
	}

	@Override
	public void unloadMetadata() {
		synchronized (this) {
			// Only the flag is cleared; the document stays referenced until replaced.
			_hasMetadata = false;
		}
	}

	/**
	 * Logging.
	 */
	private Logger logger_;
	/**
	 * Whether to use indented formatting for requests and responses.
	 */
	private boolean prettyTracing_ = false;
	/**
	 * Whether to trace requests and responses.
	 * <p>
	 * Allows tracing to be switched on and off during execution.
	 */
	private boolean traceRequests_ = false;
	/**
	 * Whether request tracing includes data.
	 *<p>
	 * Allows request tracing with data to be switched on and off during execution.
	 */
	private boolean traceWithData_ = false;

	/**
	 * Tables for data access.
	 */
	private EntitySetMap dataTables_ = new EntitySetMap();
	/**
	 * Online metric for last metadata fetch % gzip.
	 */
	private DataMetric _onlineMetadataFetchGzip_;
	/**
	 * Online metric for last metadata fetch size.
	 */
	private DataMetric _onlineMetadataFetchSize_;
	/**
	 * Online metric for last metadata fetch time.
	 */
	private DataMetric _onlineMetadataFetchTime_;
	/**
	 * Online metric for last metadata load time.
	 */
	private DataMetric _onlineMetadataLoadTime_;
	/**
	 * Online metric for last metadata parse time.
	 */
	private DataMetric _onlineMetadataParseTime_;
	/**
	 * Offline metric for last metadata load time.
	 */
	private DataMetric _offlineMetadataLoadTime_;
	/**
	 * Online metric for last server ping time.
	 */
	private DataMetric _pingServerTime_;
	/**
	 * The current session.
	 */
	private DataSession _currentSession_;
	/**
	 * The parsed metadata.
	 */
	private CsdlDocument _metadata_;
	/**
	 * The original text of the metadata.
	 */
	private String _metadataText;
	/**
	 * Stores % gzip of last fetch retrieved.
	 */
	private com.sap.cloud.mobile.odata.core.ThreadLocal _fetchGzip_ = new com.sap.cloud.mobile.odata.core.ThreadLocal();
	/**
	 * Stores size of last fetch retrieved.
	 */
	private com.sap.cloud.mobile.odata.core.ThreadLocal _fetchSize_ = new com.sap.cloud.mobile.odata.core.ThreadLocal();
	/**
	 * Stores time of last fetch retrieved.
	 */
	private com.sap.cloud.mobile.odata.core.ThreadLocal _fetchTime_ = new com.sap.cloud.mobile.odata.core.ThreadLocal();
	/**
	 * Whether metadata has been loaded.
	 */
	private boolean _hasMetadata = false;
	/**
	 * The base service location.
	 */
	private String _location = "";
	/**
	 * The service root found by following a metadata redirect.
	 */
	private String _redirect;
	/**
	 * Version of the incoming data.
	 */
	private int _dataVersion = 0;

/**
 * Signifies debugging execution time in ATOM parsing.
 */
private long debugAtomParseTime_ = 0L;
/**
 * Signifies debugging execution time in ATOM value storing.
 */
private long debugAtomValueTime_ = 0L;
/**
 * Signifies debugging execution time in JSON parsing.
 */
private long debugJsonParseTime_ = 0L;
/**
 * Signifies debugging execution time in JSON value storing.
 */
private long debugJsonValueTime_ = 0L;
}
