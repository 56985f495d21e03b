package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.atom.AtomValue;
import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.CheckProperty;
import com.sap.cloud.mobile.odata.core.GUID;
import com.sap.cloud.mobile.odata.core.Ignore;
import com.sap.cloud.mobile.odata.core.Logger;
import com.sap.cloud.mobile.odata.core.NullableObject;
import com.sap.cloud.mobile.odata.core.NullableString;
import com.sap.cloud.mobile.odata.core.SchemaFormat;
import com.sap.cloud.mobile.odata.core.StringFunction;
import com.sap.cloud.mobile.odata.core.SystemClock;
import com.sap.cloud.mobile.odata.core.UndefinedException;
import com.sap.cloud.mobile.odata.core.UntypedList;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;
import com.sap.cloud.mobile.odata.http.HttpAddress;
import com.sap.cloud.mobile.odata.http.HttpCookies;
import com.sap.cloud.mobile.odata.http.HttpHeaders;
import com.sap.cloud.mobile.odata.http.HttpRequest;
import com.sap.cloud.mobile.odata.json.JsonElement;
import com.sap.cloud.mobile.odata.json.JsonObject;
import com.sap.cloud.mobile.odata.json.JsonValue;
import com.sap.cloud.mobile.odata.xml.XmlDocument;
import com.sap.cloud.mobile.odata.xml.XmlElement;

/**
 * Provider that talks to an OData service over HTTP. Fetch byte counts are kept per thread, while
 * the debug parse and value timings are shared totals in microseconds.
 */
public class OnlineODataProvider implements DataServiceProvider {
  private DataSession _currentSession_;
  private Logger logger_;
  private String _name = "";
  private String _location = "";
  private int _dataVersion = 0;
  /**
   * These are thread-local so that requests running on different threads add to separate totals.
   * They start empty and are set to 0 on first read.
   */
  private com.sap.cloud.mobile.odata.core.ThreadLocal _fetchGzip_ = new com.sap.cloud.mobile.odata.core.ThreadLocal();
  private com.sap.cloud.mobile.odata.core.ThreadLocal _fetchSize_ = new com.sap.cloud.mobile.odata.core.ThreadLocal();
  private EntitySetMap dataTables_ = new EntitySetMap();
  private long debugAtomParseTime_ = 0L;
  private long debugAtomValueTime_ = 0L;
  private long debugJsonValueTime_ = 0L;
  private long debugJsonParseTime_ = 0L;
  private NetworkOptions networkOptions_ = new NetworkOptions();
  private ServiceOptions serviceOptions_ = new ServiceOptions();
  private boolean prettyTracing_ = false;
  private boolean traceRequests_ = false;
  private boolean traceWithData_ = false;

  // Follows the next links of collections, recursing into navigation properties and nested structures.
  private void followNext(String uri, DataValue data, int format, DataContext context, HttpHeaders headers,
      RequestOptions options) 
  {
    if (data == null) { return; }
    if ((data instanceof StructureBase)) {
      StructureBase structure = (StructureBase) data;
      PropertyList properties = structure.getStructureType().getNavigationProperties();
      int n = properties.length();
      for (int i = 0; i < n; i++ ) {
        Property property = properties.get(i);
        if (structure.hasDataValue(property)) {
          // The expected entity set comes from the owning entity set's path binding for this
          // property first. If that is missing, it is looked up by the target type's qualified
          // name, and it stays undefined when neither matches.
          EntitySet expectedSet = EntitySet.undefined;
          EntityType entityType = property.isCollection() ? property.getItemEntityType() : property.getEntityType();
          if ((structure instanceof EntityValue)) {
            expectedSet = Default_undefined_EntitySet.ifNull(((EntityValue) structure).getEntitySet().getPathBindings().get(property.getName()));
          }
          if (expectedSet == EntitySet.undefined) {
            expectedSet = Default_undefined_EntitySet.ifNull(getMetadata().getLookupSets().get(entityType.getQualifiedName()));
          }
          // The expected set and type are pushed only for the nested call and popped right after
          // it. Each push must be matched by a pop, or later parsing sees the wrong expected set.
          context.pushExpected(expectedSet, entityType);
          followNext(uri, structure.getDataValue(property), format, context, headers, options);
          context.popExpected();
        }
      }
    } else if (data instanceof DataValueList || data instanceof ComplexValueList
        || data instanceof EntityValueList) {
        ListBase list = Any_as_data_ListBase.cast(data);
        String id_next = null;
        // Pages are fetched until the merged list carries no next link. Each new page's items are
        // appended, and its next link replaces the list's own, so a page without a next link ends
        // the loop.
        while ((id_next = getNextLink(list)) != null) {
          // Relative next links are resolved against the current service root.
          if (!HttpAddress.isAbsolute(id_next)) {
            id_next = CharBuffer.join2(currentServiceRoot(), id_next);
          }
          ListBase extraList = null;
          switch (format) {
            // Format 1 is parsed as Atom XML and format 2 as JSON. Format 3 and any other value
            // are rejected below.
            case 1:
              XmlElement atomNext = getAtomValue(id_next, list.getDataType(), null, headers, options);
              long timeAtomStart = SystemClock.microTime();
              extraList = Any_as_data_ListBase.cast(com.sap.cloud.mobile.odata.atom.AtomValue.parseDocument(atomNext, list.getDataType(), context));
              long timeAtomStop = SystemClock.microTime();
              setDebugAtomValueTime(getDebugAtomValueTime() + (timeAtomStop - timeAtomStart));
              break;
            case 2:
              JsonElement jsonNext = getJsonValue(id_next, list.getDataType(), null, headers, options);
              long timeJsonStart = SystemClock.microTime();
              extraList = Any_as_data_ListBase.cast(com.sap.cloud.mobile.odata.json.JsonValue.parseDocument(jsonNext, list.getDataType(), context));
              long timeJsonStop = SystemClock.microTime();
              setDebugJsonValueTime(getDebugJsonValueTime() + (timeJsonStop - timeJsonStart));
              break;
            case 3:
            default:
              throw new UndefinedException();
          }
          list.getUntypedList().addAll(extraList.getUntypedList());
          String extraNext = getNextLink(extraList);
          setNextLink(list, extraNext);
          // This counts one followed page per loop pass on the expected entity set's metrics.
          context.topExpected().getEntitySet().getMetrics().getOnlineFollowedNextCount().add(1L);
        }
        // The link is cleared because the list now holds every page, so callers see no pending
        // link.
        setNextLink(list, null);
        // Only after all pages are merged are structured items visited, so that their own nested
        // next links are followed too. Null items are skipped.
        if ((list.getDataType().getItemType() instanceof StructureType)) {
          UntypedList collection = list.getUntypedList();
          int n = collection.length();
          for (int i = 0; i < n; i++ ) {
            Object element = collection.get(i);
            if (element != null) {
              followNext(uri, Any_as_data_StructureBase.cast(element), format, context, headers, options);
            }
          }
        }
      }
  }

  private String formatHttpDate(GlobalDateTime dateTime) {
    HttpDateTime httpDateTime = HttpDateTime.ofGlobal(dateTime);
    return httpDateTime.toString();
  }

  /**
   * When text is passed in, no request is made and only parsing happens. A 204 response or an
   * empty body returns null, and any status other than 200 or 204 is thrown as an error.
   */
  XmlElement getAtomValue(String uri, DataType dataType, String text, HttpHeaders headers, RequestOptions options) {
    if ((uri != null) && HttpAddress.isRelative(NullableString.getValue(uri))) {
      uri = CharBuffer.join2(currentServiceRoot(), uri);
    }
    if (text == null) {
      long fetchStart = SystemClock.microTime();
      HttpRequest httpRequest = getHttpRequest("GET", NullableString.getValue(uri), options);
      try {
        // Complex and basic values (and lists of them) ask for plain XML. Everything else asks for
        // an Atom feed or entry.
        String contentType = dataType.isComplex() || dataType.isComplexList() || dataType.isBasic() || dataType.isBasicList() ? "application/xml" : "application/atom+xml";
        httpRequest.setRequestHeader("Accept", contentType);
        setODataVersion(httpRequest);
        sendHttpRequest(httpRequest, headers);
        switch (httpRequest.getStatus()) {
          case 200:
            text = httpRequest.getResponseText();
            break;
          case 204:
            return null;
          default:
            throw errorAfterClosing(httpRequest);
        }
      } finally {
        // The counters are updated in finally, so 204 and error responses still add their bytes.
        set_fetchSize(get_fetchSize() + httpRequest.getResponseDataCount());
        set_fetchGzip(get_fetchGzip() + httpRequest.getResponseGzipCount());
        try {
          closeHttpRequest(httpRequest);
        } finally {
          long fetchStop = SystemClock.microTime();
          set_fetchTime(get_fetchTime() + (fetchStop - fetchStart));
        }
      }
    }
    // An empty body is treated the same as a 204 response.
    if (NullableString.getValue(text).length() == 0) { return null; }
    long parseStart = SystemClock.microTime();
    XmlDocument document = com.sap.cloud.mobile.odata.xml.XmlDocument.parse(NullableString.getValue(text));
    long parseStop = SystemClock.microTime();
    setDebugAtomParseTime(getDebugAtomParseTime() + (parseStop - parseStart));
    return document.getRootElement();
  }

  CharStream getCharStream(String uri, HttpHeaders headers, RequestOptions options, DataMetric groupFetches, DataMetric groupSize, DataMetric groupDecode) {
    if (HttpAddress.isRelative(uri)) {
      uri = CharBuffer.join2(currentServiceRoot(), uri);
    }
    long fetchStart = SystemClock.microTime();
    HttpRequest httpRequest = getHttpRequest("GET", uri, options);
    httpRequest.setRequestHeader("Accept", useContentType());
    setODataVersion(httpRequest);
    sendHttpRequest(httpRequest, headers);
    // Unlike the other fetches, any status other than 200 is an error here, including 204.
    if (httpRequest.getStatus() != 200) { throw errorAfterClosing(httpRequest); }
    // The request is left open. It is passed, together with fetchStart and the metrics, to the
    // stream built by _new5 instead of being closed here.
    return _new5(this, groupFetches, groupSize, httpRequest, fetchStart, httpRequest.getResponseChars(), groupDecode);
  }

  private DataSession getCurrentSession() { return get_currentSession(); }

  DataMethod getDataMethod(String fullName) {
    requiresMetadata();
    return get_metadata().getDataMethod(fullName);
  }

  EntitySetMap getDataTables() { return dataTables_; }

  long getDebugAtomParseTime() { return debugAtomParseTime_; }

  long getDebugAtomValueTime() { return debugAtomValueTime_; }

  long getDebugJsonParseTime() { return debugJsonParseTime_; }

  long getDebugJsonValueTime() { return debugJsonValueTime_; }

  EntitySet getEntitySet(String fullName) {
    requiresMetadata();
    return get_metadata().getEntitySet(fullName);
  }

  public HttpCookies getHttpCookies() { return getCurrentSession().getHttpCookies(); }

  public HttpHeaders getHttpHeaders() { return getCurrentSession().getHttpHeaders(); }

  /**
   * This builds and opens a request with compression, tracing, credentials and optional headers.
   * Responses are buffered rather than streamed.
   */
  private HttpRequest getHttpRequest(String method, String uri, RequestOptions requestOptions) {
    HttpRequest httpRequest = new HttpRequest();
    httpRequest.setCompressResponse(getNetworkOptions().getCompressResponses());
    httpRequest.setStreamResponse(false);
    httpRequest.setRequestOptions(requestOptions);
    if (getTraceRequests()) {
      httpRequest.enableTrace(getServiceName(), getTraceRequests(), getTraceWithData(), getTraceWithData(), getPrettyTracing());
    }
    httpRequest.open(method, uri);
    LoginCredentials credentials = getCurrentSession().getLoginCredentials();
    if (credentials != null) {
      httpRequest.login(credentials.getUsername(), credentials.getPassword());
    }
    final String clientInstanceID = getServiceOptions().getClientInstanceID();
    // A Client-Instance-ID header that is already present is left unchanged.
    if ((clientInstanceID != null) && !httpRequest.getRequestHeaders().has("Client-Instance-ID")) {
      httpRequest.setRequestHeader("Client-Instance-ID", clientInstanceID);
    }
    if (requestOptions.getRepeatable() && requestOptions.getRepeatable()) {
      // Generated values are written back into requestOptions. A retry with the same options
      // object therefore sends the same RequestID and RepeatabilityCreation.
      if (requestOptions.getRequestID() == null) {
        requestOptions.setRequestID(GUID.newRandom().toString32());
      }
      String requestID = requestOptions.getRequestID();
      if (requestID != null) {
        httpRequest.setRequestHeader("RequestID", requestID);
      }
      if (requestOptions.getRepeatabilityCreation() == null) {
        requestOptions.setRepeatabilityCreation(GlobalDateTime.now());
      }
      GlobalDateTime repeatabilityCreation = requestOptions.getRepeatabilityCreation();
      if (repeatabilityCreation != null) {
        // Repeatability times are sent in HTTP date format.
        httpRequest.setRequestHeader("RepeatabilityCreation", formatHttpDate(repeatabilityCreation));
      }
      GlobalDateTime repeatabilityDeletion = requestOptions.getRepeatabilityDeletion();
      if (repeatabilityDeletion != null) {
        httpRequest.setRequestHeader("RepeatabilityDeletion", formatHttpDate(repeatabilityDeletion));
      }
    }
    return httpRequest;
  }

  JsonElement getJsonValue(String uri, DataType dataType, String text, HttpHeaders headers, RequestOptions options) {
    // dataType does not affect a JSON fetch, because the Accept header comes from
    // useContentType().
    Ignore.valueOf_any(dataType);
    if ((uri != null) && HttpAddress.isRelative(NullableString.getValue(uri))) {
      uri = CharBuffer.join2(currentServiceRoot(), uri);
    }
    if (text == null) {
      long fetchStart = SystemClock.microTime();
      HttpRequest httpRequest = getHttpRequest("GET", NullableString.getValue(uri), options);
      try {
        httpRequest.setRequestHeader("Accept", useContentType());
        setODataVersion(httpRequest);
        sendHttpRequest(httpRequest, headers);
        switch (httpRequest.getStatus()) {
          case 200:
            break;
          case 204:
            return null;
          default:
            throw errorAfterClosing(httpRequest);
        }
        // The body is read only after the status switch, so a 204 returns before reading it.
        text = httpRequest.getResponseText();
      } finally {
        set_fetchSize(get_fetchSize() + httpRequest.getResponseDataCount());
        set_fetchGzip(get_fetchGzip() + httpRequest.getResponseGzipCount());
        try {
          closeHttpRequest(httpRequest);
        } finally {
          long fetchStop = SystemClock.microTime();
          set_fetchTime(get_fetchTime() + (fetchStop - fetchStart));
        }
      }
    }
    if (NullableString.getValue(text).length() == 0) { return null; }
    long parseStart = SystemClock.microTime();
    JsonObject document = com.sap.cloud.mobile.odata.json.JsonElement.parseObject(NullableString.getValue(text));
    long parseStop = SystemClock.microTime();
    setDebugJsonParseTime(getDebugJsonParseTime() + (parseStop - parseStart));
    return document;
  }

  private Logger getLogger() { return (Logger) CheckProperty.isDefined(this, "logger", logger_); }

  @Override
  public CsdlDocument getMetadata() {
    requiresMetadata();
    return get_metadata();
  }

  String getMetadata(String uri) {
    long fetchStart = SystemClock.microTime();
    // The metadata fetch uses no request options, no extra headers and no OData version header.
    HttpRequest httpRequest = getHttpRequest("GET", uri, RequestOptions.none);
    try {
      httpRequest.setRequestHeader("Accept", "application/xml");
      sendHttpRequest(httpRequest, HttpHeaders.empty);
      if (httpRequest.getStatus() != 200) { throw errorAfterClosing(httpRequest); }
      return httpRequest.getResponseText();
    } finally {
      set_fetchGzip(get_fetchGzip() + httpRequest.getResponseGzipCount());
      set_fetchSize(get_fetchSize() + httpRequest.getResponseDataCount());
      try {
        closeHttpRequest(httpRequest);
      } finally {
        long fetchStop = SystemClock.microTime();
        set_fetchTime(get_fetchTime() + (fetchStop - fetchStart));
      }
    }
  }

  public final NetworkOptions getNetworkOptions() { return networkOptions_; }

  private String getNextLink(DataValue data) {
    if ((data instanceof DataValueList)) return ((DataValueList) data).getNextLink();
    if ((data instanceof ComplexValueList)) return ((ComplexValueList) data).getNextLink();
    if ((data instanceof EntityValueList)) return ((EntityValueList) data).getNextLink();
    return null;
  }

  public boolean getPrettyTracing() {
    synchronized (this) { return prettyTracing_; }
  }

  DataValue getRawValue(String uri, DataType dataType, String text, HttpHeaders headers, RequestOptions options) {
    if ((uri != null) && HttpAddress.isRelative(NullableString.getValue(uri))) {
      uri = CharBuffer.join2(currentServiceRoot(), uri);
    }
    if (text == null) {
      long fetchStart = SystemClock.microTime();
      HttpRequest httpRequest = getHttpRequest("GET", NullableString.getValue(uri), options);
      try {
        // Type code 2 is fetched and returned as BinaryValue, bypassing text handling. Every other
        // code is read as text.
        String contentType = dataType.getCode() == 2 ? "application/binary" : "text/plain";
        httpRequest.setRequestHeader("Accept", contentType);
        setODataVersion(httpRequest);
        sendHttpRequest(httpRequest, headers);
        switch (httpRequest.getStatus()) {
          case 200:
            // This early return still runs the finally block, which updates the counters and
            // closes the request.
            if (dataType.getCode() == 2) { return BinaryValue.of(httpRequest.getResponseData()); }
            text = httpRequest.getResponseText();
            break;
          case 204:
            return null;
          default:
            throw errorAfterClosing(httpRequest);
        }
      } finally {
        set_fetchSize(get_fetchSize() + httpRequest.getResponseDataCount());
        set_fetchGzip(get_fetchGzip() + httpRequest.getResponseGzipCount());
        try {
          closeHttpRequest(httpRequest);
        } finally {
          long fetchStop = SystemClock.microTime();
          set_fetchTime(get_fetchTime() + (fetchStop - fetchStart));
        }
      }
    }
    String rawText = NullableString.getValue(text);
    if (rawText.length() == 0) { return null; }
    // Strip a leading byte order mark.
    if (rawText.charAt(0) == '\ufeff') {
      rawText = StringFunction.slice(rawText, 1);
    }
    DataValue value = null;
    // Only type code 8 is parsed, as a long. Every other code leaves value null and ends in the
    // error below, as does a parse that yields null.
    switch (dataType.getCode()) {
      case 8:
        value = LongValue.ofNullable(SchemaFormat.parseLong(rawText));
        break;
      default:
        value = null;
    }
    if (value == null) {
      throw errorWithMessage(CharBuffer.join5("Cannot parse raw value '", text, "' as type '", dataType.getName(), "'."));
    }
    return value;
  }

  EntityValue getReturnEntity(String text, EntitySet entities) {
    DataContext context = entityContext(entities);
    int dataVersion = getSelectedVersionCode();
    EntityType entityType = entities.getEntityType();
    EntityValue result = null;
    if (useAtomFormat()) {
      XmlElement element = com.sap.cloud.mobile.odata.xml.XmlDocument.parse(text).getRootElement();
      result = (EntityValue) NullableObject.getValue(com.sap.cloud.mobile.odata.atom.AtomValue.toEntityValue(element, entityType, context));
    } else {
      JsonObject jsonResponse = com.sap.cloud.mobile.odata.json.JsonElement.parseObject(text);
      // For data versions below 400, the JSON entity is wrapped in a "d" object, which is
      // unwrapped here. For example, version 200 reads jsonResponse.getObject("d"), while 400 uses
      // the whole object.
      result = (EntityValue) NullableObject.getValue(com.sap.cloud.mobile.odata.json.JsonValue.toEntityValue(dataVersion < 400
          ? jsonResponse.getObject("d") : jsonResponse, entityType, context));
    }
    return result;
  }

  int getSelectedVersionCode() {
    int dataVersion = getServiceOptions().getDataVersion();
    // A service option of 0 means no version was chosen, so the provider's own version is used.
    // For example, option 0 with _dataVersion 400 gives 400, and option 200 gives 200.
    dataVersion = dataVersion == 0 ? _dataVersion : dataVersion;
    return dataVersion;
  }

  @Override
  public String getServiceName() { return _name; }

  public final ServiceOptions getServiceOptions() { return serviceOptions_; }

  public String getServiceRoot() { return _location; }

  public boolean getTraceRequests() {
    synchronized (this) { return traceRequests_; }
  }

  public boolean getTraceWithData() {
    synchronized (this) { return traceWithData_; }
  }

  private DataSession get_currentSession() { return (DataSession) CheckProperty.isDefined(this, "_currentSession", _currentSession_); }

  private long get_fetchGzip() {
    Object boxed = _fetchGzip_.get();
    // The first read on a thread stores a boxed 0, so later additions have a starting value.
    if (boxed == null) {
      boxed = LongValue.of(0L);
      _fetchGzip_.set(boxed);
    }
    return LongValue.unwrap(boxed);
  }

  private long get_fetchSize() {
    Object boxed = _fetchSize_.get();
    if (boxed == null) {
      boxed = LongValue.of(0L);
      _fetchSize_.set(boxed);
    }
    return LongValue.unwrap(boxed);
  }

}
