// Stand-in for the ASP.NET SignalR Java client (not served here): a connection to the hubs of a
// server, over server-sent events: negotiate, then a long "connect" stream whose "data:" lines
// carry {"M":[{"H":hub,"M":event,"A":[args]}]}; invocations are POSTed to "send".
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.InvalidStateException;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

public class HubConnection {

    private final String mUrl;
    private final String mQueryString;
    private final Logger mLogger;
    private final Map<String, HubProxy> mProxies = new ConcurrentHashMap<>();
    private final List<Runnable> mConnected = new CopyOnWriteArrayList<>();
    private final List<Runnable> mClosed = new CopyOnWriteArrayList<>();
    private final List<ErrorCallback> mErrors = new CopyOnWriteArrayList<>();
    private final AtomicInteger mInvocationId = new AtomicInteger();
    private volatile String mConnectionToken;
    private volatile HttpURLConnection mStream;
    private volatile boolean mStopped;
    private ClientTransport mTransport;

    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        mUrl = useDefaultUrl ? base + "/signalr" : base;
        mQueryString = queryString == null ? "" : queryString;
        mLogger = logger;
    }

    public Logger getLogger() {
        return mLogger;
    }

    public HubProxy createHubProxy(String hubName) {
        if (mConnectionToken != null)
            throw new InvalidStateException("Proxies must be created before the connection starts");
        return mProxies.computeIfAbsent(hubName.toLowerCase(Locale.ROOT), name -> new HubProxy(this, hubName));
    }

    public void connected(Runnable handler) {
        mConnected.add(handler);
    }

    public void closed(Runnable handler) {
        mClosed.add(handler);
    }

    public void error(ErrorCallback handler) {
        mErrors.add(handler);
    }

    private String query(String path) {
        JsonArray hubs = new JsonArray();
        for (HubProxy proxy : mProxies.values()) {
            JsonObject hub = new JsonObject();
            hub.addProperty("name", proxy.getName());
            hubs.add(hub);
        }
        StringBuilder url = new StringBuilder(mUrl).append('/').append(path)
                .append("?transport=").append(mTransport.getName())
                .append("&connectionData=").append(encode(hubs.toString()));
        if (mConnectionToken != null) url.append("&connectionToken=").append(encode(mConnectionToken));
        if (!mQueryString.isEmpty()) url.append('&').append(mQueryString);
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public SignalRFuture<Void> start(ClientTransport transport) {
        mTransport = transport;
        SignalRFuture<Void> future = new SignalRFuture<>();
        Thread thread = new Thread(() -> run(future), "SignalR-" + transport.getName());
        thread.setDaemon(true);
        thread.start();
        return future;
    }

    /**
     * When the stream drops, this stub runs the error and closed handlers and stops, unlike the
     * SignalR client, which tries to reconnect; it also watches for no keep-alive.
     */
    private void run(SignalRFuture<Void> future) {
        try {
            HttpURLConnection negotiate = (HttpURLConnection) new URL(query("negotiate")).openConnection();
            JsonObject answer = JsonParser.parseString(read(negotiate)).getAsJsonObject();
            mConnectionToken = answer.get("ConnectionToken").getAsString();

            HttpURLConnection stream = (HttpURLConnection) new URL(query("connect")).openConnection();
            stream.setReadTimeout(0);
            mStream = stream;
            if (stream.getResponseCode() != 200)
                throw new IOException("connect answered " + stream.getResponseCode());
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.startsWith("data:")) continue;
                    String data = line.substring(5).trim();
                    if (data.equals("initialized")) {
                        future.setResult(null);
                        for (Runnable handler : mConnected) handler.run();
                    } else {
                        dispatch(JsonParser.parseString(data).getAsJsonObject());
                    }
                }
            }
        } catch (Exception e) {
            if (!mStopped) {
                mLogger.log("Connection lost: " + e, LogLevel.Critical);
                for (ErrorCallback handler : mErrors) handler.onError(e);
                future.triggerError(e);
            }
        } finally {
            mConnectionToken = null;
            for (Runnable handler : mClosed) handler.run();
        }
    }

    private void dispatch(JsonObject message) {
        JsonElement invocations = message.get("M");
        if (invocations == null) return;
        for (JsonElement element : invocations.getAsJsonArray()) {
            JsonObject invocation = element.getAsJsonObject();
            HubProxy proxy = mProxies.get(invocation.get("H").getAsString().toLowerCase(Locale.ROOT));
            if (proxy != null)
                proxy.dispatch(invocation.get("M").getAsString(), invocation.getAsJsonArray("A"));
        }
    }

    private static String read(HttpURLConnection connection) throws IOException {
        if (connection.getResponseCode() != 200)
            throw new IOException(connection.getURL().getPath() + " answered " + connection.getResponseCode());
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) text.append(line);
            return text.toString();
        }
    }

    /**
     * Settles the future once the POST is answered with 200, reading and dropping the answer's
     * body, so a hub's return value or error never reaches the caller; the SignalR client instead
     * matches each result to its invocation id and fails the future on a hub error.
     */
    SignalRFuture<Void> send(String hub, String method, JsonArray args) {
        SignalRFuture<Void> future = new SignalRFuture<>();
        if (mConnectionToken == null) {
            future.triggerError(new InvalidStateException("The connection is not started"));
            return future;
        }
        JsonObject invocation = new JsonObject();
        invocation.addProperty("H", hub);
        invocation.addProperty("M", method);
        invocation.add("A", args);
        invocation.addProperty("I", mInvocationId.incrementAndGet());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(query("send")).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(("data=" + encode(invocation.toString())).getBytes(StandardCharsets.UTF_8));
                }
                read(connection);
                future.setResult(null);
            } catch (IOException e) {
                future.triggerError(e);
            }
        }, "SignalR-send").start();
        return future;
    }

    /** Tells the server that the connection ends, then closes its stream. */
    public void stop() {
        mStopped = true;
        String abort = mConnectionToken == null ? null : query("abort");
        HttpURLConnection stream = mStream;
        new Thread(() -> {
            try {
                if (abort != null) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(abort).openConnection();
                    connection.setRequestMethod("POST");
                    connection.getResponseCode();
                }
            } catch (IOException ignored) {
                // The stream is closed below anyway.
            }
            if (stream != null) stream.disconnect();
        }, "SignalR-stop").start();
    }
}
