// Stand-in for the ASP.NET SignalR Java client (not served here): a hub's events and invocations.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {

    private interface Subscription {
        void run(Object[] args);
    }

    private final HubConnection mConnection;
    private final String mName;
    private final Map<String, Subscription> mSubscriptions = new ConcurrentHashMap<>();
    private final Map<String, Class<?>[]> mTypes = new ConcurrentHashMap<>();
    private final Gson mGson = new Gson();

    HubProxy(HubConnection connection, String name) {
        mConnection = connection;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Each event keeps one handler here, so a second on call for the same name, in any letter
     * case, replaces the first; the SignalR client's subscription keeps and runs every handler
     * added to it.
     */
    private void subscribe(String eventName, Class<?>[] types, Subscription subscription) {
        mSubscriptions.put(eventName.toLowerCase(Locale.ROOT), subscription);
        mTypes.put(eventName.toLowerCase(Locale.ROOT), types);
    }

    @SuppressWarnings("unchecked")
    public <E1> void on(String eventName, SubscriptionHandler1<E1> handler, Class<E1> type1) {
        subscribe(eventName, new Class<?>[]{type1}, args -> handler.run((E1) args[0]));
    }

    @SuppressWarnings("unchecked")
    public <E1, E2> void on(String eventName, SubscriptionHandler2<E1, E2> handler, Class<E1> type1, Class<E2> type2) {
        subscribe(eventName, new Class<?>[]{type1, type2}, args -> handler.run((E1) args[0], (E2) args[1]));
    }

    @SuppressWarnings("unchecked")
    public <E1, E2, E3> void on(String eventName, SubscriptionHandler3<E1, E2, E3> handler, Class<E1> type1, Class<E2> type2, Class<E3> type3) {
        subscribe(eventName, new Class<?>[]{type1, type2, type3}, args -> handler.run((E1) args[0], (E2) args[1], (E3) args[2]));
    }

    @SuppressWarnings("unchecked")
    public <E1, E2, E3, E4> void on(String eventName, SubscriptionHandler4<E1, E2, E3, E4> handler, Class<E1> type1, Class<E2> type2, Class<E3> type3, Class<E4> type4) {
        subscribe(eventName, new Class<?>[]{type1, type2, type3, type4}, args -> handler.run((E1) args[0], (E2) args[1], (E3) args[2], (E4) args[3]));
    }

    /** Calls a method of the hub on the server. */
    public SignalRFuture<Void> invoke(String method, Object... args) {
        return mConnection.send(mName, method, mGson.toJsonTree(args).getAsJsonArray());
    }

    /** Hands a message of the server to the handler of its event, its arguments decoded with Gson. */
    void dispatch(String eventName, JsonArray args) {
        String key = eventName.toLowerCase(Locale.ROOT);
        Subscription subscription = mSubscriptions.get(key);
        if (subscription == null) return;
        Class<?>[] types = mTypes.get(key);
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++)
            values[i] = i < args.size() ? mGson.fromJson(args.get(i), types[i]) : null;
        subscription.run(values);
    }
}
