// Stand-in for the offline store engine (com.sap.smp.client.odata.offline.lodata, a native
// library of the original that is not available). A small engine in Java that keeps the store
// in one file, "<storePath>/<storeName>.udb" (JSON; AES-encrypted when the store has a key):
// the service's metadata, the entities the defining queries brought (or that were written
// locally), the queue of local changes, the error archive and the event log. It fills the store
// from the OData 2.0 service at the service root (open of a new store, download), answers
// requests locally (reads of entity sets, entities by key, navigation, properties, counts and
// media, with $filter, $orderby, $top, $skip, $inlinecount and $expand), queues local writes
// and replays them to the service on upload, putting failed requests into the error archive.
// A request it does not interpret fails with an error.
package com.sap.smp.client.odata.offline.lodata;

import android.util.Base64;

import com.sap.cloud.mobile.odata.DataMethod;
import com.sap.cloud.mobile.odata.offline.internal.ErrorCode;
import com.sap.cloud.mobile.odata.offline.internal.MessageCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An offline store (see the top of this file).
 */
public class Store {
    private static final String NEW_ID = "OfflineOData.NewID";

    private StoreInfo info;
    private Schema schema;
    private final Schema system = new Schema(Schema.SYSTEM);
    private final Map<String, LinkedHashMap<String, EntityTypeInstance>> data = new LinkedHashMap<>();
    private final List<JSONObject> queue = new ArrayList<>();
    private final Map<String, Object[]> definingRequests = new LinkedHashMap<>();
    private final Map<String, List<String>> functionResults = new LinkedHashMap<>();
    private final Map<String, String> generatedIds = new HashMap<>();
    private final Map<String, EntityTypeInstance> contentIds = new HashMap<>();
    private long nextId = 1;
    private boolean pendingDownload;
    private boolean pendingUpload;
    private boolean open;
    private String streamParameters;
    private volatile boolean cancelDownload;
    private volatile boolean cancelFlush;

    Store() {
    }

    // Lifecycle.

    /**
     * Opens the store file, or (when there is none) builds the store: fetches the metadata and the
     * defining queries' data from the service.
     */
    public void open(StoreInfo storeInfo, String streamParams, AtomicBoolean cancelled, LODataListener stateListener,
                     LODataListener failedRequestListener, LODataListener progressListener, LODataListener operationListener, LODataError error) {
        try {
            StoreInfo.check(!open, ErrorCode.STORE_ALREADY_OPEN);
            info = storeInfo;
            cancelDownload = false;
            state(stateListener, ProgressState.OPENING);
            if (info.file().exists()) {
                synchronized (this) {
                    load();
                    for (Map.Entry<String, Object[]> request : info.definingRequests.entrySet()) {
                        Object[] known = definingRequests.get(request.getKey());
                        StoreInfo.check(known == null || known[0].equals(request.getValue()[0]), ErrorCode.DEFINING_QUERY_CHANGED, request.getKey());
                        addDefiningRequest(request.getKey(), (String) request.getValue()[0], (Boolean) request.getValue()[1]);
                    }
                }
            } else {
                state(stateListener, ProgressState.INITIALIZING);
                state(stateListener, ProgressState.INITIAL_COMMUNICATION);
                operationListener.serverCommunicationStarted();
                step(operationListener, MessageCode.STARTING_COMMUNICATION_WITH_SERVER, 1, 4);
                Sync sync = new Sync(info, streamParams, "open");
                step(operationListener, MessageCode.LOADING_METADATA, 2, 4);
                String metadata = Sync.text(sync.get("$metadata"));
                synchronized (this) {
                    schema = new Schema(metadata);
                    for (Map.Entry<String, Object[]> request : info.definingRequests.entrySet()) {
                        addDefiningRequest(request.getKey(), (String) request.getValue()[0], (Boolean) request.getValue()[1]);
                    }
                }
                state(stateListener, ProgressState.STORE_DOWNLOADING);
                step(operationListener, MessageCode.PROCESSING_DEFINING_QUERIES, 3, 4, String.join(",", definingRequests.keySet()), sync.root);
                download(sync, new ArrayList<>(definingRequests.keySet()), cancelled, progressListener, ProgressState.STORE_DOWNLOADING, "open");
                step(operationListener, MessageCode.BUILDING_ENTITY_STORE, 4, 4);
                synchronized (this) {
                    event("Open", String.join(",", definingRequests.keySet()));
                    save();
                }
                progressListener.updateSyncProgress(new ProgressStatus(ProgressState.STORE_DOWNLOADING, sync.received, sync.sent, info.file().length()));
            }
            streamParameters = streamParams;
            open = true;
        } catch (StoreException e) {
            error.set(e);
        }
    }

    public synchronized void close(LODataError error) {
        try {
            if (open) {
                save();
            }
        } catch (StoreException e) {
            error.set(e);
        }
        open = false;
    }

    public void fini(LODataError error) {
        open = false;
    }

    // Defining queries.

    static void checkDefiningRequest(Map<String, Object[]> requests, String name, String query) {
        StoreInfo.check(name != null && !name.isEmpty(), ErrorCode.INVALID_DEFINING_QUERY_NAME);
        StoreInfo.check(!requests.containsKey(name), ErrorCode.REQUEST_EXISTS, name);
        StoreInfo.check(query != null && !query.isEmpty() && !query.contains("://"), ErrorCode.INVALID_URL_FOR_DEFINING_QUERY, query);
    }

    private void addDefiningRequest(String name, String query, boolean streams) {
        if (definingRequests.containsKey(name)) {
            return;
        }
        String first = Query.split(new Query(query).segments.get(0))[0];
        StoreInfo.check(schema.sets.containsKey(first) || schema.method(first) != null, ErrorCode.INVALID_DEFINING_QUERY, name, query);
        definingRequests.put(name, new Object[] {query, streams});
    }

    public synchronized void addDefiningQuery(String name, String query, boolean streams, LODataError error) {
        try {
            checkDefiningRequest(definingRequests, name, query);
            addDefiningRequest(name, query, streams);
            save();
        } catch (StoreException e) {
            error.set(e);
        }
    }

    /**
     * Drops a defining query; the entities only it brought (and that have no local changes) go.
     */
    public synchronized void unregisterStreamRequest(String name, LODataError error) {
        try {
            StoreInfo.check(definingRequests.remove(name) != null, ErrorCode.DEFINING_QUERY_NOT_FOUND, name);
            forget(name, new ArrayList<>());
            save();
        } catch (StoreException e) {
            error.set(e);
        }
    }

    public synchronized String printDefiningRequests(LODataError error) {
        StringBuilder text = new StringBuilder("Defining queries:");
        for (Map.Entry<String, Object[]> request : definingRequests.entrySet()) {
            text.append("\n  ").append(request.getKey()).append(": ").append(request.getValue()[0])
                .append(Boolean.TRUE.equals(request.getValue()[1]) ? " (with media streams)" : "");
        }
        return text.toString();
    }

    // Download.

    /**
     * Runs the named defining queries (comma separated; null: all) again and merges their data
     * into the store; entities with local changes keep them.
     */
    public void refresh(String names, String streamParams, AtomicBoolean cancelled, LODataError error, LODataListener listener) {
        try {
            checkOpen();
            cancelDownload = false;
            List<String> selected = new ArrayList<>(names == null ? definingRequests.keySet() : Arrays.asList(names.split(",")));
            for (String name : selected) {
                StoreInfo.check(definingRequests.containsKey(name), ErrorCode.DEFINING_QUERY_NOT_FOUND, name);
            }
            pendingDownload = true;
            listener.updateStoreState(ProgressState.DOWNLOADING);
            listener.serverCommunicationStarted();
            step(listener, MessageCode.PROCESSING_DEFINING_QUERIES, 1, 2, String.join(",", selected), info.serviceRoot);
            Sync sync = new Sync(info, streamParams, "download");
            download(sync, selected, cancelled, listener, ProgressState.DOWNLOADING, "download");
            step(listener, MessageCode.REAPPLYING_CHANGES, 2, 2);
            synchronized (this) {
                pendingDownload = false;
                event("Download", String.join(",", selected));
                save();
            }
            streamParameters = streamParams;
        } catch (StoreException e) {
            error.set(e);
            synchronized (this) {
                saveQuietly();
            }
        }
    }

    public void cancelDownload(LODataError error) {
        cancelDownload = true;
    }

    public synchronized boolean getHasPendingDownload(LODataError error) {
        return pendingDownload;
    }

    private void download(Sync sync, List<String> names, AtomicBoolean cancelled, LODataListener listener, ProgressState state, String operation) {
        for (String name : names) {
            StoreInfo.check(!cancelDownload && (cancelled == null || !cancelled.get()), ErrorCode.SYNC_FILE_OPERATION_INTERRUPTED, operation);
            String query = (String) definingRequests.get(name)[0];
            Query q = new Query(query);
            String first = Query.split(q.segments.get(0))[0];
            DataMethod method = schema.method(first);
            EntitySet set = method == null ? schema.sets.get(first) : method.getEntitySet() == null ? null : schema.sets.get(method.getEntitySet().getName());
            for (int i = 1; set != null && i < q.segments.size(); i++) {
                NavigationProperty p = set.type.getNavigationProperty(Query.split(q.segments.get(i))[0]);
                set = p == null ? set : set.getNextEntitySet(p);
            }
            StoreInfo.check(set != null, ErrorCode.INVALID_DEFINING_QUERY, name, query);
            List<JSONObject> entities = new ArrayList<>();
            for (String url = query; url != null; ) {
                Object d = sync.getJSON(url);
                JSONArray results = d instanceof JSONArray ? (JSONArray) d : ((JSONObject) d).optJSONArray("results");
                if (results == null) {
                    entities.add((JSONObject) d);
                }
                for (int i = 0; results != null && i < results.length(); i++) {
                    entities.add(results.optJSONObject(i));
                }
                url = d instanceof JSONObject ? (String) ((JSONObject) d).opt("__next") : null;
                listener.updateSyncProgress(new ProgressStatus(state, sync.received, sync.sent, 0));
            }
            if (Boolean.TRUE.equals(definingRequests.get(name)[1]) && set.type.media) {
                for (JSONObject entity : entities) {
                    JSONObject metadata = entity.optJSONObject("__metadata");
                    String source = metadata == null ? null : (String) metadata.opt("media_src");
                    if (source != null) {
                        String[] media = sync.send("GET", source, null, null, new HashMap<>());
                        StoreInfo.check(media[0].equals("200"), ErrorCode.SYNC_FILE_FAILED_BAD_STATUS, operation, Integer.parseInt(media[0]));
                        put(entity, "__media", Base64.encodeToString(media[1].getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP));
                    }
                }
            }
            synchronized (this) {
                List<String> received = new ArrayList<>();
                List<String> brought = new ArrayList<>();
                for (JSONObject entity : entities) {
                    received.add(ingest(set, entity, name, sync.root, brought).editLink);
                }
                if (method != null) {
                    functionResults.put(q.normalized(), received);
                }
                forget(name, brought);
            }
        }
    }

    /**
     * Takes an entity of a payload (and the entities expanded in it) into the store; their links
     * go into brought.
     */
    private EntityTypeInstance ingest(EntitySet set, JSONObject json, String query, String root, List<String> brought) {
        JSONObject metadata = json.optJSONObject("__metadata");
        String uri = metadata == null ? null : (String) metadata.opt("uri");
        EntityTypeInstance read = new EntityTypeInstance(set);
        Schema.read(json, set.type, read);
        String link = uri != null ? relative(uri, root) : link(set, read);
        EntityTypeInstance e = entities(set).get(link);
        if (e == null) {
            e = read;
            e.editLink = link;
            entities(set).put(link, e);
        } else if (!e.pending) {
            e.values.putAll(read.values);
            e.complex.putAll(read.complex);
        }
        e.queries.add(query);
        brought.add(link);
        if (e.pending) {
            return e;
        }
        e.local = false;
        e.etag = metadata == null ? null : (String) metadata.opt("etag");
        e.mediaType = metadata == null ? null : (String) metadata.opt("content_type");
        e.serverMediaSrc = metadata == null || metadata.opt("media_src") == null ? null : relative((String) metadata.opt("media_src"), root);
        e.serverEditMedia = metadata == null || metadata.opt("edit_media") == null ? null : relative((String) metadata.opt("edit_media"), root);
        if (json.has("__media")) {
            e.mediaData = json.optString("__media");
        }
        for (NavigationProperty p : set.type.navigationProperties) {
            Object nested = json.opt(p.getName());
            EntitySet target = set.getNextEntitySet(p);
            if (nested == null || target == null || nested instanceof JSONObject && ((JSONObject) nested).has("__deferred")) {
                continue;
            }
            JSONArray list = nested instanceof JSONArray ? (JSONArray) nested
                : nested instanceof JSONObject && ((JSONObject) nested).has("results") ? ((JSONObject) nested).optJSONArray("results") : null;
            List<String> links = e.links(p.getName());
            links.clear();
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    links.add(ingest(target, list.optJSONObject(i), query, root, brought).editLink);
                }
            } else if (nested instanceof JSONObject) {
                links.add(ingest(target, (JSONObject) nested, query, root, brought).editLink);
            }
        }
        return e;
    }

    private static String relative(String uri, String root) {
        if (uri.startsWith(root)) {
            return uri.substring(root.length());
        }
        String path = root.substring(root.indexOf('/', root.indexOf("://") + 3));
        int at = uri.indexOf(path);
        return at >= 0 ? uri.substring(at + path.length()) : uri.substring(uri.lastIndexOf('/') + 1);
    }

    /**
     * Takes the query's name off the entities it no longer brings; entities that no query brings
     * and that have no local changes are removed.
     */
    private void forget(String query, List<String> received) {
        for (LinkedHashMap<String, EntityTypeInstance> entities : data.values()) {
            for (Iterator<EntityTypeInstance> i = entities.values().iterator(); i.hasNext(); ) {
                EntityTypeInstance e = i.next();
                if (e.queries.contains(query) && !received.contains(e.editLink)) {
                    e.queries.remove(query);
                    if (e.queries.isEmpty() && !e.pending && !e.local) {
                        i.remove();
                    }
                }
            }
        }
    }

    // Upload.

    /**
     * Sends the queued requests (of the given upload categories, or all) to the service in order.
     * A request the service rejects goes into the error archive; a failed connection stops the
     * upload with its error.
     */
    public void flushQueuedRequests(String streamParams, AtomicBoolean cancelled, LODataError error, LODataListener listener, String[] categories) {
        try {
            checkOpen();
            cancelFlush = false;
            List<Long> requests = new ArrayList<>();
            synchronized (this) {
                for (JSONObject request : queue) {
                    if (categories == null || Arrays.asList(categories).contains(strip((String) request.opt("category")))) {
                        requests.add(request.optLong("id"));
                    }
                }
                pendingUpload = true;
            }
            if (listener != null) {
                listener.updateStoreState(ProgressState.UPLOADING);
                listener.serverCommunicationStarted();
            }
            Sync sync = new Sync(info, streamParams, "upload");
            for (int i = 0; i < requests.size(); i++) {
                StoreInfo.check(!cancelFlush && (cancelled == null || !cancelled.get()), ErrorCode.SYNC_FILE_OPERATION_INTERRUPTED, "upload");
                step(listener, MessageCode.PROCESSING_REQUESTS, 1, 1, String.valueOf(i + 1), String.valueOf(requests.size()));
                JSONObject request = null;
                synchronized (this) {
                    for (JSONObject queued : queue) {
                        request = queued.optLong("id") == requests.get(i) ? queued : request;
                    }
                }
                if (request == null) {
                    continue;
                }
                String[] response = send(sync, request);
                synchronized (this) {
                    queue.remove(request);
                    int status = Integer.parseInt(response[0]);
                    if (status >= 200 && status < 300) {
                        uploaded(request, response, sync.root);
                    } else {
                        String message = archive(request, status, Sync.text(response[1]));
                        if (listener != null) {
                            listener.updateFailedRequest(status, message);
                        }
                    }
                    save();
                }
                if (listener != null) {
                    listener.updateSyncProgress(new ProgressStatus(ProgressState.UPLOADING, sync.received, sync.sent, 0));
                }
            }
            synchronized (this) {
                pendingUpload = false;
                event("Upload", requests.size() + " requests");
                save();
            }
            streamParameters = streamParams;
        } catch (StoreException e) {
            error.set(e);
            synchronized (this) {
                saveQuietly();
            }
        }
    }

    private static String strip(String link) {
        return link != null && link.startsWith("/") ? link.substring(1) : link;
    }

    private String[] send(Sync sync, JSONObject request) {
        Map<String, String> headers = new LinkedHashMap<>();
        JSONObject given = request.optJSONObject("headers");
        for (String name : given == null ? new ArrayList<String>() : EntityTypeInstance.iterable(given)) {
            headers.put(name, given.optString(name));
        }
        if (info.repeatableRequests) {
            headers.put("Repeatability-Request-ID", request.optString("uuid"));
            headers.put("Repeatability-First-Sent", request.optString("sent"));
        }
        byte[] body = null;
        String type = "application/json";
        if (request.has("media")) {
            body = Base64.decode(request.optString("media"), Base64.DEFAULT);
            type = request.optString("contentType");
        } else if (request.has("body")) {
            body = request.optString("body").replace("\"uri\":\"", "\"uri\":\"" + sync.root).getBytes(StandardCharsets.UTF_8);
        }
        String method = request.optString("method");
        return sync.send(method.equals("DEL") ? "DELETE" : method, request.optString("url"), body, type, headers);
    }

    /**
     * A request went through: a created entity takes the service's key, link and ETag (in all
     * links and queued requests that use its local one); a deleted one goes.
     */
    private void uploaded(JSONObject request, String[] response, String root) {
        EntityTypeInstance e = find(request.optString("target"));
        if (e == null) {
            return;
        }
        String method = request.optString("method");
        if (method.equals("DEL") && request.optString("url").equals(e.editLink)) {
            entities(e.set).remove(e.editLink);
            return;
        }
        if (response[2] != null) {
            if (request.optString("url").endsWith("/$value")) {
                e.mediaETag = response[2];
            } else {
                e.etag = response[2];
            }
        }
        if (request.optBoolean("created")) {
            try {
                JSONObject created = new JSONObject(Sync.text(response[1])).getJSONObject("d");
                JSONObject metadata = created.optJSONObject("__metadata");
                Schema.read(created, e.set.type, e);
                for (JSONObject later : queue) {
                    if (later.optString("target").equals(e.editLink) && later.has("body")) {
                        Schema.read(new JSONObject(later.optString("body")), e.set.type, e);
                    }
                }
                e.etag = metadata == null || metadata.opt("etag") == null ? e.etag : metadata.optString("etag");
                String link = metadata != null && metadata.opt("uri") != null ? relative(metadata.optString("uri"), root) : link(e.set, e);
                rename(e, link);
            } catch (JSONException ignored) {
                // No entity in the answer: the entity keeps its local link until the next download.
            }
            e.created = false;
            if (request.optBoolean("removeAfterUpload")) {
                entities(e.set).remove(e.editLink);
            }
        }
        settle(e);
    }

    private void rename(EntityTypeInstance e, String link) {
        String old = e.editLink;
        if (link.equals(old)) {
            return;
        }
        entities(e.set).remove(old);
        e.editLink = link;
        entities(e.set).put(link, e);
        for (LinkedHashMap<String, EntityTypeInstance> entities : data.values()) {
            for (EntityTypeInstance other : entities.values()) {
                for (List<String> links : other.links.values()) {
                    links.replaceAll(l -> l.equals(old) ? link : l);
                }
            }
        }
        for (int i = 0; i < queue.size(); i++) {
            try {
                queue.set(i, new JSONObject(queue.get(i).toString().replace(JSONObject.quote(old).replace("\"", ""), link)));
            } catch (JSONException ex) {
                throw new IllegalStateException(ex);
            }
        }
        for (Map.Entry<String, String> id : generatedIds.entrySet()) {
            id.setValue(id.getValue().equals(old) ? link : id.getValue());
        }
    }

    /**
     * Clears an entity's pending state once no queued request is left for it.
     */
    private void settle(EntityTypeInstance e) {
        for (JSONObject request : queue) {
            if (request.optString("target").equals(e.editLink)) {
                return;
            }
        }
        e.pending = false;
        e.original = null;
    }

    private String archive(JSONObject request, int status, String body) {
        String code = null;
        String message = body;
        try {
            JSONObject failure = new JSONObject(body).getJSONObject("error");
            code = (String) failure.opt("code");
            Object text = failure.opt("message");
            message = text instanceof JSONObject ? ((JSONObject) text).optString("value") : String.valueOf(text);
        } catch (JSONException ignored) {
            // Not an OData error document: the message is the body.
        }
        EntitySet set = system.sets.get("ErrorArchive");
        EntityTypeInstance entry = new EntityTypeInstance(set);
        long id = request.optLong("id");
        entry.editLink = "ErrorArchive(" + id + "L)";
        value(entry, "RequestID", id);
        value(entry, "HTTPStatusCode", status);
        value(entry, "Code", code);
        value(entry, "Message", message);
        value(entry, "RequestMethod", request.optString("method").equals("DEL") ? "DELETE" : request.optString("method"));
        value(entry, "RequestURL", request.optString("url"));
        value(entry, "RequestBody", request.has("body") ? request.optString("body") : null);
        value(entry, "CustomTag", (String) request.opt("category"));
        entry.links("target").add(request.optString("target"));
        entities(set).put(entry.editLink, entry);
        EntityTypeInstance e = find(request.optString("target"));
        if (e != null) {
            e.errorState = true;
            if (request.optString("method").equals("DEL") && e.deleted) {
                e.deleted = false;
                e.deleteError = true;
            }
            settle(e);
        }
        return message;
    }

    private static void value(TypeInstance instance, String name, Object value) {
        instance.values.put(name, new Value(value));
    }

    private void event(String type, String details) {
        EntitySet set = system.sets.get("EventLog");
        EntityTypeInstance event = new EntityTypeInstance(set);
        long id = nextId++;
        event.editLink = "EventLog(" + id + "L)";
        value(event, "EventID", id);
        value(event, "Type", type);
        value(event, "Time", OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        value(event, "Details", details);
        entities(set).put(event.editLink, event);
    }

    public void cancelFlush(LODataError error) {
        cancelFlush = true;
    }

    public synchronized boolean getHasPendingUpload(LODataError error) {
        return pendingUpload;
    }

    public synchronized boolean getRequestQueueIsEmpty(LODataError error) {
        return queue.isEmpty();
    }

    public synchronized String printRequestQueue(LODataError error) {
        StringBuilder text = new StringBuilder("Request queue:");
        for (JSONObject request : queue) {
            text.append("\n  ").append(request.optLong("id")).append(' ').append(request.optString("method")).append(' ').append(request.optString("url"))
                .append(request.has("category") ? " [" + request.optString("category") + "]" : "");
        }
        return text.toString();
    }

    // Sending the store and reaching the server.

    /**
     * Sends the store file (encrypted with the new key when one is given) to the offline server.
     */
    public void sendStore(String streamParams, LODataError error, LODataSendStoreProgressListener listener, String newKey) {
        try {
            checkOpen();
            StoreInfo.check(newKey == null || !newKey.trim().isEmpty(), ErrorCode.SEND_STORE_WITH_NEW_ENCRYPTIONKEY_FAILED, newKey);
            byte[] file;
            synchronized (this) {
                save();
                file = encrypt(state().toString().getBytes(StandardCharsets.UTF_8), newKey != null ? newKey : info.encryptionKey);
            }
            String name = info.file().getName();
            if (listener != null) {
                listener.serverCommunicationStarted();
                listener.updateOperationProgress(new OperationProgressStatus(MessageCode.SENDING_ENTITY_STORE_DATABASE.getCode(), 1, 1, "0", String.valueOf(file.length)));
            }
            Sync sync = new Sync(info, streamParams, "send store");
            Map<String, String> headers = new HashMap<>();
            headers.put("X-Store-File", name);
            String[] response = sync.send("POST", info.syncURL(), file, "application/octet-stream", headers);
            StoreInfo.check(response[0].startsWith("2"), ErrorCode.SYNC_FILE_FAILED_BAD_STATUS, "send store", Integer.parseInt(response[0]));
            if (listener != null) {
                listener.updateSendStoreProgress(new SendStoreProgressStatus(file.length, file.length, 1, name, 1, file.length, file.length));
            }
        } catch (StoreException e) {
            error.set(e);
        }
    }

    /**
     * GETs the service root with the last operation's parameters.
     */
    public void pingServer(LODataError error) {
        try {
            checkOpen();
            new Sync(info, streamParameters, "ping").get("");
        } catch (StoreException e) {
            error.set(e);
        }
    }

    // Local requests.

    public StreamWriter createStreamWriter(RequestSingle request, LODataError error) {
        request.media = new java.io.ByteArrayOutputStream();
        return new StreamWriter(request.media);
    }

    public synchronized Response executeRequest(RequestSingle request) {
        contentIds.clear();
        Response response = execute(request);
        if (request.method != Method.GET && response.getResponseType() != ResponseType.ERR) {
            saveQuietly();
        }
        return response;
    }

    /**
     * Runs a batch: queries one by one, each change set all or nothing (a failed one answers with
     * its error alone).
     */
    public synchronized ResponseBatch executeBatchRequest(RequestBatch batch) {
        ResponseBatch responses = new ResponseBatch();
        for (Object item : batch.items) {
            if (item instanceof RequestSingle) {
                contentIds.clear();
                responses.items.add(new ResponseBatchItem(null, execute((RequestSingle) item)));
                continue;
            }
            JSONObject before = state();
            contentIds.clear();
            List<Response> results = new ArrayList<>();
            for (RequestSingle operation : ((ChangeSet) item).operations) {
                Response response = execute(operation);
                if (response.getResponseType() == ResponseType.ERR) {
                    restore(before);
                    results = null;
                    responses.items.add(new ResponseBatchItem(null, response));
                    break;
                }
                results.add(response);
            }
            if (results != null) {
                responses.items.add(new ResponseBatchItem(results, null));
            }
        }
        saveQuietly();
        return responses;
    }

    private Response execute(RequestSingle request) {
        try {
            checkOpen();
            for (String name : request.headers.keySet()) {
                StoreInfo.check(!name.equalsIgnoreCase("OfflineOData.HeaderFormat"), ErrorCode.HTTP_HEADER_NOT_SUPPORTED, name);
            }
            Query q = new Query(request.url);
            if (q.segments.get(0).equals("$metadata")) {
                return new Response(ResponseType.METADATA, 200, schema.text);
            }
            String first = Query.split(q.segments.get(0))[0];
            DataMethod method = set(first) == null && !contentIds.containsKey(first) ? schema.method(first) : null;
            if (method != null) {
                return function(request, q, method);
            }
            if (contentIds.containsKey(first)) {
                request.url = contentIds.get(first).editLink + request.url.substring(first.length());
                q = new Query(request.url);
            }
            Target target = resolve(q);
            switch (request.method) {
                case GET: return read(target, q, request);
                case POST: return create(target, request);
                case PUT: case PATCH: return update(target, request);
                case DEL: return delete(target, request);
                default: throw new StoreException(ErrorCode.REQUEST_TYPE_NOT_SUPPORTED);
            }
        } catch (StoreException e) {
            return Response.error(e);
        }
    }

    /**
     * What a URL addresses: entities of a set (a collection, or one), and what follows them:
     * a property, the media resource, the count, or the links of a navigation property.
     */
    private static final class Target {
        EntitySet set;
        List<EntityTypeInstance> list;
        EntityTypeInstance entity;
        EntityTypeInstance owner;
        NavigationProperty navigation;
        String property;
        boolean value;
        boolean count;
        boolean links;
    }

    private Target resolve(Query q) {
        Target t = new Target();
        String[] first = Query.split(q.segments.get(0));
        t.set = set(first[0]);
        StoreInfo.check(t.set != null, ErrorCode.ENTITY_SET_NOT_FOUND, first[0]);
        if (first[1] != null) {
            t.entity = find(t.set, first[1]);
        } else {
            t.list = visible(t.set);
        }
        for (int i = 1; i < q.segments.size(); i++) {
            String segment = q.segments.get(i);
            StoreInfo.check(t.entity != null && t.property == null && !t.value && !t.count || segment.equals("$count") && t.list != null,
                ErrorCode.REQUEST_TYPE_NOT_SUPPORTED);
            if (segment.equals("$count")) {
                t.count = true;
            } else if (segment.equals("$value")) {
                t.value = true;
            } else if (segment.equals("$links")) {
                t.links = true;
            } else {
                String[] part = Query.split(segment);
                NavigationProperty p = t.entity.set.type.getNavigationProperty(part[0]);
                if (p == null) {
                    Query.value(t.entity, t.entity.set.type, segment);
                    t.property = segment;
                    continue;
                }
                t.owner = t.entity;
                t.navigation = p;
                t.set = t.owner.set.getNextEntitySet(p);
                StoreInfo.check(t.set != null, ErrorCode.NAVIGATION_PROPERTY_NOT_FOUND_FULL_TYPE, p.getName(), t.owner.set.type.getQualifiedName());
                List<EntityTypeInstance> targets = targets(t.owner, p);
                t.entity = null;
                t.list = null;
                if (part[1] != null) {
                    t.entity = find(t.set, part[1]);
                    StoreInfo.check(targets.contains(t.entity) || t.links, ErrorCode.RESOURCE_NOT_FOUND);
                } else if (p.getIsCollection()) {
                    t.list = targets;
                } else {
                    t.entity = targets.isEmpty() ? null : targets.get(0);
                }
            }
        }
        return t;
    }

    /**
     * $select is never applied here, so each entity comes back with all its properties. The SAP
     * offline store, by contrast, returns only the selected properties.
     */
    private Response read(Target t, Query q, RequestSingle request) {
        if (t.count) {
            return new Response(ResponseType.COUNT, 200, (long) select(t.list, q).size());
        }
        if (t.list != null) {
            List<EntityTypeInstance> list = select(t.list, q);
            Long count = "allpages".equals(q.options.get("$inlinecount")) ? (long) list.size() : null;
            int skip = Integer.parseInt(q.options.containsKey("$skiptoken") ? q.options.get("$skiptoken") : q.options.getOrDefault("$skip", "0"));
            int top = q.options.containsKey("$top") ? Integer.parseInt(q.options.get("$top")) : Integer.MAX_VALUE;
            String prefer = request.header("Prefer");
            int page = prefer != null && prefer.startsWith("odata.maxpagesize=") ? Integer.parseInt(prefer.substring(18)) : Integer.MAX_VALUE;
            int end = (int) Math.min(list.size(), Math.min((long) skip + top, (long) skip + page));
            String next = end < list.size() && page <= top ? request.url.replaceAll("[?&]\\$skiptoken=\\d+", "") + (request.url.contains("?") ? "&" : "?") + "$skiptoken=" + end : null;
            List<EntityTypeInstance> result = new ArrayList<>();
            for (EntityTypeInstance e : list.subList(Math.min(skip, list.size()), end)) {
                result.add(expand(e, q.options.get("$expand")));
            }
            return new Response(ResponseType.ENTITY_SET, 200, new EntitySetResult(t.set, result, next, count));
        }
        StoreInfo.check(t.entity != null, ErrorCode.RESOURCE_NOT_FOUND);
        if (t.value) {
            StoreInfo.check(t.entity.mediaData != null, ErrorCode.RESOURCE_NOT_FOUND);
            Response response = new Response(ResponseType.MEDIA_STREAM, 200, t.entity.mediaData);
            response.headers.put("Content-Type", t.entity.mediaType);
            response.headers.put("ETag", t.entity.mediaETag);
            return response;
        }
        if (t.property != null) {
            ComplexTypeProperty complex = t.entity.set.type.getComplexTypeProperty(t.property);
            if (complex != null) {
                ComplexTypeInstance value = t.entity.complex.get(t.property);
                if (value == null) {
                    value = new ComplexTypeInstance(complex.getComplexType(), null);
                    value.setNull(true);
                }
                return new Response(ResponseType.COMPLEX_TYPE, 200, new ComplexTypeResult(value));
            }
            Property p = t.entity.set.type.getProperty(t.property);
            StoreInfo.check(p != null, ErrorCode.REQUEST_TYPE_NOT_SUPPORTED);
            return new Response(ResponseType.ENTITY_TYPE_PROPERTY, 200, new PropertyResult(t.entity.values.get(p.getName()), p));
        }
        return entity(t.entity, q.options.get("$expand"), 200);
    }

    private Response entity(EntityTypeInstance e, String expand, int status) {
        Response response = new Response(ResponseType.ENTITY_TYPE, status, new EntityTypeResult(expand(e, expand)));
        response.headers.put("ETag", e.etag);
        return response;
    }

    private List<EntityTypeInstance> select(List<EntityTypeInstance> list, Query q) {
        List<EntityTypeInstance> result = new ArrayList<>(list);
        if (q.options.containsKey("$filter") && !result.isEmpty()) {
            Predicate<EntityTypeInstance> filter = new Query("").filter(q.options.get("$filter"), result.get(0).set.type);
            result.removeIf(filter.negate());
        }
        if (q.options.containsKey("$orderby") && !result.isEmpty()) {
            result.sort(Query.orderBy(q.options.get("$orderby"), result.get(0).set.type));
        }
        return result;
    }

    /**
     * A copy of the entity with the navigation properties of the $expand option ("A,B/C") filled.
     */
    private EntityTypeInstance expand(EntityTypeInstance e, String expand) {
        EntityTypeInstance copy = e.copy();
        for (String path : expand == null ? new String[0] : expand.split(",")) {
            String[] names = path.trim().split("/", 2);
            NavigationProperty p = e.set.type.getNavigationProperty(names[0]);
            StoreInfo.check(p != null, ErrorCode.NAVIGATION_PROPERTY_NOT_FOUND_FULL_TYPE, names[0], e.set.type.getQualifiedName());
            List<EntityTypeInstance> targets = new ArrayList<>();
            for (EntityTypeInstance target : targets(e, p)) {
                targets.add(expand(target, names.length > 1 ? names[1] : null));
            }
            copy.inline.put(p.getName(), new InlineEntities(p.getIsCollection(), targets));
        }
        return copy;
    }

    private List<EntityTypeInstance> targets(EntityTypeInstance e, NavigationProperty p) {
        List<EntityTypeInstance> targets = new ArrayList<>();
        EntitySet set = e.set.getNextEntitySet(p);
        for (String link : e.links.getOrDefault(p.getName(), new ArrayList<>())) {
            EntityTypeInstance target = set == null ? null : entities(set).get(link);
            if (target != null && !target.deleted) {
                targets.add(target);
            }
        }
        return targets;
    }

    /**
     * A GET function import answers with the result its defining query brought; other function
     * imports are queued for upload.
     */
    private Response function(RequestSingle request, Query q, DataMethod method) {
        if (request.method == Method.GET) {
            List<String> links = functionResults.get(q.normalized());
            StoreInfo.check(links != null && method.getEntitySet() != null, ErrorCode.GET_FUNCTION_IMPORT_NOT_SUPPORTED);
            EntitySet set = schema.sets.get(method.getEntitySet().getName());
            List<EntityTypeInstance> result = new ArrayList<>();
            for (String link : links) {
                if (entities(set).containsKey(link)) {
                    result.add(expand(entities(set).get(link), null));
                }
            }
            if (!method.getReturnType().isList()) {
                StoreInfo.check(!result.isEmpty(), ErrorCode.RESOURCE_NOT_FOUND);
                return new Response(ResponseType.ENTITY_TYPE, 200, new EntityTypeResult(result.get(0)));
            }
            return new Response(ResponseType.ENTITY_SET, 200, new EntitySetResult(set, result, null, null));
        }
        queue(request, null, null, null);
        return new Response(ResponseType.NO_CONTENT, 204, null);
    }

    private Response create(Target t, RequestSingle request) {
        StoreInfo.check(!t.count && !t.value && t.property == null && (t.entity == null || t.links), ErrorCode.REQUEST_TYPE_NOT_SUPPORTED);
        StoreInfo.check(!t.set.type.getNamespace().getName().equals("OfflineOData"), ErrorCode.REQUEST_TYPE_NOT_SUPPORTED);
        if (t.links) {
            EntityTypeInstance target = find(request.link);
            StoreInfo.check(target != null, ErrorCode.RESOURCE_NOT_FOUND);
            change(t.owner);
            t.owner.links(t.navigation.getName()).add(target.editLink);
            queue(request, t.owner, link(target), null);
            return new Response(ResponseType.NO_CONTENT, 204, null);
        }
        EntityTypeInstance e = create(t.set, request.entity);
        if (request.media != null) {
            e.mediaData = Base64.encodeToString(request.media.toByteArray(), Base64.NO_WRAP);
            e.mediaType = request.header("Content-Type");
        }
        if (t.owner != null) {
            change(t.owner);
            t.owner.links(t.navigation.getName()).add(e.editLink);
        }
        String id = request.header("Content-ID");
        if (id != null) {
            contentIds.put("$" + id, e);
        }
        JSONObject queued = queue(request, e, request.entity == null ? null : body(request.entity, e.set.type), e);
        put(queued, "created", true);
        put(queued, "removeAfterUpload", "true".equalsIgnoreCase(request.header("OfflineOData.RemoveAfterUpload")));
        return entity(e, null, 201);
    }

    /**
     * A new local entity (and those of its deep insert): its link has its key when the payload
     * gives one, else a local ID.
     */
    private EntityTypeInstance create(EntitySet set, ModifiedEntityTypeInstance payload) {
        EntityTypeInstance e = new EntityTypeInstance(set);
        if (payload != null) {
            e.values.putAll(payload.values);
            e.complex.putAll(payload.complex);
        }
        e.editLink = link(set, e);
        StoreInfo.check(!entities(set).containsKey(e.editLink), ErrorCode.SPECIFIED_ENTITY_KEY_EXISTS);
        e.local = true;
        e.pending = true;
        e.created = true;
        entities(set).put(e.editLink, e);
        for (Object[] deep : payload == null ? new ArrayList<Object[]>() : payload.deep) {
            NavigationProperty p = (NavigationProperty) deep[0];
            EntitySet target = set.getNextEntitySet(p);
            StoreInfo.check(target != null, ErrorCode.DEEP_INSERTS_NOT_SUPPORTED);
            e.links(p.getName()).add(create(target, (ModifiedEntityTypeInstance) deep[1]).editLink);
        }
        bind(e, payload);
        return e;
    }

    private void bind(EntityTypeInstance e, ModifiedEntityTypeInstance payload) {
        for (Object[] binding : payload == null ? new ArrayList<Object[]>() : payload.bindings) {
            NavigationProperty p = (NavigationProperty) binding[0];
            EntityTypeInstance target = find((String) binding[1]);
            StoreInfo.check(target != null, ErrorCode.RESOURCE_NOT_FOUND);
            if (!p.getIsCollection()) {
                e.links(p.getName()).clear();
            }
            e.links(p.getName()).add(target.editLink);
        }
    }

    private Response update(Target t, RequestSingle request) {
        StoreInfo.check((t.entity != null || t.links) && !t.count && t.property == null, ErrorCode.REQUEST_TYPE_NOT_SUPPORTED);
        EntityTypeInstance e = t.links ? t.owner : t.entity;
        StoreInfo.check(!e.set.type.getNamespace().getName().equals("OfflineOData"), ErrorCode.REQUEST_TYPE_NOT_SUPPORTED);
        String match = request.header("If-Match");
        StoreInfo.check(match == null || match.equals("*") || e.etag == null || match.equals(e.etag), ErrorCode.ERROR_ETAGS_DIFFER);
        Response response = new Response(ResponseType.NO_CONTENT, 204, null);
        if (t.links) {
            EntityTypeInstance target = find(request.link);
            StoreInfo.check(target != null, ErrorCode.RESOURCE_NOT_FOUND);
            change(e);
            e.links(t.navigation.getName()).clear();
            e.links(t.navigation.getName()).add(target.editLink);
            queue(request, e, link(target), null);
        } else if (t.value) {
            StoreInfo.check(request.media != null, ErrorCode.STREAMING_TO_INVALID_URL);
            change(e);
            e.mediaData = Base64.encodeToString(request.media.toByteArray(), Base64.NO_WRAP);
            e.mediaType = request.header("Content-Type");
            queue(request, e, null, null);
            response.headers.put("ETag", e.mediaETag);
        } else {
            ModifiedEntityTypeInstance payload = request.entity;
            boolean empty = payload == null || payload.values.isEmpty() && payload.complex.isEmpty() && payload.bindings.isEmpty();
            response.storedModification = !empty || "true".equalsIgnoreCase(request.header("OfflineOData.SendEmptyPatch"));
            if (response.storedModification) {
                for (String key : payload == null ? new ArrayList<String>() : e.set.type.keys) {
                    StoreInfo.check(!payload.values.containsKey(key) || e.values.get(key) == null || Schema.compare(payload.values.get(key).data,
                        e.values.get(key).data, e.set.type.getProperty(key).getType()) == 0, ErrorCode.CANNOT_UPDATE_KEY_PROPERTY, key);
                }
                change(e);
                if (request.method == Method.PUT) {
                    e.values.keySet().retainAll(e.set.type.keys);
                    e.complex.clear();
                }
                if (payload != null) {
                    e.values.putAll(payload.values);
                    e.complex.putAll(payload.complex);
                    bind(e, payload);
                }
                queue(request, e, payload == null ? new JSONObject() : body(payload, e.set.type), null);
            }
            response.headers.put("ETag", e.etag);
        }
        return response;
    }

    private Response delete(Target t, RequestSingle request) {
        StoreInfo.check(!t.count && !t.value && t.property == null, ErrorCode.REQUEST_TYPE_NOT_SUPPORTED);
        if (t.links) {
            StoreInfo.check(t.entity != null || !t.navigation.getIsCollection(), ErrorCode.REQUEST_TYPE_NOT_SUPPORTED);
            change(t.owner);
            if (t.entity == null) {
                t.owner.links(t.navigation.getName()).clear();
            } else {
                t.owner.links(t.navigation.getName()).remove(t.entity.editLink);
            }
            queue(request, t.owner, null, null);
            return new Response(ResponseType.NO_CONTENT, 204, null);
        }
        EntityTypeInstance e = t.entity;
        StoreInfo.check(e != null, ErrorCode.RESOURCE_NOT_FOUND);
        if (e.set == system.sets.get("ErrorArchive")) {
            entities(e.set).remove(e.editLink);
            EntityTypeInstance failed = find(e.links("target").get(0));
            if (failed != null) {
                failed.errorState = false;
            }
            return new Response(ResponseType.NO_CONTENT, 204, null);
        }
        StoreInfo.check(!e.set.type.getNamespace().getName().equals("OfflineOData"), ErrorCode.REQUEST_TYPE_NOT_SUPPORTED);
        String match = request.header("If-Match");
        StoreInfo.check(match == null || match.equals("*") || e.etag == null || match.equals(e.etag), ErrorCode.ERROR_ETAGS_DIFFER);
        if (e.created && info.createDeleteMerge) {
            queue.removeIf(r -> r.optString("target").equals(e.editLink));
            entities(e.set).remove(e.editLink);
            return new Response(ResponseType.NO_CONTENT, 204, null);
        }
        change(e);
        e.deleted = true;
        queue(request, e, null, null);
        return new Response(ResponseType.NO_CONTENT, 204, null);
    }

    /**
     * Remembers an entity as it was before its first local change (for undo), and marks it
     * changed.
     */
    private void change(EntityTypeInstance e) {
        if (!e.pending && !e.created) {
            e.original = e.toJSON();
        }
        e.pending = true;
        e.local = true;
    }

    /**
     * Queues a request for upload: its URL (an entity's or a set's), body, headers to send, and
     * its upload category and transaction ID.
     */
    private JSONObject queue(RequestSingle request, EntityTypeInstance target, Object body, EntityTypeInstance created) {
        JSONObject queued = new JSONObject();
        JSONObject headers = new JSONObject();
        for (Map.Entry<String, String> h : request.headers.entrySet()) {
            String name = h.getKey();
            if (!name.startsWith("OfflineOData.") && !name.equalsIgnoreCase("Content-ID") && !name.equalsIgnoreCase("Prefer")) {
                put(headers, name, h.getValue());
            }
        }
        put(queued, "id", nextId++);
        put(queued, "uuid", java.util.UUID.randomUUID().toString());
        put(queued, "sent", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.ZonedDateTime.now(ZoneOffset.UTC)));
        put(queued, "method", request.method.name());
        put(queued, "url", request.url);
        put(queued, "target", target == null ? null : target.editLink);
        put(queued, "headers", headers);
        put(queued, "category", generated(request, "OfflineOData.UploadCategory", created));
        put(queued, "transaction", generated(request, "OfflineOData.TransactionID", created));
        if (body != null) {
            put(queued, "body", body.toString());
        }
        if (request.media != null) {
            put(queued, "media", Base64.encodeToString(request.media.toByteArray(), Base64.NO_WRAP));
            put(queued, "contentType", request.header("Content-Type"));
        }
        queue.add(queued);
        return queued;
    }

    /**
     * An upload category or transaction ID header's value: "OfflineOData.NewID" (optionally with a
     * tag, "OfflineOData.NewID1$2") stands for the ID of the entity this request creates,
     * "$OfflineOData.NewID1$2" for that of the entity created under the tag; else the value.
     */
    private String generated(RequestSingle request, String header, EntityTypeInstance created) {
        String value = request.header(header);
        if (value == null) {
            return null;
        }
        if (value.startsWith(NEW_ID)) {
            StoreInfo.check(created != null, header.endsWith("Category")
                ? ErrorCode.INVALID_REQUEST_FOR_GENERATE_UPLOAD_CATEGOR_LODATA : ErrorCode.INVALID_REQUEST_FOR_GENERATE_TRANSACTION_ID);
            generatedIds.put(value.substring(NEW_ID.length()), created.editLink);
            return created.editLink;
        }
        if (value.startsWith("$" + NEW_ID)) {
            String id = generatedIds.get(value.substring(NEW_ID.length() + 1));
            StoreInfo.check(id != null, header.endsWith("Category") ? ErrorCode.NO_UPLOAD_CATEGORY_ASSOCIATED_LODATA : ErrorCode.NO_TRANSACTION_ID_ASSOCIATED);
            return id;
        }
        return strip(value);
    }

    private static JSONObject link(EntityTypeInstance target) {
        JSONObject link = new JSONObject();
        put(link, "uri", target.editLink);
        return link;
    }

    /**
     * A create or update payload as OData 2.0 JSON: values, bindings ({"__metadata": {"uri":
     * link}}) and the entities of a deep insert.
     */
    private JSONObject body(ModifiedEntityTypeInstance payload, EntityType type) {
        try {
            JSONObject json = Schema.write(payload, type);
            for (Object[] binding : payload.bindings) {
                EntityTypeInstance target = find((String) binding[1]);
                JSONObject reference = new JSONObject().put("__metadata", link(target));
                if (((NavigationProperty) binding[0]).getIsCollection()) {
                    json.append(((NavigationProperty) binding[0]).getName(), reference);
                } else {
                    json.put(((NavigationProperty) binding[0]).getName(), reference);
                }
            }
            for (Object[] deep : payload.deep) {
                NavigationProperty p = (NavigationProperty) deep[0];
                JSONObject nested = body((ModifiedEntityTypeInstance) deep[1], p.getType());
                if (p.getIsCollection()) {
                    json.append(p.getName(), nested);
                } else {
                    json.put(p.getName(), nested);
                }
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reverts an entity's local changes: its queued requests go, and it is as it was before them
     * (a locally created one goes).
     */
    public synchronized void undoPendingChanges(String editLink, LODataError error) {
        try {
            checkOpen();
            EntityTypeInstance e = find(strip(editLink));
            StoreInfo.check(e != null && e.pending, ErrorCode.ERROR_NOTHING_CAN_BE_UNDONE);
            queue.removeIf(r -> r.optString("target").equals(e.editLink));
            entities(e.set).remove(e.editLink);
            if (!e.created) {
                EntityTypeInstance before = EntityTypeInstance.fromJSON(e.set, e.original);
                entities(e.set).put(before.editLink, before);
            }
            save();
        } catch (StoreException e) {
            error.set(e);
        }
    }

    // Schema lookups.

    public EntityType getEntityTypeByName(String name, LODataError error) {
        return (EntityType) type(name, error);
    }

    public ComplexType getComplexTypeByName(String name, LODataError error) {
        return (ComplexType) type(name, error);
    }

    private StructuralType type(String name, LODataError error) {
        StructuralType type = schema.type(name) != null ? schema.type(name) : system.type(name);
        if (type == null) {
            error.set(new StoreException(ErrorCode.PROPERTY_NOT_FOUND_FULL_TYPE, name, schema.document.getDefaultContainer()));
        }
        return type;
    }

    /**
     * The set of entities of the type (given by its name or qualified name).
     */
    public String getEntitySetNameFromEntityType(String typeName, LODataError error) {
        for (EntitySet set : schema.sets.values()) {
            if (set.type.getName().equals(typeName) || set.type.getQualifiedName().equals(typeName)) {
                return set.getName();
            }
        }
        error.set(new StoreException(ErrorCode.ENTITY_SET_NOT_FOUND, typeName));
        return null;
    }

    public boolean getRequiresLeadingSlash() {
        return false;
    }

    // Entities.

    private EntitySet set(String name) {
        return schema.sets.containsKey(name) ? schema.sets.get(name) : system.sets.get(name);
    }

    private LinkedHashMap<String, EntityTypeInstance> entities(EntitySet set) {
        LinkedHashMap<String, EntityTypeInstance> entities = data.get(set.getName());
        if (entities == null) {
            entities = new LinkedHashMap<>();
            data.put(set.getName(), entities);
        }
        return entities;
    }

    private List<EntityTypeInstance> visible(EntitySet set) {
        List<EntityTypeInstance> list = new ArrayList<>();
        if (set.getName().equals("RequestQueue")) {
            for (JSONObject request : queue) {
                EntityTypeInstance e = new EntityTypeInstance(set);
                e.editLink = "RequestQueue(" + request.optLong("id") + "L)";
                value(e, "RequestID", request.optLong("id"));
                value(e, "Status", "Pending");
                value(e, "Method", request.optString("method").equals("DEL") ? "DELETE" : request.optString("method"));
                value(e, "URL", request.optString("url"));
                value(e, "Body", request.has("body") ? request.optString("body") : null);
                list.add(e);
            }
            return list;
        }
        for (EntityTypeInstance e : entities(set).values()) {
            if (!e.deleted) {
                list.add(e);
            }
        }
        return list;
    }

    /**
     * The entity with the link ("Set(key)" in any literal form, or a local ID), or null.
     */
    private EntityTypeInstance find(String link) {
        if (link == null || contentIds.containsKey(link)) {
            return link == null ? null : contentIds.get(link);
        }
        String[] part = Query.split(new Query(link).segments.get(0));
        EntitySet set = set(part[0]);
        return set == null || part[1] == null ? null : lookup(set, part[1], true);
    }

    private EntityTypeInstance find(EntitySet set, String predicate) {
        EntityTypeInstance e = lookup(set, predicate, false);
        StoreInfo.check(e != null, ErrorCode.RESOURCE_NOT_FOUND);
        return e;
    }

    private EntityTypeInstance lookup(EntitySet set, String predicate, boolean deleted) {
        List<EntityTypeInstance> all = set.getName().equals("RequestQueue") ? visible(set) : new ArrayList<>(entities(set).values());
        for (EntityTypeInstance e : all) {
            if (e.editLink.equals(set.getName() + "(" + predicate + ")")) {
                return e.deleted && !deleted ? null : e;
            }
        }
        Map<String, String> key = Query.keyValues(predicate, set.type);
        if (!key.keySet().containsAll(set.type.keys) || key.size() != set.type.keys.size()) {
            return null;
        }
        for (EntityTypeInstance e : all) {
            boolean match = !e.deleted || deleted;
            for (String name : set.type.keys) {
                EdmType type = set.type.getProperty(name).getType();
                Value value = e.values.get(name);
                match &= value != null && Schema.compare(value.data, Schema.fromLiteral(key.get(name), type), type) == 0;
            }
            if (match) {
                return e;
            }
        }
        return null;
    }

    /**
     * The link of an entity of the set: "Set(key)" from its key values, or a local ID when it has
     * none.
     */
    private String link(EntitySet set, TypeInstance e) {
        StringBuilder key = new StringBuilder();
        for (String name : set.type.keys) {
            Value value = e.values.get(name);
            if (value == null || value.data == null) {
                return set.getName() + "(lodata_sys_eid=" + nextId++ + ")";
            }
            key.append(key.length() == 0 ? "" : ",").append(set.type.keys.size() == 1 ? "" : name + "=")
                .append(Schema.literal(value.data, set.type.getProperty(name).getType()));
        }
        return set.getName() + "(" + key + ")";
    }

    private void checkOpen() {
        StoreInfo.check(open, ErrorCode.STORE_NOT_OPEN);
    }

    private static void step(LODataOperationListener listener, MessageCode step, int number, int total, String... parameters) {
        if (listener != null) {
            listener.updateOperationProgress(new OperationProgressStatus(step.getCode(), number, total, parameters));
        }
    }

    private static void state(LODataListener listener, ProgressState state) {
        if (listener != null) {
            listener.updateStoreState(state);
        }
    }

    private static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // The store file.

    private JSONObject state() {
        JSONObject state = new JSONObject();
        JSONObject sets = new JSONObject();
        for (Map.Entry<String, LinkedHashMap<String, EntityTypeInstance>> set : data.entrySet()) {
            JSONArray entities = new JSONArray();
            for (EntityTypeInstance e : set.getValue().values()) {
                entities.put(e.toJSON());
            }
            put(sets, set.getKey(), entities);
        }
        JSONObject requests = new JSONObject();
        for (Map.Entry<String, Object[]> request : definingRequests.entrySet()) {
            put(requests, request.getKey(), new JSONArray(Arrays.asList(request.getValue())));
        }
        put(state, "metadata", schema.text);
        put(state, "sets", sets);
        put(state, "queue", new JSONArray(queue));
        put(state, "definingRequests", requests);
        put(state, "functionResults", new JSONObject(functionResults));
        put(state, "nextId", nextId);
        put(state, "pendingDownload", pendingDownload);
        put(state, "pendingUpload", pendingUpload);
        return state;
    }

    private void restore(JSONObject state) {
        if (schema == null || !schema.text.equals(state.optString("metadata"))) {
            schema = new Schema(state.optString("metadata"));
        }
        data.clear();
        JSONObject sets = state.optJSONObject("sets");
        for (String name : EntityTypeInstance.iterable(sets)) {
            JSONArray entities = sets.optJSONArray(name);
            for (int i = 0; i < entities.length(); i++) {
                EntityTypeInstance e = EntityTypeInstance.fromJSON(set(name), entities.optJSONObject(i));
                entities(e.set).put(e.editLink, e);
            }
        }
        queue.clear();
        JSONArray requests = state.optJSONArray("queue");
        for (int i = 0; i < requests.length(); i++) {
            queue.add(requests.optJSONObject(i));
        }
        definingRequests.clear();
        JSONObject defining = state.optJSONObject("definingRequests");
        for (String name : EntityTypeInstance.iterable(defining)) {
            definingRequests.put(name, new Object[] {defining.optJSONArray(name).optString(0), defining.optJSONArray(name).optBoolean(1)});
        }
        functionResults.clear();
        JSONObject functions = state.optJSONObject("functionResults");
        for (String url : EntityTypeInstance.iterable(functions)) {
            List<String> links = new ArrayList<>();
            for (int i = 0; i < functions.optJSONArray(url).length(); i++) {
                links.add(functions.optJSONArray(url).optString(i));
            }
            functionResults.put(url, links);
        }
        nextId = state.optLong("nextId", 1);
        pendingDownload = state.optBoolean("pendingDownload");
        pendingUpload = state.optBoolean("pendingUpload");
    }

    private void save() {
        try {
            File file = info.file();
            file.getParentFile().mkdirs();
            File temporary = new File(file.getPath() + ".tmp");
            Files.write(temporary.toPath(), encrypt(state().toString().getBytes(StandardCharsets.UTF_8), info.encryptionKey));
            StoreInfo.check(temporary.renameTo(file), ErrorCode.ERROR_CONNECTING_TO_DB, file.getPath(), "cannot write the store");
        } catch (IOException e) {
            throw new StoreException(ErrorCode.ERROR_CONNECTING_TO_DB, info.file().getPath(), e.getMessage());
        }
    }

    private void saveQuietly() {
        try {
            save();
        } catch (StoreException ignored) {
            // The answer to the request stands; the file is written again with the next change.
        }
    }

    private void load() {
        try {
            byte[] bytes = Files.readAllBytes(info.file().toPath());
            restore(new JSONObject(new String(decrypt(bytes, info.encryptionKey), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new StoreException(ErrorCode.ERROR_CONNECTING_TO_DB, info.file().getPath(), e.getMessage());
        } catch (JSONException | GeneralSecurityException e) {
            throw new StoreException(ErrorCode.INVALID_STORE_ENCRYPTION_KEY);
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] secret = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        cipher.init(mode, new SecretKeySpec(secret, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    /**
     * With a key: a random 12-byte IV, then the content encrypted with AES-GCM under the key's
     * SHA-256 hash. Without one: the content.
     */
    private static byte[] encrypt(byte[] content, String key) {
        if (key == null) {
            return content;
        }
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(content);
            byte[] file = Arrays.copyOf(iv, 12 + sealed.length);
            System.arraycopy(sealed, 0, file, 12, sealed.length);
            return file;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] decrypt(byte[] file, String key) throws GeneralSecurityException {
        return key == null ? file : cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(file, 12)).doFinal(file, 12, file.length - 12);
    }
}
