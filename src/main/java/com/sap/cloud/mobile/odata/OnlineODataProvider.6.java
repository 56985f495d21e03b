package com.sap.cloud.mobile.odata;
import com.sap.cloud.mobile.odata.atom.AtomValue;
import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.ErrorFunction;
import com.sap.cloud.mobile.odata.core.GUID;
import com.sap.cloud.mobile.odata.core.Ignore;
import com.sap.cloud.mobile.odata.core.IntFunction;
import com.sap.cloud.mobile.odata.core.NullableObject;
import com.sap.cloud.mobile.odata.core.NullableString;
import com.sap.cloud.mobile.odata.core.ObjectFunction;
import com.sap.cloud.mobile.odata.core.SchemaFormat;
import com.sap.cloud.mobile.odata.core.StringDefault;
import com.sap.cloud.mobile.odata.core.StringFunction;
import com.sap.cloud.mobile.odata.core.UndefinedException;
import com.sap.cloud.mobile.odata.core.UsageException;
import com.sap.cloud.mobile.odata.http.HttpHeaders;
import com.sap.cloud.mobile.odata.http.HttpRequest;
import com.sap.cloud.mobile.odata.http.MimePart;
import com.sap.cloud.mobile.odata.http.MimePartList;
import com.sap.cloud.mobile.odata.json.JsonElement;
import com.sap.cloud.mobile.odata.json.JsonPretty;
import com.sap.cloud.mobile.odata.json.JsonValue;
import com.sap.cloud.mobile.odata.xml.XmlDocument;
import com.sap.cloud.mobile.odata.xml.XmlPretty;

/**
 * A proxy to an online service that exposes an OData API.
 */
public class OnlineODataProvider implements DataServiceProvider {

	@Override
	public void processBatch(RequestBatch batch, HttpHeaders batchHeaders, RequestOptions options) {
		try {
			Ignore.valueOf_any(options);
			ServiceOptions svcOptions = getServiceOptions();

			// Get trace and version flags once.
			boolean traceFull = getTraceRequests() && getTraceWithData() && getPrettyTracing();
			int tmpSelectedVersion = getSelectedVersionCode();
			// This runs before the first pass, which resolves entity sets and checks queries.
			requiresMetadata();
			acquireToken();

			// Get number of batch items.
			int parts = batch.size();
			// An empty batch sends no HTTP request and leaves the batch status and error
			// unchanged.
			if (parts == 0) {
				if (getServiceOptions().getLogWarnings()) {
					getLogger().warn("Ignored empty request batch.");
				}
				return;
			}

			// Post-process batch parts: create entities with placeholder URIs (1st pass).
			if (traceFull) {
				getLogger().trace(CharBuffer.join2("Formatting batch request: # parts = ", IntFunction.toString(parts)));
			}
			for (int i = 0; i < parts; i ++) {

				// Post-process data sets ...
				if (batch.isChangeSet(i)) {
					ChangeSet changeSet = batch.getChangeSet(i);
					int n = changeSet.size();
					for (int j = 0; j < n; j ++) {
						if (changeSet.isEntity(j)) {
							EntityValue entity = changeSet.getEntity(j);
							if (entity.isCreated()) {
								// The placeholder "$1", "$2", … equals the Content-ID that this
								// change gets in the second pass (j + 1). Another change in the
								// same change set can refer to a created entity that has no key
								// yet through it. Numbering restarts in every change set, matching
								// the scope of Content-ID.
								String placeHolder = CharBuffer.join2("$", IntFunction.toString(j+1));
								entity.set_canon(placeHolder);
							}

							// Only the resolution is needed here; the returned entity set is
							// discarded.
							EntitySet entitySet = resolveEntitySet(entity);
							Ignore.valueOf_any(entitySet);
						} else if (changeSet.isLink(j)) {
							ChangedLink link = changeSet.getLink(j);
							EntitySet entitySet = resolveEntitySet(link.getSource());
							Ignore.valueOf_any(entitySet);
						}
					}
				}

				// ... and queries (e.g. function and other direct calls).
				else if (batch.isDataQuery(i)) {
					DataQuery onlineQuery = batch.getDataQuery(i);
					// Each query is checked before any request is built, so an invalid query fails
					// before anything is sent.
					onlineQuery.check();
				}

			}

			// Collect data about the HTTP request (1st pass).
			boolean atomFormat = useAtomFormat();
			String url = CharBuffer.join2(currentServiceRoot(), "$batch");
			HttpRequest httpRequest = getHttpRequest("POST", url, options);

			// Format the body of the HTTP request (2nd pass).
			CharBuffer body = new CharBuffer();
			// A random boundary keeps the separator from appearing inside any part's content.
			String cmBoundary = CharBuffer.join2("B_", GUID.newRandom().toString32());
			httpRequest.setRequestHeader("Content-Type", CharBuffer.join2("multipart/mixed; boundary=", cmBoundary));
			String versionHeaders;
			// Version codes of 400 and above use the version 4 header names. The selected version
			// is sent as both the version and the maximum version.
			if (tmpSelectedVersion >= 400) {
				versionHeaders = CharBuffer.join5("OData-Version: ", DataVersion.asText(tmpSelectedVersion),
						"\r\nOData-MaxVersion: ", DataVersion.asText(tmpSelectedVersion), "\r\n");
			} else {
				versionHeaders = CharBuffer.join5("DataServiceVersion: ", DataVersion.asText(tmpSelectedVersion),
						"\r\nMaxDataServiceVersion: ", DataVersion.asText(tmpSelectedVersion), "\r\n");
			}
			for (int i = 0; i < parts; i ++) {
				body.append("--");
				body.append(cmBoundary);
				body.append("\r\n");

				if (batch.isChangeSet(i)) {
					// Each change set gets its own random boundary, distinct from the outer one.
					String csBoundary = CharBuffer.join2("C_", GUID.newRandom().toString32());
					ChangeSet changeSet = batch.getChangeSet(i);
					HttpHeaders partHeaders = batch.getHeaders(i);

					// Write sub-header for change set.
					int n = changeSet.size();
					body.append("Content-Type: multipart/mixed; boundary=");
					body.append(csBoundary);
					body.append("\r\n");
					appendHeaders(body, partHeaders);
					body.append("\r\n");

					// Write change set parts.
					for (int j = 0; j < n; j ++) {
						HttpHeaders requestHeaders = changeSet.getHeaders(j);

						if (changeSet.isEntity(j)) {
							EntityValue entity = changeSet.getEntity(j);
							String translatedURL;

							getMetadata().resolveEntity(entity);

							// Find header and body of the HTTP request.
							EntitySet entitySet = entity.getEntitySet();
							DataContext context = entityContext(entitySet).inRequest();
							body.append("--");
							body.append(csBoundary);
							body.append("\r\n");
							body.append("Content-Type: application/http\r\n");
							body.append("Content-Transfer-Encoding: binary\r\n");
							if (entity.isUpdated() || entity.isDeleted()) {
								String eTag = entity.getEntityTag();
								if (eTag != null) {
									body.append(CharBuffer.join4("If-Match", ": ", eTag, "\r\n"));
								}
							}
							body.append("Content-ID: ");
							// The response parser maps this Content-ID back to change index j. It
							// is also the number behind the "$" placeholder set in the first pass.
							body.append(IntFunction.toString(j + 1));
							body.append("\r\n\r\n");
							boolean usesPatch;
							boolean usesPayload;

							RequestOptions entityOptions = changeSet.getOptions(j);
							boolean noContent = entityOptions.getPreferNoContent();
							String verb;
							if (entity.isCreated()) {
								verb = "POST";
								usesPatch = false;
								usesPayload = true;
								// A contained entity is posted to the navigation property of its parent.
								EntityValue parentEntity = entity.getParentEntity();
								Property parentProperty = entity.getParentProperty();
								// A contained entity is posted to its parent's edit link plus the
								// percent-encoded navigation property name.
								if (parentEntity != null && parentProperty != null) {
									String entityUrl = resolveEditLink(currentServicePath(), parentEntity, context, true);
									translatedURL = CharBuffer.join3(entityUrl, "/", StringFunction.percentEncode(parentProperty.getName()));
								} else {
									translatedURL = entitySet.getResourcePath();
									translatedURL = StringFunction.percentEncode(translatedURL);
								}
							} else if (entity.isUpdated()) {
								translatedURL = resolveEditLink(currentServicePath(), entity, context, true);
								boolean serviceSupportsPatch = svcOptions.getSupportsPatch();
								// Patch is used only when the service supports it and the update
								// mode is not REPLACE. Version codes below 300 send MERGE and
								// higher codes send PATCH, so 200 gives MERGE and 400 gives PATCH.
								boolean entityWantsPatch = entityOptions.getUpdateMode() != UpdateMode.REPLACE;
								boolean usePatch = serviceSupportsPatch && entityWantsPatch;
								if (usePatch) {
									if (tmpSelectedVersion < 300) {
										verb = "MERGE";  // (v2)
									} else {
										verb = "PATCH";  // (v3 and v4)
									}
									usesPatch = true;
									usesPayload = true;
								} else {
									verb = "PUT";
									usesPatch = false;
									usesPayload = true;
								}
							} else if (entity.isDeleted()) {
								verb = "DELETE";
								usesPatch = false;
								usesPayload = false;
								translatedURL = resolveEditLink(currentServicePath(), entity, context, true);
							} else {
								// A change that is not created, updated or deleted cannot be
								// turned into a request, so it fails the whole batch before
								// sending.
								throw errorWithMessage("Bad EntityValue in ChangeSet (not created, updated or deleted).");
							}
							body.append(verb);
							body.add(' ');
							body.append(translatedURL);
							body.append(" HTTP/1.1\r\n");

							// Format batch part headers.
							body.append(versionHeaders);
							appendHeaders(body, requestHeaders);
							if (entity.isUpdated() || entity.isDeleted()) {
								if (entity.getEntityTag() != null) {
									body.append("If-Match: ");
									body.append(entity.getEntityTag());
									body.append("\r\n");
								}
							}

							// Format batch part body.
							if (usesPayload) {
								if (usesPatch) {
									context.setBindOptions(context.getBindOptions() | 2);
								}
								if (svcOptions.getRequiresType()) {
									context.setBindOptions(context.getBindOptions() | 0x40);
								}

								// Format payload for acceptable response.
								String acceptableContentType = useContentType();
								String requestTree;
								if (atomFormat) {
									requestTree = ObjectFunction.toString(AtomValue.entryDocument(entity, context));
								} else {
									requestTree = NullableObject.toString(JsonValue.fromEntityValue(entity, context));
								}
								body.append(CharBuffer.join3("Accept: ", acceptableContentType, "\r\n"));

								// A Prefer header supplied with the request wins. Otherwise
								// version 4 asks for return=minimal or return=representation, and
								// older versions ask for return-no-content or return-content.
								if (!requestHeaders.has("Prefer")) {
									String preffered;
									if (tmpSelectedVersion >= 400) {
										preffered = noContent ? "return=minimal" : "return=representation";
									} else {
										preffered = noContent ? "return-no-content" : "return-content";
									}
									body.append(CharBuffer.join3("Prefer: ", preffered, "\r\n"));
								}
								body.append(CharBuffer.join3("Content-Type: ", acceptableContentType, "\r\n\r\n"));
								body.append(requestTree);
								// Full tracing parses the payload just written so it can log a
								// pretty-printed copy. This happens only when request tracing,
								// data tracing and pretty tracing are all on.
								if (traceFull) {
									String meaning;
									if (atomFormat) {
										XmlDocument document = XmlDocument.parse(requestTree);
										meaning = XmlPretty.printDocument(document);
									} else {
										JsonElement tree = JsonElement.parse(requestTree);
										meaning = JsonPretty.print(tree);
									}
									getLogger().trace(CharBuffer.join7(CharBuffer.join3(CharBuffer.join2("Batch request part ", IntFunction.toString(i + 1)),
											".", IntFunction.toString(j + 1)), ": ", verb, " ", translatedURL, "\n", meaning));
								}
							} else {
								if (traceFull) {
									getLogger().trace(CharBuffer.join5(CharBuffer.join3(CharBuffer.join2("Batch request part ", IntFunction.toString(i + 1)),
											".", IntFunction.toString(j + 1)), ": ", verb, " ", translatedURL));
								}
							}
							body.append("\r\n\r\n");
						}

						else if (changeSet.isLink(j)) {
							ChangedLink link = changeSet.getLink(j);

							// Collect information about link (URL, verb, content type, request tree).
							EntitySet entitySet = link.getSource().getEntitySet();
							String propertyName = link.getSourceProperty().getName();
							propertyName = StringFunction.percentEncode(propertyName);
							DataContext context = entityContext(EntitySet.undefinedIfNull(entitySet)).inRequest();
							// This changes the caller's ChangedLink for good. A created link to a
							// single-valued property is turned into an update, so the PUT branch
							// below handles it.
							if (link.isCreated() && !link.getSourceProperty().getDataType().isList()) {
								// A created link to a single-valued property is sent as an update.
								link.setCreated(false);
								link.setUpdated(true);
							}

							// Find header and body of the HTTP request.
							body.append("--");
							body.append(csBoundary);
							body.append("\r\n");
							body.append("Content-Type: application/http\r\n");
							body.append("Content-Transfer-Encoding: binary\r\n");
							body.append("Content-ID: ");
							body.append(IntFunction.toString(j + 1));
							body.append("\r\n\r\n");
							String verb;
							String links;
							String translatedURL;
							boolean usesPayload;
							if (link.isCreated()) {
								verb = "POST";
								usesPayload = true;
								// Example with source "Customers(1)" and property "Orders":
								// version code 400 or more gives "Customers(1)/Orders/$ref", and
								// lower codes give "Customers(1)/$links/Orders".
								links = tmpSelectedVersion >= 400 ? "" : "/$links";
								links = CharBuffer.join5(QueryFormatter.formatCanonicalURL(link.getSource(), context), links, "/", propertyName, tmpSelectedVersion >= 400 ? "/$ref" : "");
							} else if (link.isUpdated()) {
								verb = "PUT";
								usesPayload = true;
								links = tmpSelectedVersion >= 400 ? "" : "/$links";
								links = CharBuffer.join5(QueryFormatter.formatCanonicalURL(link.getSource(), context), links, "/", propertyName,
										tmpSelectedVersion >= 400 ? "/$ref" : "");
							} else if (link.isDeleted()) {
								verb = "DELETE";
								usesPayload = false;
								String sourcePath = QueryFormatter.formatCanonicalURL(link.getSource(), context);
								boolean multiple = link.getSourceProperty().getDataType().isList();
								// For a collection-valued property, the delete names the target
								// entity too: version 4 adds "?$id=" with the target URL, and
								// older versions add the target's formatted key.
								if (context.getVersionCode() >= 400) {
									links = CharBuffer.join5(sourcePath, "/", propertyName, "/$ref",
											multiple ? CharBuffer.join2("?$id=", QueryFormatter.formatCanonicalURL(link.getTarget(), context)) : "");
								} else {
									links = CharBuffer.join4(sourcePath, "/$links/", propertyName,
											multiple ? QueryFormatter.formatEntityKey(link.getTarget().getEntityKey(), link.getTarget().getEntityType(), context) : "");
								}
							} else {
								throw errorWithMessage("Bad ChangedLink in ChangeSet (not created, updated or deleted).");
							}
							translatedURL = links;
							body.append(verb);
							body.add(' ');
							body.append(translatedURL);
							body.append(" HTTP/1.1\r\n");

							// Format batch part headers.
							body.append(versionHeaders);
							appendHeaders(body, requestHeaders);

							// Format batch part body.
							if (usesPayload) {
								String acceptableContentType = useContentTypeForLink();
								String requestTree;
								if (atomFormat) {
									requestTree = AtomValue.formatLink(link.getTarget(), context).toString();
								} else {
									requestTree = JsonValue.formatLink(link.getTarget(), context).toString();
								}

								body.append(CharBuffer.join3("Content-Type: ", acceptableContentType, "\r\n\r\n"));
								body.append(requestTree);
								if (traceFull) {
									String meaning;
									if (atomFormat) {
										XmlDocument document = XmlDocument.parse(requestTree);
										meaning = XmlPretty.printDocument(document);
									} else {
										JsonElement tree = JsonElement.parse(requestTree);
										meaning = JsonPretty.print(tree);
									}
									getLogger().trace(CharBuffer.join7(CharBuffer.join3(CharBuffer.join2("Batch request part ", IntFunction.toString(i + 1)),
											".", IntFunction.toString(j + 1)), ": ", verb, " ", translatedURL, "\n", meaning));
								}
							} else {
								if (traceFull) {
									getLogger().trace(CharBuffer.join5(CharBuffer.join3(CharBuffer.join2("Batch request part ", IntFunction.toString(i + 1)),
											".", IntFunction.toString(j + 1)), ": ", verb, " ", translatedURL));
								}
							}
							body.append("\r\n\r\n");
						}

						else if (changeSet.isAction(j)) {
							DataQuery action = changeSet.getAction(j);
							DataMethodCall methodCall = action.getMethodCall();
							// An action without a method call writes no part.
							if (methodCall != null) {
								body.append("--");
								body.append(csBoundary);
								body.append("\r\n");
								body.append("Content-Type: application/http\r\n");
								body.append("Content-Transfer-Encoding: binary\r\n");
								body.append("Content-ID: ");
								body.append(IntFunction.toString(j + 1));
								body.append("\r\n\r\n");

								DataMethod method = methodCall.getMethod();
								String verb = method.getHttpMethod();
								// A method with no HTTP method gets an empty verb rather than a
								// null one.
								if (verb == null) {
									verb = "";
								}
								EntitySet actionEntitySet = EntitySet.undefinedIfNull(action.getEntitySet());
								DataContext context = entityContext(actionEntitySet).inRequest();
								body.append(CharBuffer.join2(verb, " "));
								body.append(QueryFormatter.format(action, context));
								body.append(" HTTP/1.1\r\n");

								// Format batch item part headers for action.
								body.append(versionHeaders);
								appendHeaders(body, requestHeaders);
								body.append(CharBuffer.join3("Content-Type: ", useContentType(), "\r\n"));

								// Format action parameter values/entity reference values in action call as payload.
								String requestTree = ObjectFunction.toString(useAtomFormat()
										? AtomValue.formatCall(methodCall, context)
										: JsonValue.formatCall(methodCall, context));

								// Format/emit body to batch item part.
								if (0 != requestTree.length()) {
									body.append(CharBuffer.join3("Content-Type: ", useContentType(), "\r\n\r\n"));
									body.append(requestTree);
								}

								body.append("\r\n\r\n");
							}
						}

					}

					// A trailing "--" after the boundary closes this change set.
					body.append("--");
					body.append(csBoundary);
					body.append("--\r\n");
				}

				else if (batch.isDataQuery(i)) {
					DataQuery dataQuery = batch.getDataQuery(i);
					EntitySet entitySet = dataQuery.getEntitySet();
					String acceptableContentType = useContentType();
					DataContext context = entityContext(EntitySet.undefinedIfNull(entitySet)).inRequest();

					body.append("Content-Type: application/http\r\n");
					body.append("Content-Transfer-Encoding: binary\r\n");
					String urlText = QueryFormatter.format(dataQuery, context);
					if (batch.isFunction(i)) {
						DataMethodCall methodCall = dataQuery.getMethodCall();
						String verb = "";
						if (methodCall != null) {
							DataMethod method = methodCall.getMethod();
							verb = method.getHttpMethod();
							if (verb == null) {
								verb = "";
							}
						}
						// The leading "\r\n" ends the part headers before the request line.
						body.append(CharBuffer.join3("\r\n", verb, " "));
					} else {
						body.append("\r\nGET ");
					}
					body.append(urlText);
					body.append(" HTTP/1.1\r\n");

					// Format batch part headers.
					body.append(versionHeaders);
					appendHeaders(body, batch.getHeaders(i));
					// The blank line ends the inner headers, and the last "\r\n" stands for the
					// empty body of a query.
					body.append(CharBuffer.join3("Accept: ", acceptableContentType, "\r\n\r\n\r\n"));
					if (traceFull) {
						getLogger().trace(CharBuffer.join3(CharBuffer.join2("Batch request part ", IntFunction.toString(i + 1)),
								": GET ", urlText));
					}
				}

				// No other types are supported.
				else {
					throw new UndefinedException();
				}
			}
			// This closes the outer multipart. Every batch item was written before it, in batch
			// order.
			body.append("--");
			body.append(cmBoundary);
			body.append("--\r\n");
			String requestText = body.toString();
			httpRequest.setRequestText(requestText);
			setODataVersion(httpRequest);

			try {
				// Write the batch request (3rd pass).
				batch.setStatus(0);
				batch.setError(null);
				sendHttpRequest(httpRequest, batchHeaders);
				int batchStatus = httpRequest.getStatus();
				batch.setStatus(batchStatus);
				// Only 200, 201 and 202 count as a successful batch response.
				if (batchStatus != 200 && batchStatus != 201 && batchStatus != 202) {
					batch.setError(errorAfterClosing(httpRequest));
				}

				// If any error then batch fails ...
				if (batch.getError() != null) {
					DataServiceException rootCause = (DataServiceException) ErrorFunction.getValue(batch.getError());

					// ... take out the garbage.
					for (int i = 0; i < parts; i ++) {
						if (batch.isChangeSet(i)) {
							ChangeSet changeSet = batch.getChangeSet(i);
							changeSet.setStatus(batch.getStatus());
							changeSet.setError(rootCause);
						} else if (batch.isDataQuery(i)) {
							DataQuery dataQuery = batch.getDataQuery(i);
							QueryResult result = new QueryResult(dataQuery, null, batch.getStatus(), rootCause);
							batch.addQueryResult(dataQuery, result);
						}
					}

					// ... throw the error.
					throw rootCause;
				}

				// Parse the topmost level from the outer multipart/mixed batch ...
				MimePartList partList = MimePart.parseList(httpRequest.getResponseHeaders(), httpRequest.getResponseText());

				// ... check count ...
				int n = partList.length();
				// The response must hold exactly one part per batch item. Parts are matched to
				// items by position, in the order they were written.
				if (n != parts) {
					String errorMessage = CharBuffer.join3(CharBuffer.join2("OData Batch Error: # MIME parts = ", IntFunction.toString(n)),
							"; # batch items = ", IntFunction.toString(parts));
					throw errorWithMessage(errorMessage);
				}

				// ... and evaluate every child part.
				if (traceFull) {
					getLogger().trace(CharBuffer.join2("Parsing batch response: # parts = ", IntFunction.toString(n)));
				}
				int errors = 0;
				for (int i = 0; i < n; i ++) {
					MimePart part = partList.get(i);

					if (batch.isChangeSet(i)) {
						ChangeSet changeSet = batch.getChangeSet(i);
						int m = changeSet.size();

						// Parse the change set topmost level. A multipart response holds one
						// response per change; a failed change set may come back either as a
						// multipart holding a failure response or as a single response.
						HttpHeaders subHeaders = part.getHeaders();
						MimePartList changeList = MimePartList.empty;
						MimePart responsePart;
						boolean skipToNext = false;
						// A change set may answer as a multipart with one response per change. A
						// single non-2xx response inside that multipart empties changeList and
						// marks the change set as failed.
						if (MimePart.isMultipart(subHeaders)) {
							changeList = MimePart.parseList(part.getHeaders(), part.getContent());
							responsePart = null;

							for (int j = 0; j < changeList.length(); j ++) {
								MimePart contentPart = changeList.get(j);
								responsePart = MimePart.parse(contentPart.getHeaders(), contentPart.getContent());
								int status = SchemaFormat.toInt(NullableString.getValue(responsePart.getHeaders().get("status")));
								String contentType = responsePart.getHeaders().get("Content-Type");

								if (status < 200 || status > 299) {
									if (getServiceOptions().getLogWarnings()) {
										getLogger().warn(CharBuffer.join3("Detected non-standard OData server behaviour (found Content-Type ",
												contentType, " for change set failure response, expected Content-Type application/http)."));
									}
									changeList = MimePartList.empty;
									skipToNext = true;
									break;
								}
							}
						} else {
							// A change set that answers with one application/http response instead
							// of a multipart is accepted here. A non-2xx status marks it as failed
							// without a count check.
							responsePart = MimePart.parse(subHeaders, part.getContent());
							int status = SchemaFormat.toInt(NullableString.getValue(responsePart.getHeaders().get("status")));
							String contentType = responsePart.getHeaders().get("Content-Type");

							if (status >= 200 && status <= 299) {
								if (getServiceOptions().getLogWarnings()) {
									getLogger().warn(CharBuffer.join3("Detected non-standard OData server behaviour (found Content-Type ",
											contentType, " for change set success response, expected Content-Type multipart/mixed)."));
								}
							} else {
								skipToNext = true;
							}
						}

						// The count check is skipped for a failed change set, because its response
						// count no longer matches its change count.
						if (changeList.length() != m && !skipToNext) {
							String errorMessage = CharBuffer.join3(CharBuffer.join2("OData Batch Error: change count = ", IntFunction.toString(m)),
									", result count = ", IntFunction.toString(changeList.length()));
							throw errorWithMessage(errorMessage);
						}

						// Evaluate the child parts of a change set.
						for (int j = 0; j < m; j ++) {
							String contentId = null;

							// When changeList is empty, the single failure response found above is
							// reused. Its non-2xx status is recorded on the first pass through the
							// loop, which then breaks.
							if (!changeList.isEmpty()) {
								MimePart childPart = changeList.get(j);
								responsePart = MimePart.parse(childPart.getHeaders(), childPart.getContent());
								contentId = childPart.getHeaders().get("Content-ID");
							}
							MimePart response = (MimePart) NullableObject.getValue(responsePart);

							// Find status for the part, trace if requested.
							int status = SchemaFormat.toInt(NullableString.getValue(response.getHeaders().get("status")));
							String message = NullableString.getValue(response.getHeaders().get("statusText"));
							// The change set status is overwritten for each evaluated response, so
							// it ends up holding the status of the last one evaluated.
							changeSet.setStatus(status);
							changeSet.setError(null);
							if (traceFull) {
								getLogger().trace(CharBuffer.join3(CharBuffer.join3(CharBuffer.join2("Batch response part ",
										IntFunction.toString(i + 1)), ": ", IntFunction.toString(status)), " ", message));
							}

							// If a request failed, record the error and stop evaluating this change set.
							if (status < 200 || status > 299) {
								// Create error object from raw error from request.
								HttpRequest rawRequest = new HttpRequest();
								rawRequest.setStatus(status);
								rawRequest.setStatusText(message);
								rawRequest.setResponseText("");
								rawRequest.setResponseText(response.getContent());
								DataServiceException error = errorAfterClosing(rawRequest);
								changeSet.setError(error);
								// The first failed change stops evaluation of its change set. The
								// whole change set counts as one error.
								++ errors;
								break;
							}

							// Find the change that this response belongs to.
							int contentNumber = SchemaFormat.toInt(StringDefault.ifNull(contentId, "0"));
							if (contentNumber == 0) {
								if (getServiceOptions().getLogWarnings() && tmpSelectedVersion >= 400) {
									getLogger().warn("Detected non-standard OData server behaviour (missing Content-ID in change set response); assuming that the response ordering matches the request ordering.");
								}
								contentNumber = j + 1;
							}
							String payload = StringFunction.trim(response.getContent());
							// Content-ID is 1-based, as written in the request, so Content-ID 1
							// maps to change index 0.
							int index = contentNumber - 1;

							// Populate entity values with results from the specialized
							// MIME part of a change-set for created and updated entities.
							if (changeSet.isEntity(index)) {
								EntityValue entityValue = changeSet.getEntity(index);
								boolean noContent = changeSet.getOptions(index).getPreferNoContent();
								EntitySet entitySet = entityValue.getEntitySet();
								EntityType entityType = entityValue.getEntityType();
								DataContext context = entityContext(entitySet);

								// Reset system flags of the entity.
								clearSystemFlags(entityValue, 1);

								// Store values from response to server, if available.
								if (payload.length() != 0) {
									// Only structural properties that are present in the response
									// overwrite local values. All other properties keep what the
									// client had.
									EntityValue parsed = getReturnEntity(payload, entitySet);
									PropertyList properties = entityType.getStructuralProperties();
									int max = properties.length();
									for (int k = 0; k < max; k ++) {
										Property p = properties.get(k);
										if (parsed.hasDataValue(p)) {
											DataValue val = parsed.getDataValue(p);
											entityValue.setDataValue(p, val);
										}
									}
								} else if (entityValue.isCreated()) {
									// An empty payload is expected when no content was preferred
									// or when the service options already say creates return none.
									// Otherwise the service options are switched to "no content",
									// so later empty create payloads are not warned about again.
									if (noContent || !getServiceOptions().getCreateReturnsContent()) {
										// then we do not expect any data
									} else {
										if (getServiceOptions().getLogWarnings()) {
											getLogger().warn(CharBuffer.join4("Response payload is empty for created entity in batch (",
													entitySet.getName(), ").", " As a result, any server-generated properties will not be available to this client."));
										}
										getServiceOptions().setCreateReturnsContent(false);
									}
								} else if (entityValue.isUpdated()) {
									// The same rule applies to updates, using the
									// update-returns-content option.
									if (noContent || !getServiceOptions().getUpdateReturnsContent()) {
										// then we do not expect any data
									} else {
										if (getServiceOptions().getLogWarnings()) {
											getLogger().warn(CharBuffer.join4("Response payload is empty for updated entity in batch (",
													entitySet.getName(), ").", " As a result, any server-generated properties will not be available to this client."));
										}
										getServiceOptions().setUpdateReturnsContent(false);
									}
								}

								// Set entity ID and location.
								if (entityValue.isCreated() || entityValue.isUpdated()) {
									// Only a created entity takes a new ID from OData-EntityId and
									// a location from the Location header. Both created and
									// updated entities then remember their current values as the
									// old ones.
									if (entityValue.isCreated()) {
										String location = response.getHeaders().get("OData-EntityId");
										applyNewEntityID(entityValue, location);
										location = response.getHeaders().get("Location");
										parseNewLocation(entityValue, context, location);
									}
									entityValue.rememberOld();
								}

								// Trace payload.
								if (traceFull && payload.length() != 0) {
									String meaning;
									if (atomFormat) {
										XmlDocument document = XmlDocument.parse(payload);
										meaning = XmlPretty.printDocument(document);
									} else {
										JsonElement element = JsonElement.parse(payload);
										meaning = JsonPretty.print(element);
									}
									getLogger().trace(CharBuffer.join3(CharBuffer.join3(CharBuffer.join2("Batch response part ",
											IntFunction.toString(i + 1)), ".", IntFunction.toString(contentNumber)), ":\n", meaning));
								}
							}

							// Populate the action result for an action in the change set.
							else if (changeSet.isAction(index)) {
								DataQuery actionQuery = changeSet.getAction(index);
								EntitySet entitySet = EntitySet.undefined;
								DataType elementType = DataType.unknown;

								// ... find return entity set and property
								// and return type for returned action parameters.
								DataMethodCall methodCall = actionQuery.getMethodCall();
								// An action in a change set must carry a method call, because its
								// return type and entity set come from that method.
								if ( methodCall == null ) throw UsageException.withMessage("Change set with action that has no method call in data query!");

								DataMethod method = methodCall.getMethod();
								elementType = method.getReturnType();
								entitySet = Default_undefined_EntitySet.ifNull(method.getEntitySet());
								DataContext actionContext = entityContext(entitySet);

								// ... read the return value.
								DataValue result;
								String contentType = response.getHeaders().get("Content-Type");
								boolean atom = false;
								// The format of an action result follows the Content-Type of this
								// part, not the provider's format setting. A missing Content-Type
								// is read as JSON.
								if (contentType != null) {
									atom = StringFunction.includes(StringFunction.toLowerCase(contentType), "application/atom+xml");
								}
								if (atom) {
									result = AtomValue.parseDocument(getAtomValue(null, elementType, response.getContent(), HttpHeaders.empty, RequestOptions.none),
											elementType, actionContext);
								} else {
									result = JsonValue.parseDocument(getJsonValue(null, elementType, response.getContent(), HttpHeaders.empty, RequestOptions.none),
											elementType, actionContext);
								}

								changeSet.addActionResult(actionQuery, new QueryResult(actionQuery, result, status));
							}
						}
					} else if (batch.isDataQuery(i)) {
						DataQuery dataQuery = batch.getDataQuery(i);

						// Find status for the part, populate trace.
						MimePart fullPart = MimePart.parse(part.getHeaders(), part.getContent());
						int status = SchemaFormat.toInt(NullableString.getValue(fullPart.getHeaders().get("status")));
						String message = NullableString.getValue(fullPart.getHeaders().get("statusText"));

						// Create query result for the request.
						if (status == 200) {

							// ... find return entity set and property
							// and return type for returned entities,
							// depending on how query was clarified.
							EntitySet entitySet = EntitySet.undefined;
							DataType tableType = DataType.unknown;
							DataMethodCall methodCall = dataQuery.getMethodCall();
							if (methodCall != null) {
								DataMethod method = methodCall.getMethod();
								tableType = method.getReturnType();
								entitySet = Default_undefined_EntitySet.ifNull(method.getEntitySet());
							} else {
								// Without a method call, the result type comes from the query. A
								// property path gives the property's type and its bound entity
								// set. A non-singleton with no key gives a list, so "Customers"
								// reads as a list and "Customers(1)" as one entity.
								entitySet = dataQuery.getRequiredEntitySet();
								EntityType entityType = entitySet.getEntityType();
								tableType = Any_as_data_DataType.cast(entityType);
								DataPath propertyPath = dataQuery.getPropertyPath();
								String path = propertyPath != null ? propertyPath.toString() : null;

								if (path != null) {
									Property property = entityType.getProperty(path);
									tableType = property.getType();
									entitySet = Default_undefined_EntitySet.ifNull(entitySet.getPathBindings().get(path));
								} else if (!entitySet.isSingleton() && dataQuery.getEntityKey() == null) {
									tableType = DataType.listOf(tableType);
								}
							}
							DataContext context = entityContext(entitySet);

							// ... read the return value.
							DataValue result;
							if (atomFormat) {
								result = AtomValue.parseDocument(getAtomValue(null, tableType, fullPart.getContent(), HttpHeaders.empty, RequestOptions.none),
										tableType, context);
							} else {
								result = JsonValue.parseDocument(getJsonValue(null, tableType, fullPart.getContent(), HttpHeaders.empty, RequestOptions.none),
										tableType, context);
							}

							// ... remember the result.
							QueryResult queryResult = new QueryResult(dataQuery, result, status);
							batch.addQueryResult(dataQuery, queryResult);
							if (traceFull) {
								String meaning;
								if (atomFormat) {
									XmlDocument document = XmlDocument.parse(fullPart.getContent());
									meaning = XmlPretty.printDocument(document);
								} else {
									JsonElement element = JsonElement.parse(fullPart.getContent());
									meaning = JsonPretty.print(element);
								}
								getLogger().trace(CharBuffer.join5(CharBuffer.join3(CharBuffer.join2("Batch response part ",
										IntFunction.toString(i + 1)), ": ", IntFunction.toString(status)), " ", message, "\n", meaning));
							}
						} else {
							// Create error object from raw error from request.
							HttpRequest rawRequest = new HttpRequest();
							rawRequest.setStatus(status);
							rawRequest.setStatusText(message);
							rawRequest.setResponseText(fullPart.getContent());
							DataServiceException requestError = errorAfterClosing(rawRequest);
							QueryResult error = new QueryResult(dataQuery, null, status, requestError);
							batch.addQueryResult(dataQuery, error);
							++ errors;
							if (traceFull) {
								getLogger().trace(CharBuffer.join3(CharBuffer.join3(CharBuffer.join2("Batch response part ",
										IntFunction.toString(i + 1)), ": ", IntFunction.toString(status)), " ", message));
							}
						}
					}
				}

				// Log the number of errors for diagnostics.
				if (errors > 0 && svcOptions.getLogErrors()) {
					String text = CharBuffer.join3(CharBuffer.join3(CharBuffer.join2("Online request batch: request count = ", IntFunction.toString(parts)),
							", failure count = ", IntFunction.toString(errors)),
							", success count = ", IntFunction.toString(parts - errors));
					getLogger().error(text);
				}
			} catch (Throwable e) {
				// On any failure, the "$" placeholders are cleared and the request is closed
				// before rethrowing. The success path below does the same cleanup.
				for (int i = 0; i < parts; i ++) {

					// Post-process (remove correlation ID from created entities).
					if (batch.isChangeSet(i)) {
						ChangeSet changeSet = batch.getChangeSet(i);
						int n = changeSet.size();
						for (int j = 0; j < n; j ++) {
							if (changeSet.isEntity(j)) {
								EntityValue entity = changeSet.getEntity(j);
								entity.set_canon(null);
							}
						}
					}

				}
				closeHttpRequest(httpRequest);
				throw e;
			}

			// Clean up for next round.
			for (int i = 0; i < parts; i ++) {

				// Post-process (remove correlation ID from created entities).
				if (batch.isChangeSet(i)) {
					ChangeSet changeSet = batch.getChangeSet(i);
					int n = changeSet.size();
					for (int j = 0; j < n; j ++) {
						if (changeSet.isEntity(j)) {
							EntityValue entity = changeSet.getEntity(j);
							entity.set_canon(null);
						}
					}
				}

			}
			closeHttpRequest(httpRequest);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

}
