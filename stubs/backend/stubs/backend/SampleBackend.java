/*
 * Stand-in for the SDK's backend, which can't be had here: a small HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver) serving a sample app from the data file
 * stubs/backend/data/app.json, with the traversals' state in memory. It answers the endpoints of
 * internal/http/ApiService.kt; the tests and the README's start command run it.
 *
 * The data file: {"appInfo": AppInfo, "library": the app library, "views": {viewUri: view}}.
 * A view is a page ({"kind": "Page", ..., "actions": {"group.component": nextViewUri}}) or a flow
 * ({"kind": "Flow", "id", "name", ..., "library": flow library, "firstStep": name,
 * "steps": {name: step}}), a step being a screen with "actions": {"group.component": nextStep}.
 * processAction records the posted dataFields under "group.component" and answers with the screen
 * that the tapped component's action leads to; "{{group.component}}" in a screen's strings shows a
 * value the traversal received, and "{{baseUrl}}" this stand-in's own base URL (its port is chosen
 * at run time), for file links such as GET /files/{name}.
 *
 * Besides: autocomplete filters the view's "autocomplete" list ({"group.component": [{"label",
 * "value"}]}) by the term; uploadConfigs/uploadConfig give S3 configs whose signedUrl points at
 * PUT /uploads/{name} here, which stores the body (or Uploadcare configs where the view's
 * "uploadServices" names "UploadCare" for the component); decode reads "key=value" lines of the raw
 * text into an object; GET /files/{name} serves stubs/backend/data/files/{name}.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SampleBackend {

    /** One request as the stand-in received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    /** An error the backend answers with: {"errorId", "displayMessage"} and a non-2xx status. */
    static final class ApiError extends Exception {
        final int status;
        final String errorId;

        ApiError(int status, String errorId, String displayMessage) {
            super(displayMessage);
            this.status = status;
            this.errorId = errorId;
        }
    }

    private static final class Traversal {
        final String flowUri;
        String step;
        final Map<String, JsonElement> values = new LinkedHashMap<>();

        Traversal(String flowUri, String step) {
            this.flowUri = flowUri;
            this.step = step;
        }
    }

    private static final Pattern TRAVERSAL = Pattern.compile("^(/.+)/traversals/([^/]+)(/.*)?$");
    private static final Pattern COMPONENT = Pattern.compile("^/sections/([^/]+)/steps/([^/]+)/componentGroups/([^/]+)/components/([^/]+)/([A-Za-z]+)$");
    private static final Pattern VALUE_REF = Pattern.compile("\\{\\{([^}]+)}}");

    private final Path dataFile;
    private JsonObject data;
    private final HttpServer server;
    private final Map<String, Traversal> traversals = new LinkedHashMap<>();
    private final Map<String, JsonElement> pageValues = new LinkedHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, ApiError> failures = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Path files;

    public SampleBackend() throws IOException {
        this(Paths.get("stubs/backend/data/app.json"));
    }

    public SampleBackend(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        files = dataFile.resolveSibling("files");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public SampleBackend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Back to the data file's sample app, with no traversal, request, upload or failure kept. */
    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        traversals.clear();
        pageValues.clear();
        requests.clear();
        failures.clear();
        uploads.clear();
    }

    /** The base URL to point the SDK at (the system property "pact.baseUrl"). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every request received so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The bodies of the PUT uploads received, by the name in their signed URL. */
    public synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<>(uploads);
    }

    /** Makes every request to this path fail with the given status until {@link #recover} is called. */
    public synchronized void fail(String path, int status, String errorId, String displayMessage) {
        failures.put(path, new ApiError(status, errorId, displayMessage));
    }

    public synchronized void recover(String path) {
        failures.remove(path);
    }

    /** The app info's sign-in configuration, which is null unless a test sets it. */
    public synchronized void setAmplifyConfig(JsonObject amplifyConfig) {
        data.getAsJsonObject("appInfo").getAsJsonObject("authConfig").add("amplifyConfig", amplifyConfig);
    }

    /** Sets one entry of the app info's sdkConfigs (e.g. "mixPanel"), which are empty unless a test sets them. */
    public synchronized void setSdkConfig(String name, JsonObject config) {
        data.getAsJsonObject("appInfo").getAsJsonObject("sdkConfigs").add(name, config);
    }

    /**
     * What Mixpanel posted here to an endpoint ("/track" for events, "/engage" for people updates),
     * its endpoint meta-data pointing at this stand-in, oldest first: the form field "data" of each
     * post, a JSON array (or its base64).
     */
    public JsonArray mixpanelPosts(String endpoint) {
        JsonArray events = new JsonArray();
        for (Request request : requests()) {
            if (!request.method.equals("POST") || !request.path.startsWith(endpoint)) continue;
            String posted = parseQuery(request.body).getOrDefault("data", "[]");
            if (!posted.trim().startsWith("[")) posted = new String(java.util.Base64.getMimeDecoder().decode(posted), StandardCharsets.UTF_8);
            events.addAll(JsonParser.parseString(posted).getAsJsonArray());
        }
        return events;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        requests.add(new Request(method, path, query, headers, body));
        try {
            JsonElement answer;
            synchronized (this) {
                ApiError failure = failures.get(path);
                if (failure != null) throw failure;
                if (method.equals("PUT") && path.startsWith("/uploads/")) {
                    uploads.put(path.substring("/uploads/".length()), raw);
                    answer = new JsonObject();
                } else if (method.equals("POST") && path.matches("/(track|engage|groups)/?")) {
                    // Mixpanel's endpoints: "1" tells its client the batch was taken.
                    sendBytes(exchange, 200, "1".getBytes(StandardCharsets.UTF_8));
                    return;
                } else if (method.equals("GET") && path.startsWith("/files/")) {
                    Path file = files.resolve(path.substring("/files/".length())).normalize();
                    if (!file.startsWith(files) || !Files.isRegularFile(file)) throw notFound(path);
                    sendBytes(exchange, 200, Files.readAllBytes(file));
                    return;
                } else if (headers.getOrDefault("authorization", "").trim().equals("Bearer")) {
                    // as the real backend, it takes no request that carries no API key
                    throw new ApiError(401, "Unauthorized", "No API key was sent");
                } else {
                    answer = route(method, path, query, body);
                }
            }
            send(exchange, 200, answer);
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("errorId", e.errorId);
            error.addProperty("displayMessage", e.getMessage());
            send(exchange, e.status, error);
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("errorId", "BadRequest");
            error.addProperty("displayMessage", String.valueOf(e.getMessage()));
            send(exchange, 400, error);
        }
    }

    private JsonElement route(String method, String path, Map<String, String> query, String body) throws ApiError {
        if (!path.startsWith("/api/")) throw notFound(path);
        String uri = path.substring("/api".length());
        if (method.equals("GET") && uri.equals("/appInfo")) return data.get("appInfo");
        if (method.equals("GET") && uri.equals("/library")) return data.get("library");

        Matcher traversal = TRAVERSAL.matcher(uri);
        if (traversal.matches()) {
            Traversal state = traversals.get(traversal.group(2));
            String rest = traversal.group(3) == null ? "" : traversal.group(3);
            if (state == null || !state.flowUri.equals(traversal.group(1))) throw notFound(path);
            if (method.equals("GET") && rest.equals("/currentStep")) return step(state);
            Matcher component = COMPONENT.matcher(rest);
            if (component.matches()) {
                String key = component.group(3) + "." + component.group(4);
                switch (method + " " + component.group(5)) {
                    case "GET uploadConfigs":
                        return uploadConfigs(state.flowUri, key, query.containsKey("numUrls") ? Integer.parseInt(query.get("numUrls")) : 1);
                    case "GET uploadConfig":
                        return uploadConfigs(state.flowUri, key, 1).get(0);
                    case "POST decode":
                        return decode(JsonParser.parseString(body).getAsJsonObject().get("data").getAsString());
                    default:
                        throw notFound(path);
                }
            }
            if (method.equals("POST") && rest.equals("/processAction")) {
                String action = record(JsonParser.parseString(body).getAsJsonObject(), state.values);
                JsonObject actions = flowStep(state.flowUri, state.step).getAsJsonObject("actions");
                if (actions == null || !actions.has(action)) throw new ApiError(400, "UnknownAction", "No step follows " + action);
                state.step = actions.get(action).getAsString();
                return step(state);
            }
            throw notFound(path);
        }
        int sections = uri.indexOf("/sections/");
        if (method.equals("GET") && sections > 0 && uri.endsWith("/autocomplete")) {
            Matcher component = COMPONENT.matcher(uri.substring(sections));
            if (!component.matches()) throw notFound(path);
            return autocomplete(view(uri.substring(0, sections)), component.group(3) + "." + component.group(4), query.getOrDefault("term", ""));
        }
        if (method.equals("POST") && uri.endsWith("/traversals")) {
            String flowUri = uri.substring(0, uri.length() - "/traversals".length());
            JsonObject flow = view(flowUri);
            String id = "traversal-" + nextId.getAndIncrement();
            Traversal state = new Traversal(flowUri, flow.get("firstStep").getAsString());
            JsonObject initContext = JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
            initContext.entrySet().forEach(e -> state.values.put("initContext." + e.getKey(), e.getValue()));
            traversals.put(id, state);
            JsonObject answer = new JsonObject();
            answer.addProperty("flowTraversalId", id);
            return answer;
        }
        if (method.equals("POST") && uri.endsWith("/processAction")) {
            String pageUri = uri.substring(0, uri.length() - "/processAction".length());
            JsonObject page = view(pageUri);
            String action = record(JsonParser.parseString(body).getAsJsonObject(), pageValues);
            query.forEach((k, v) -> pageValues.put("query." + k, new JsonPrimitive(v)));
            JsonObject actions = page.getAsJsonObject("actions");
            if (actions == null || !actions.has(action)) throw new ApiError(400, "UnknownAction", "No page follows " + action);
            return render(view(actions.get(action).getAsString()), pageValues);
        }
        if (method.equals("GET") && uri.endsWith("/library")) {
            JsonObject flow = view(uri.substring(0, uri.length() - "/library".length()));
            if (!flow.has("library")) throw notFound(path);
            return flow.get("library");
        }
        if (method.equals("GET")) {
            JsonObject view = view(uri).deepCopy();
            if ("Flow".equals(view.get("kind").getAsString())) {
                view.remove("steps");
                view.remove("library");
                return view;
            }
            return render(view, pageValues);
        }
        throw notFound(path);
    }

    private static JsonArray autocomplete(JsonObject view, String key, String term) {
        JsonArray matches = new JsonArray();
        JsonObject lists = view.getAsJsonObject("autocomplete");
        if (lists == null || !lists.has(key)) return matches;
        String wanted = term.toLowerCase();
        for (JsonElement option : lists.getAsJsonArray(key)) {
            if (option.getAsJsonObject().get("label").getAsString().toLowerCase().contains(wanted)) matches.add(option);
        }
        return matches;
    }

    private JsonArray uploadConfigs(String viewUri, String key, int count) throws ApiError {
        JsonObject services = view(viewUri).getAsJsonObject("uploadServices");
        String service = services != null && services.has(key) ? services.get(key).getAsString() : "S3";
        JsonArray configs = new JsonArray();
        for (int i = 0; i < count; i++) {
            String name = "upload-" + nextId.getAndIncrement();
            JsonObject config = new JsonObject();
            config.addProperty("service", service);
            if (service.equals("UploadCare")) {
                config.addProperty("filename", name);
                config.addProperty("publicKey", "sample-public-key");
                config.addProperty("expire", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
                config.addProperty("signature", Integer.toHexString((name + "sample-public-key").hashCode()));
                config.addProperty("storageOption", "1");
            } else {
                config.addProperty("name", name);
                config.addProperty("signedUrl", url() + "/uploads/" + name);
            }
            configs.add(config);
        }
        return configs;
    }

    /** Reads "key=value" lines (or ";"-separated pairs) of a scanned code into an object. */
    private static JsonObject decode(String raw) throws ApiError {
        JsonObject fields = new JsonObject();
        for (String pair : raw.split("[\\n;]")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.addProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        if (fields.size() == 0) throw new ApiError(422, "DecodeFailed", "The code holds no fields");
        return fields;
    }

    private JsonObject view(String uri) throws ApiError {
        JsonObject views = data.getAsJsonObject("views");
        if (!views.has(uri)) throw notFound(uri);
        return views.getAsJsonObject(uri);
    }

    private JsonObject flowStep(String flowUri, String step) throws ApiError {
        JsonObject steps = view(flowUri).getAsJsonObject("steps");
        if (!steps.has(step)) throw new ApiError(404, "NotFound", "No step " + step);
        return steps.getAsJsonObject(step);
    }

    private JsonObject step(Traversal state) throws ApiError {
        JsonObject step = render(flowStep(state.flowUri, state.step), state.values);
        if (!step.has("name")) step.addProperty("name", state.step);
        return step;
    }

    /** Stores the request's dataFields under "group.component" and returns the tapped component's key. */
    private static String record(JsonObject request, Map<String, JsonElement> values) {
        JsonArray fields = request.has("dataFields") ? request.getAsJsonArray("dataFields") : new JsonArray();
        for (JsonElement field : fields) {
            JsonObject f = field.getAsJsonObject();
            values.put(key(f.getAsJsonObject("componentIdentifier")), f.has("value") ? f.get("value") : null);
        }
        return key(request.getAsJsonObject("action").getAsJsonObject("componentIdentifier"));
    }

    private static String key(JsonObject identifier) {
        return identifier.get("componentGroupName").getAsString() + "." + identifier.get("componentName").getAsString();
    }

    private JsonObject render(JsonObject screen, Map<String, JsonElement> values) {
        JsonObject copy = screen.deepCopy();
        copy.remove("actions");
        Map<String, JsonElement> withBase = new LinkedHashMap<>(values);
        withBase.putIfAbsent("baseUrl", new JsonPrimitive(url()));
        return fill(copy, withBase).getAsJsonObject();
    }

    private static JsonElement fill(JsonElement element, Map<String, JsonElement> values) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : object.entrySet()) e.setValue(fill(e.getValue(), values));
            return object;
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) array.set(i, fill(array.get(i), values));
            return array;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            Matcher m = VALUE_REF.matcher(element.getAsString());
            StringBuilder out = new StringBuilder();
            while (m.find()) {
                JsonElement value = values.get(m.group(1));
                String text = value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
                m.appendReplacement(out, Matcher.quoteReplacement(text));
            }
            m.appendTail(out);
            return new JsonPrimitive(out.toString());
        }
        return element;
    }

    private static ApiError notFound(String path) {
        return new ApiError(404, "NotFound", "Nothing is served at " + path);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        sendBytes(exchange, status, new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
