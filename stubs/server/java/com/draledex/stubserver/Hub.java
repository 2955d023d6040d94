// Stand-in for the school's real-time hub (the server side of the old ASP.NET SignalR protocol
// that the app's client speaks, over server-sent events): negotiate, the long "connect" stream,
// "send" for the client's invocations and "abort". It knows who is online and broadcasts events.
package com.draledex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class Hub {

    private static class Connection {
        final int userId;
        final CountDownLatch closed = new CountDownLatch(1);
        OutputStream out;

        Connection(int userId) {
            this.userId = userId;
        }
    }

    private final LmsState state;
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private final List<JsonObject> invocations = new ArrayList<>();
    private final Gson gson = new Gson();

    Hub(LmsState state) {
        this.state = state;
    }

    /** Answers a call under /realtime/signalr/. */
    void handle(HttpExchange exchange, String action, Map<String, String> query) throws IOException {
        int userId = state.authenticate(query.get("Authorization"));
        switch (action) {
            case "negotiate": {
                String token = UUID.randomUUID().toString();
                connections.put(token, new Connection(userId));
                // The negotiate answer carries only the token, an id equal to it and a protocol
                // version, while SignalR's own server also sends Url, keep-alive and disconnect
                // timeouts and a TryWebSockets flag.
                JsonObject answer = new JsonObject();
                answer.addProperty("ConnectionToken", token);
                answer.addProperty("ConnectionId", token);
                answer.addProperty("ProtocolVersion", "1.5");
                reply(exchange, answer.toString());
                return;
            }
            case "connect":
                stream(exchange, connections.get(query.get("connectionToken")));
                return;
            case "send": {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject invocation = JsonParser.parseString(URLDecoder.decode(form.substring("data=".length()), StandardCharsets.UTF_8)).getAsJsonObject();
                // The invocation is only recorded for invocations() and is never run as a hub
                // method, and the reply echoes just its "I", so no result "R" or error "E" comes
                // back as SignalR would give.
                invocation.addProperty("userId", userId);
                synchronized (invocations) {
                    invocations.add(invocation);
                }
                JsonObject answer = new JsonObject();
                answer.add("I", invocation.get("I"));
                reply(exchange, answer.toString());
                return;
            }
            case "abort": {
                Connection connection = connections.get(query.get("connectionToken"));
                if (connection != null) connection.closed.countDown();
                reply(exchange, "");
                return;
            }
            default:
                throw new LmsState.Failure(404, JsonParser.parseString("{\"errorCode\":\"NOT_FOUND\"}").getAsJsonObject());
        }
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void stream(HttpExchange exchange, Connection connection) throws IOException {
        if (connection == null)
            throw new LmsState.Failure(400, JsonParser.parseString("{\"errorCode\":\"UNKNOWN_CONNECTION\"}").getAsJsonObject());
        exchange.getResponseHeaders().add("Content-Type", "text/event-stream");
        exchange.sendResponseHeaders(200, 0);
        synchronized (connection) {
            connection.out = exchange.getResponseBody();
            write(connection, "data: initialized\n\n");
        }
        JsonArray online = new JsonArray();
        for (int id : onlineUsers())
            online.add(state.contactOf(id));
        send(connection, "connectionV2Hub", "publishOnlineUsersList", online);
        send(connection, "connectionV2Hub", "publishUsersCount", String.valueOf(online.size()));
        for (Connection other : connections.values())
            if (other != connection && other.userId != connection.userId)
                send(other, "connectionV2Hub", "userLoggedIn", state.contactOf(connection.userId));
        try {
            // No keep-alive messages are written while the stream waits, unlike SignalR, which
            // sends them at its keep-alive interval.
            connection.closed.await();
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        } finally {
            connections.values().remove(connection);
            exchange.close();
            if (!onlineUsers().contains(connection.userId))
                broadcast("connectionV2Hub", "userLoggedOut", connection.userId);
        }
    }

    private List<Integer> onlineUsers() {
        List<Integer> ids = new ArrayList<>();
        for (Connection connection : connections.values())
            if (connection.out != null && !ids.contains(connection.userId))
                ids.add(connection.userId);
        return ids;
    }

    private void write(Connection connection, String text) {
        try {
            connection.out.write(text.getBytes(StandardCharsets.UTF_8));
            connection.out.flush();
        } catch (IOException e) {
            connection.closed.countDown();
        }
    }

    private void send(Connection connection, String hub, String method, Object... args) {
        JsonObject invocation = new JsonObject();
        invocation.addProperty("H", hub);
        invocation.addProperty("M", method);
        JsonArray values = new JsonArray();
        for (Object arg : args)
            values.add(arg instanceof JsonElement ? (JsonElement) arg : gson.toJsonTree(arg));
        invocation.add("A", values);
        // Messages carry no "C" message id, which SignalR's server puts on each persistent
        // message.
        JsonObject message = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(invocation);
        message.add("M", list);
        synchronized (connection) {
            if (connection.out != null)
                write(connection, "data: " + message + "\n\n");
        }
    }

    /** Sends an event to every connection. */
    public void broadcast(String hub, String method, Object... args) {
        for (Connection connection : connections.values())
            send(connection, hub, method, args);
    }

    /** Sends an event to the connections of one user. */
    public void sendTo(int userId, String hub, String method, Object... args) {
        for (Connection connection : connections.values())
            if (connection.userId == userId)
                send(connection, hub, method, args);
    }

    /** The invocations the clients sent, each with the "userId" of its sender. */
    public List<JsonObject> invocations() {
        synchronized (invocations) {
            return new ArrayList<>(invocations);
        }
    }

    /** Ends every stream, as a server restart would. */
    void closeAll() {
        for (Connection connection : connections.values())
            connection.closed.countDown();
    }
}
