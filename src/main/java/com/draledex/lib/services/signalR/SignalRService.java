/*
 * Keeps one SignalR hub connection open while app components are bound, and turns server pushes
 * into calls on registered SignalRCallback listeners. onCreate starts a background HandlerThread
 * and posts a start message; handling it calls initSignalR, which builds the HubConnection, four
 * hub proxies and their subscriptions, then starts a server-sent-events transport. Clients reach
 * the service through SignalRServiceBinder to register callbacks, and most hub events are turned
 * into ints or JSON strings and broadcast to the callbacks under lock1. Unbinding schedules a
 * disconnect and stopSelf one second later, which a new bind or rebind cancels, and a connectivity
 * broadcast while bound stops the connection and builds a new one. Online users are kept in a
 * concurrent map that hub events fill and snapshot getters read.
 */
package com.draledex.lib.services.signalR;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.draledex.R;
import com.draledex.lib.comm.ObservableTask.ObservableTaskMessagerie;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Promotion;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.services.SignalRCallback;
import com.draledex.module_features_base.utils.MyLogs;
import com.draledex.module_presentation_base.extensions.ConnectivityHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.InvalidStateException;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler2;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler3;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler4;
import microsoft.aspnet.signalr.client.transport.ClientTransport;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

/**
 * Service de connection au SignalR
 */
public class SignalRService extends Service {

    /**
     * Codes handled by ServiceHandler. APP_CLOSED is posted with a delay from onUnbind and removed
     * by onBind and onRebind, so only an unbind that is not followed by another bind within a
     * second tears the connection down.
     */
    private final static int MESSAGE_APP_CLOSED = 0;
    private final static int MESSAGE_SERVICE_STARTED = 1;
    /**
     * Replaced each time createObjects runs, which includes every network-triggered reconnect. The
     * proxies below are replaced with it, so the getters return whichever objects are current.
     */
    private HubConnection mConnection;
    private HubProxy mHubConnection; // Connection au hub
    private HubProxy mHubMessage;
    private HubProxy mHubWall;
    private HubProxy mHubLive;
    // Handler de l'evenement
    private Context mContext;
    private SubscriptionHandler1 handlerWall;
    private SubscriptionHandler1 handlerConversation;
    private SubscriptionHandler2 handlerMessage;
    /**
     * Future returned by mConnection.start and cancelled by disconnect. Inside createObjects a
     * parameter with the same name hides this field, so the error callback there acts on the
     * future made by connect, not on this one.
     */
    private SignalRFuture<Void> connectionFuture;
    /**
     * Maps user id to User. publishOnlineUsersList replaces its contents wholesale, and
     * userLoggedIn and userLoggedOut edit single entries. It is a concurrent map because hub
     * handlers write it while binder clients read it through the getters.
     */
    private ConcurrentHashMap<Integer, User> mConnectedUsers = new ConcurrentHashMap<>();
    /**
     * Reset to 0 when the connection comes up and when the network returns. The error callback
     * compares it with 3 to pick which line to log.
     */
    private int mNbConnectionRetry = 0;
    private ServiceHandler mServiceHandler;
    /**
     * True from onBind or onRebind until onUnbind. The network receiver only reconnects while it
     * is true, and the error callback tests it as well.
     */
    private boolean mIsBound = false;
    /**
     * Count sent to callbacks by onRebind and sendUpdateConnectedUser. publishOnlineUsersList sets
     * it from the list length and publishUsersCount sets it from the server value. userLoggedIn
     * and userLoggedOut broadcast the map size instead and leave this field as it is.
     */
    private int mNbConnectedUsers = 0;
    private BroadcastReceiverCheckNetworkForSignalR mNetworkStateBR;

    /**
     * Takes a snapshot list of ids and searches it linearly. userId is autoboxed to Integer, so
     * contains compares it with the Integer map keys; before the first user list arrives the
     * answer is false.
     */
    public boolean isUserConnected(int userId) {
        ArrayList<Integer> l = getConnectedUserIdList();
        return l.contains(userId);
    }

    /**
     * Builds the hub URL by joining two string resources. The second argument is "Authorization="
     * plus the URL-encoded bearer token, which HubConnection takes in its query-string position; a
     * token abc becomes Authorization=Bearer+abc. The token is read again on every call, so a
     * reconnect uses the current one. UTF-8 is always available on Java, so the catch only
     * satisfies the checked exception.
     */
    private void initSignalR() {
        try {
            connect(this.getString(R.string.PREFIX_LMS_URL) + getString(R.string.LMS_SGNALR),
                    "Authorization=" + URLEncoder.encode("Bearer " + UserLMS.getInstance(getApplicationContext()).mToken, "utf-8"),
                    getApplicationContext());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        MyLogs.t(" SignalR Service onCreate ");
        // Sets a JVM-wide system property, so it affects every HTTP connection in the process, not
        // only SignalR.
        System.setProperty("http.keepAlive", "true");

        // All handling of ServiceHandler messages, including the first connection and the delayed
        // shutdown, runs on this background looper in the order the messages were posted.
        HandlerThread thread = new HandlerThread("SignalRService",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        Looper serviceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(serviceLooper);

        // Posting the start message, instead of calling initSignalR directly, keeps connection
        // setup off the thread that runs onCreate.
        Message msg = new Message();
        msg.what = MESSAGE_SERVICE_STARTED;
        mServiceHandler.sendMessage(msg);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkStateBR = new BroadcastReceiverCheckNetworkForSignalR();
        // The receiver is registered with a broadcast permission, so only senders holding
        // ACCESS_NETWORK_STATE can reach it. With a null scheduler it runs on the main thread, so
        // reconnects it starts are built there rather than on the service looper.
        this.registerReceiver(mNetworkStateBR, filter, "android.permission.ACCESS_NETWORK_STATE", null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyLogs.t(" SignalR Service onStart ");
        // If the process is killed, the system does not recreate the service for this start
        // request; its lifetime is governed by bindings and the delayed APP_CLOSED message.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        MyLogs.t(" SignalR Service onBind ");
        // Cancels a shutdown still pending from an earlier unbind, so a client that binds again
        // within one second keeps the existing connection.
        mServiceHandler.removeMessages(MESSAGE_APP_CLOSED);
        mIsBound = true;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        MyLogs.t(" SignalR Service onUnBind ");
        Message message = new Message();
        message.what = MESSAGE_APP_CLOSED;
        // The one-second delay gives a client time to rebind, for example across a configuration
        // change, before disconnect and stopSelf run. Returning true makes the system call
        // onRebind, not onBind, for later binds.
        mServiceHandler.sendMessageDelayed(message, 1000);
        mIsBound = false;
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        MyLogs.t(" SignalR Service onReBind ");
        mServiceHandler.removeMessages(MESSAGE_APP_CLOSED);
        mIsBound = true;
        // Pushes the last known count to every callback at once, so a returning client is up to
        // date without waiting for a server event.
        synchronized (lock1) {
            int i = mCallbacks.beginBroadcast();
            while (i > 0) {
                i--;
                try {
                    mCallbacks.getBroadcastItem(i).updateNbConnectedUsers(mNbConnectedUsers);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        }
        super.onRebind(intent);
    }

    /**
     * Synchronized on the service instance; the broadcast itself runs under lock1.
     */
    public synchronized void sendUpdateConnectedUser() {
        synchronized (lock1) {
            // RemoteCallbackList allows one broadcast at a time, so beginBroadcast and
            // finishBroadcast must always be paired under lock1. The loop counts down from the
            // snapshot size, and each callback's exception is caught so one failing listener does
            // not stop the rest.
            int i = mCallbacks.beginBroadcast();
            while (i > 0) {
                i--;
                try {
                    mCallbacks.getBroadcastItem(i).updateNbConnectedUsers(mNbConnectedUsers);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onDestroy() {
        MyLogs.t(" SignalR Service destroyed ");
        // Quitting the looper drops any messages still queued. The connection itself is stopped by
        // the APP_CLOSED path before stopSelf, not here.
        this.unregisterReceiver(mNetworkStateBR);
        mServiceHandler.getLooper().quit();
        super.onDestroy();
    }

    // Retourne la connection au serveur
    public HubConnection getHubConnection() {
        return mConnection;
    }

    // Retourne la connection au hub
    public HubProxy getConnectionHub() {
        // Becomes null after disconnect, and callers must expect that.
        return mHubConnection;
    }

    // Retourne la connection au hub message
    public HubProxy getMessageHub() {
        return mHubMessage;
    }

    public HubProxy getmHubLive() {
        // disconnect does not clear this proxy, so it still returns the last one after the
        // connection has stopped.
        return mHubLive;
    }

    private SignalRFuture<Void> connect(final String server, final String contentType, Context context) {
        // mContext must be set before createObjects, because the messenger handlers registered
        // there pass it to ObservableTaskMessagerie.
        mContext = context;
        // This future is separate from the one start() returns. createObjects only triggers errors
        // on it, and initSignalR discards the return value.
        SignalRFuture<Void> connectionFuture = new SignalRFuture<Void>();
        createObjects(server, connectionFuture, contentType);
        return connectionFuture;
    }

    private void createObjects(String server, SignalRFuture<Void> connectionFuture, String contentType) {
        // Only critical client events are logged
        Logger logger = new Logger() {
            @Override
            public void log(String message, LogLevel level) {
                // Forwards only Critical-level messages from the client library; all other levels
                // are dropped.
                if (level == LogLevel.Critical) {
                    MyLogs.d(message);
                }
            }
        };

        // Create a connection

        mConnection = new HubConnection(server, contentType, true, logger);

        try {
            // Proxies must be created while the connection is still disconnected, which is why
            // this comes before start. The names are the server's hub names and must match them
            // exactly.
            mHubConnection = mConnection.createHubProxy("connectionV2Hub");
            mHubMessage = mConnection.createHubProxy("messengerHub");
            mHubWall = mConnection.createHubProxy("newsfeedv2");
            mHubLive = mConnection.createHubProxy("liveHub");
            // Runs after all four proxies exist, because the handlers it registers use each of
            // them.
            initHandlers();
        } catch (InvalidStateException e) {
            MyLogs.d("Error getting creating proxy: " + e.toString());
            // On failure the error is recorded on connect's future, but the code goes on to create
            // the transport and start the connection.
            connectionFuture.triggerError(e);
        }

        // Forces the server-sent-events transport instead of letting the client negotiate one. It
        // shares the connection's logger, so the same Critical-only filter applies.
        ClientTransport clientTransport = new ServerSentEventsTransport(mConnection
                .getLogger());

        // start runs asynchronously, so the connected, error and closed callbacks registered below
        // still apply to this attempt.
        this.connectionFuture = mConnection.start(clientTransport);

        mConnection.connected(new Runnable() {

            @Override
            public void run() {
                // A successful connection clears the retry count that the error callback checks.
                mNbConnectionRetry = 0;
                MyLogs.i("SignalR Connected");
            }
        });

        mConnection.error(new ErrorCallback() {

            @Override
            public void onError(Throwable error) {
                MyLogs.e("Connection error: " + error.toString());

                // Acts only while connect's future is not yet done. Both branches below only log;
                // the first needs a bound service, an available network and fewer than 3 retries.
                if (!connectionFuture.isDone()) {
                    connectionFuture.triggerError(error);
                    if (mIsBound && isNetworkConnected(getApplicationContext()) && mNbConnectionRetry < 3) {
                        MyLogs.e("SignalR service bound - network connected : retrying");
                    } else {
                        MyLogs.e("SignalR service bound - network disconnected");
                    }
                }
            }
        });

        mConnection.closed(new Runnable() {

            @Override
            public void run() {
                // Closing is only logged here; a new connection comes from the network receiver or
                // from a new service start.
                MyLogs.i("SignalR Closed");
            }
        });

    }

    /**
     * Each on() call ties a server method name to a handler on one proxy. The declared argument
     * classes decide how the library deserializes the payload, so raw ArrayList or HashMap
     * arguments arrive as Gson LinkedTreeMap values with numbers as Double.
     */
    private void initHandlers() {
        SubscriptionHandler1 onlineUsersList;
        // Payload entries are LinkedTreeMap. Each one is written back to a JsonObject and bound to
        // User, so the field names in the payload must match what Gson expects for User.
        onlineUsersList = new SubscriptionHandler1<ArrayList<LinkedTreeMap>>() {
            @Override
            public void run(ArrayList<LinkedTreeMap> usersInfo) {
                // The count comes from the raw list length, before de-duplication by id. For three
                // entries where two have id 7, the count is 3, the map ends with 2 entries and the
                // later id-7 entry wins. This handler does not broadcast anything.
                mNbConnectedUsers = usersInfo.size();
                Gson gson = new Gson();
                HashMap<Integer, User> connectedUsers = new HashMap<>();
                for (LinkedTreeMap user : usersInfo) {
                    User u = extractUser(gson, user);
                    connectedUsers.put(u.mId, u);
                }
                // The new map is built completely first, so if parsing any entry throws, the
                // shared map keeps its old contents.
                mConnectedUsers.clear();
                mConnectedUsers.putAll(connectedUsers);
            }

            private User extractUser(Gson gson, LinkedTreeMap user) {
                JsonObject jsonUser = gson.toJsonTree(user).getAsJsonObject();
                User retUser = gson.fromJson(jsonUser, User.class);
                ArrayList<Promotion> promotions = extractPromotionsV2(gson, jsonUser);
                // Promotions from promotionsV2 replace mPromotions only when the list is present
                // and non-empty; otherwise the value Gson bound from the other fields stays.
                if (promotions != null && promotions.size() > 0) {
                    retUser.mPromotions = promotions;
                }
                return retUser;
            }

            private ArrayList<Promotion> extractPromotionsV2(Gson gson, JsonObject jsonObject) {
                ArrayList<Promotion> result = null;
                // A missing key gives null, which extractUser treats as absent.
                JsonElement elem = jsonObject.get("promotionsV2");
                if (elem != null) {
                    result = gson.fromJson(elem, new TypeToken<List<Promotion>>() {
                    }.getType());
                }
                return result;
            }
        };

        // For each live entry this runs one complete begin/finish broadcast, all under a single
        // hold of lock1. The id arrives as a Double and intValue truncates it, so 12.0 becomes 12.
        // A missing id throws inside the try and is only logged for each callback.
        SubscriptionHandler1 liveAll = new SubscriptionHandler1<ArrayList<LinkedTreeMap>>() {
            @Override
            public void run(ArrayList<LinkedTreeMap> usersInfo) {
                synchronized (lock1) {
                    for (LinkedTreeMap live : usersInfo) {
                        int i = mCallbacks.beginBroadcast();
                        while (i > 0) {
                            i--;
                            try {
                                mCallbacks.getBroadcastItem(i).liveIsAlive(((Double) live.get("id")).intValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mCallbacks.finishBroadcast();
                    }
                }
            }
        };

        SubscriptionHandler1 liveGroup;
        // Handled exactly like liveAll: each entry's id is sent to liveIsAlive.
        liveGroup = new SubscriptionHandler1<ArrayList<LinkedTreeMap>>() {
            @Override
            public void run(ArrayList<LinkedTreeMap> usersInfo) {
                synchronized (lock1) {
                    for (LinkedTreeMap live : usersInfo) {
                        int i = mCallbacks.beginBroadcast();
                        while (i > 0) {
                            i--;
                            try {
                                mCallbacks.getBroadcastItem(i).liveIsAlive(((Double) live.get("id")).intValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mCallbacks.finishBroadcast();
                    }
                }
            }
        };

        mHubMessage.on("conversationReceived", new SubscriptionHandler1<HashMap>() {
            @Override
            public void run(HashMap conversations) {
                // Builds an ObservableTaskMessagerie with the stored context, 201 and three nulls.
                // Nothing else in this handler uses the object, so whatever effect it has comes
                // from its constructor.
                ObservableTaskMessagerie t = new ObservableTaskMessagerie(
                        mContext, 201,
                        null, null, null);
            }
        }, HashMap.class);

        mHubMessage.on("messageReceived", new SubscriptionHandler2<String, HashMap>() {
            @Override
            public void run(String destinationName, HashMap message) {
                // Reads the id inside the Users map as a Double. A payload without Users makes get
                // on null throw before the task is built.
                Double authorId = (Double) ((LinkedTreeMap) ((LinkedTreeMap) message.get("Users"))).get("id");
                ObservableTaskMessagerie t = new ObservableTaskMessagerie(
                        mContext, 201,
                        null, null, null);
            }
        }, String.class, HashMap.class);

        // Registered with the raw ArrayList class, which is why the handler sees LinkedTreeMap
        // elements.
        mHubConnection.on("publishOnlineUsersList", onlineUsersList,
                ArrayList.class);
        mHubConnection.on("userLoggedIn", new SubscriptionHandler1<LinkedTreeMap>() {
            public void run(LinkedTreeMap userConnected) {
                Gson gson = new Gson();
                JsonObject jsonUser = gson.toJsonTree(userConnected).getAsJsonObject();
                User user = gson.fromJson(jsonUser, User.class);
                // A user already in the map keeps its existing entry. The broadcast sends the map
                // size, so a map of 4 plus a new id sends 5.
                if (!mConnectedUsers.containsKey(user.mId)) {
                    mConnectedUsers.put(user.mId, user);
                }
                synchronized (lock1) {
                    int i = mCallbacks.beginBroadcast();
                    while (i > 0) {
                        i--;
                        try {
                            mCallbacks.getBroadcastItem(i).updateNbConnectedUsers(mConnectedUsers.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, LinkedTreeMap.class);
        mHubConnection.on("userLoggedOut",
                new SubscriptionHandler1<Double>() {
                    public void run(Double userId) {
                        // The id comes as a Double and is converted to the int key. An unknown id
                        // leaves the size unchanged, but the count is still broadcast.
                        if (mConnectedUsers.containsKey(userId.intValue())) {
                            mConnectedUsers.remove(userId.intValue());
                        }
                        synchronized (lock1) {
                            int i = mCallbacks.beginBroadcast();
                            while (i > 0) {
                                i--;
                                try {
                                    mCallbacks.getBroadcastItem(i).updateNbConnectedUsers(mConnectedUsers.size());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mCallbacks.finishBroadcast();
                        }
                    }
                }, Double.class);

        mHubConnection.on("publishUsersCount", new SubscriptionHandler1<String>() {
            @Override
            public void run(String nbConnectedUser) {
                synchronized (lock1) {
                    // Integer.valueOf parses the text, so "12" gives 12. Non-numeric text throws
                    // NumberFormatException before any broadcast and leaves the field unchanged.
                    // The field is written under lock1 as well as broadcast.
                    mNbConnectedUsers = Integer.valueOf(nbConnectedUser);
                    int i = mCallbacks.beginBroadcast();
                    while (i > 0) {
                        i--;
                        try {
                            mCallbacks.getBroadcastItem(i).updateNbConnectedUsers(mNbConnectedUsers);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class);

        // Both live events arrive on the liveHub proxy and share one handler shape.
        mHubLive.on("publishLiveAll", liveAll, ArrayList.class);

        mHubLive.on("publishLiveGroup", liveGroup, ArrayList.class);

        mHubWall.on("onNewPostPublished", new SubscriptionHandler1<HashMap>() {
            @Override
            public void run(HashMap postData) {
                Gson gson = new Gson();
                // The post is turned into a JSON string once, before taking the lock, so every
                // callback gets the same text.
                String json = gson.toJson(postData);
                synchronized (lock1) {
                    int i = mCallbacks.beginBroadcast();
                    while (i > 0) {
                        i--;
                        try {
                            mCallbacks.getBroadcastItem(i).onPostPublished(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, HashMap.class);
        mHubWall.on("onPostLiked",
                new SubscriptionHandler2<String, HashMap>() {
                    @Override
                    public void run(String postId, HashMap postData) {
                        // The round trip through int normalizes the id, so "007" reaches callbacks
                        // as "7". Non-numeric text throws before the lock is taken, so no callback
                        // is called.
                        int postIdInt = Integer.parseInt(postId);
                        Gson gson = new Gson();
                        String json = gson.toJson(postData);
                        synchronized (lock1) {
                            int i = mCallbacks.beginBroadcast();
                            while (i > 0) {
                                i--;
                                try {
                                    mCallbacks.getBroadcastItem(i).onPostLiked(String.valueOf(postIdInt), json);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mCallbacks.finishBroadcast();
                        }
                    }
                }, String.class, HashMap.class);
        mHubWall.on("onPostUnliked",
                new SubscriptionHandler2<Object, Object>() {
                    @Override
                    public void run(Object postId, Object userId) {
                        // Both arguments are registered as Object, so numbers come in as Double
                        // and are sent as whole-number strings: 42.0 becomes "42". A payload that
                        // is not a number fails the cast before any broadcast.
                        int postIdInt = ((Double) postId).intValue();
                        int userIdInt = ((Double) userId).intValue();
                        synchronized (lock1) {
                            int i = mCallbacks.beginBroadcast();
                            while (i > 0) {
                                i--;
                                try {
                                    mCallbacks.getBroadcastItem(i).onPostUnliked(String.valueOf(postIdInt), String.valueOf
                                            (userIdInt));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mCallbacks.finishBroadcast();
                        }
                    }
                }, Object.class, Object.class);
        mHubWall.on("onPostRemoved",
                new SubscriptionHandler1<String>() {
                    @Override
                    public void run(String postId) {
                        synchronized (lock1) {
                            int i = mCallbacks.beginBroadcast();
                            while (i > 0) {
                                i--;
                                try {
                                    // The id string is forwarded unchanged.
                                    mCallbacks.getBroadcastItem(i).onPostRemoved(postId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mCallbacks.finishBroadcast();
                        }
                    }
                }, String.class);
        mHubWall.on("onNewCommentPublished",
                new SubscriptionHandler3<String, HashMap, HashMap>() {
                    @Override
                    public void run(String postId, HashMap postData, HashMap commentData) {
                        // postData holds the post and its commenter, as a new post's event does:
                        // {"users": [author], "posts": [post]}; the callback takes the comment
                        // and its author.
                        Gson gson = new Gson();
                        // Only the first element of users is sent as the author. An empty list
                        // throws before the lock is taken, so no callback sees the comment.
                        String userJson = gson.toJson(((java.util.List) postData.get("users")).get(0));
                        String commentJson = gson.toJson(commentData);
                        synchronized (lock1) {
                            int i = mCallbacks.beginBroadcast();
                            while (i > 0) {
                                i--;
                                try {
                                    mCallbacks.getBroadcastItem(i).onCommentPublished(postId, commentJson, userJson);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mCallbacks.finishBroadcast();
                        }
                    }
                }, String.class, HashMap.class, HashMap.class);

        mHubWall.on("onCommentLiked",
                new SubscriptionHandler3<String, String, HashMap>() {
                    @Override
                    public void run(String postId, String commentId, HashMap commentData) {
                        Gson gson = new Gson();
                        // The ids are passed through as given, and only the comment map is turned
                        // into JSON.
                        String commentJson = gson.toJson(commentData);
                        synchronized (lock1) {
                            int i = mCallbacks.beginBroadcast();
                            while (i > 0) {
                                i--;
                                try {
                                    mCallbacks.getBroadcastItem(i).onCommentLiked(postId, commentId, commentJson);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mCallbacks.finishBroadcast();
                        }
                    }
                }, String.class, String.class, HashMap.class);

        mHubWall.on("onCommentUnliked",
                new SubscriptionHandler3<String, String, String>() {
                    @Override
                    public void run(String postId, String commentId, String userId) {
                        synchronized (lock1) {
                            int i = mCallbacks.beginBroadcast();
                            while (i > 0) {
                                i--;
                                try {
                                    // All three values are forwarded as plain strings with no
                                    // parsing.
                                    mCallbacks.getBroadcastItem(i).onCommentUnliked(postId, commentId, userId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mCallbacks.finishBroadcast();
                        }
                    }
                }, String.class, String.class, String.class);

        mHubWall.on("onCommentDeleted",
                new SubscriptionHandler2<String, String>() {
                    @Override
                    public void run(String postId, String commentId) {
                        synchronized (lock1) {
                            int i = mCallbacks.beginBroadcast();
                            while (i > 0) {
                                i--;
                                try {
                                    // Post and comment ids are forwarded unchanged.
                                    mCallbacks.getBroadcastItem(i).onCommentDeleted(postId, commentId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mCallbacks.finishBroadcast();
                        }
                    }
                }, String.class, String.class);

        // Workgroup wall

        mHubWall.on("onNewWorkgroupPostPublished", new SubscriptionHandler2<String, HashMap>() {
            @Override
            public void run(String workgroupId, HashMap post) {
                // Workgroup events mirror the newsfeed ones with a leading workgroup id, and the
                // ids are forwarded as strings without parsing.
                String postJson = new Gson().toJson(post);
                // This broadcast and the ones after it run under lock1.
                synchronized (lock1) {
                    int i = mCallbacks.beginBroadcast();
                    while (i > 0) {
                        i--;
                        try {
                            mCallbacks.getBroadcastItem(i).onWorkgroupPostPublished(workgroupId, postJson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, HashMap.class);

        mHubWall.on("onWorkgroupPostLiked", new SubscriptionHandler3<String, String, HashMap>() {
            @Override
            public void run(String workgroupId, String postId, HashMap post) {
                String postJson = new Gson().toJson(post);
                synchronized (lock1) {
                    int i = mCallbacks.beginBroadcast();
                    while (i > 0) {
                        i--;
                        try {
                            // The post map is sent as JSON together with the workgroup and post
                            // ids.
                            mCallbacks.getBroadcastItem(i).onWorkgroupPostLiked(workgroupId, postId, postJson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, String.class, HashMap.class);


        mHubWall.on("onWorkgroupPostUnliked", new SubscriptionHandler3<String, String, String>() {
            @Override
            public void run(String workgroupId, String postId, String userUnliked) {
                synchronized (lock1) {
                    int i = mCallbacks.beginBroadcast();
                    while (i > 0) {
                        i--;
                        try {
                            // The third value identifies the user who removed the like and is
                            // passed through unchanged.
                            mCallbacks.getBroadcastItem(i).onWorkgroupPostUnliked(workgroupId, postId, userUnliked);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, String.class, String.class);

        mHubWall.on("onWorkgroupPostRemoved", new SubscriptionHandler2<String, String>() {
            @Override
            public void run(String workgroupId, String postId) {
                synchronized (lock1) {
                    int i = mCallbacks.beginBroadcast();
                    while (i > 0) {
                        i--;
                        try {
                            // Only the two ids are sent; there is no payload to serialize.
                            mCallbacks.getBroadcastItem(i).onWorkgroupPostRemoved(workgroupId, postId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, String.class);

        mHubWall.on("onWorkgroupCommentPublished", new SubscriptionHandler3<String, String, HashMap>() {
            @Override
            public void run(String workgroupId, String postId, HashMap comment) {
                String commentJson = new Gson().toJson(comment);
                synchronized (lock1) {
                    int i = mCallbacks.beginBroadcast();
                    while (i > 0) {
                        i--;
                        try {
                            // The fourth argument is an empty string here, whereas
                            // onNewCommentPublished puts the author's JSON in that position.
                            mCallbacks.getBroadcastItem(i).onWorkgroupCommentPublished(workgroupId, postId, commentJson, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, String.class, HashMap.class);

        mHubWall.on("onWorkgroupCommentLiked", new SubscriptionHandler4<String, String, String, HashMap>() {
            @Override
            public void run(String workgroupId, String postId, String commentId, HashMap comment) {
                String commentJson = new Gson().toJson(comment);
                synchronized (lock1) {
                    int i = mCallbacks.beginBroadcast();
                    while (i > 0) {
                        i--;
                        try {
                            // The comment map is serialized once before the lock and then sent to
                            // each callback.
                            mCallbacks.getBroadcastItem(i).onWorkgroupCommentLiked(workgroupId, postId, commentId, commentJson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, String.class, String.class, HashMap.class);

        mHubWall.on("onWorkgroupCommentUnliked", new SubscriptionHandler4<String, String, String, String>() {
            @Override
            public void run(String workgroupId, String postId, String commentId, String userUnliked) {
                synchronized (lock1) {
                    int i = mCallbacks.beginBroadcast();
                    while (i > 0) {
                        i--;
                        try {
                            // All four string values are forwarded unchanged.
                            mCallbacks.getBroadcastItem(i).onWorkgroupCommentUnliked(workgroupId, postId, commentId, userUnliked);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, String.class, String.class, String.class);

        mHubWall.on("onWorkgroupCommentDeleted", new SubscriptionHandler3<String, String, String>() {
            @Override
            public void run(String workgroupId, String postId, String commentId) {
                synchronized (lock1) {
                    int i = mCallbacks.beginBroadcast();
                    while (i > 0) {
                        i--;
                        try {
                            // Workgroup, post and comment ids are passed straight to each
                            // callback.
                            mCallbacks.getBroadcastItem(i).onWorkgroupCommentDeleted(workgroupId, postId, commentId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, String.class, String.class);
    }

    public ArrayList<User> getConnectedUserList() {
        // Copies the concurrent map first, so the returned list is a snapshot that later hub
        // events do not change. It holds references to the same User objects, and its order
        // follows HashMap and is unspecified.
        HashMap<Integer, User> clonedList = new HashMap<>(mConnectedUsers);
        return new ArrayList<>(clonedList.values());
    }

    public ArrayList<Integer> getConnectedUserIdList() {
        // Same snapshot approach as getConnectedUserList, returning only the ids.
        HashMap<Integer, User> clonedList = new HashMap<>(mConnectedUsers);
        return new ArrayList<>(clonedList.keySet());
    }

    // Stop the connection
    private void disconnect() {
        // Only the connection and message proxies are cleared; the wall and live proxies and
        // mConnection keep their references. connectionFuture and mConnection are set by the start
        // message, which onCreate posts ahead of any APP_CLOSED, so on the shared looper they are
        // normally non-null here.
        mHubConnection = null;
        mHubMessage = null;
        connectionFuture.cancel();
        mConnection.stop();
    }


    /**
     * Any connectivity change that arrives while the network is up and a client is bound causes a
     * full rebuild: the retry count is cleared, the old connection is stopped and initSignalR
     * creates new objects. When the network is down, or no client is bound, it does nothing.
     */
    public class BroadcastReceiverCheckNetworkForSignalR extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // network connectivity change
                boolean connected = context != null && ConnectivityHelper.isConnectedToNetwork(context);
                if (connected && mIsBound) {
                    mNbConnectionRetry = 0;
                    if (mConnection != null) {
                        mConnection.stop();
                    }
                    initSignalR();
                }
            }
        }
    }

    private boolean isNetworkConnected(Context context) {
        // Applies the same check as the receiver, and a null context counts as no network.
        return context != null && ConnectivityHelper.isConnectedToNetwork(context);
    }

    /**
     * Runs on the background HandlerThread from onCreate, so start and shutdown messages are
     * handled one at a time in the order they were posted.
     */
    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_APP_CLOSED:
                    // Stops the transport before stopSelf. The message only fires after an unbind
                    // with no rebind, so stopSelf can then let the service be destroyed.
                    disconnect();
                    stopSelf();
                    break;
                case MESSAGE_SERVICE_STARTED:
                    MyLogs.t(" SignalR Service Started ");
                    // The first connection attempt of the service's life is made here.
                    initSignalR();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The single lock for every mCallbacks broadcast, needed because RemoteCallbackList throws if
     * a second broadcast begins before the first one finishes. As an instance field it is ready
     * before onCreate runs.
     */
    private final Object lock1 =
            new Object();
    /**
     * Holds the registered listeners, drops a listener whose binder dies, and allows register and
     * unregister while a broadcast is running.
     */
    private final RemoteCallbackList<SignalRCallback> mCallbacks =
            new RemoteCallbackList<>();

    /**
     * The same binder instance is returned to every client that binds.
     */
    private final IBinder mBinder = new SignalRServiceBinder();

    public class SignalRServiceBinder extends Binder {

        public SignalRService getService() {
            // Returns the service object itself, so this only works for clients in the same
            // process.
            return SignalRService.this;
        }

        public void registerCallbacks(SignalRCallback dataListener) throws RemoteException {
            // Listeners registered here receive every later broadcast until unregistered or until
            // their binder dies.
            mCallbacks.register(dataListener);
        }

        public void unregisterCallbacks(SignalRCallback dataListener) throws RemoteException {
            // Removes the listener; broadcasts that start after this no longer include it.
            mCallbacks.unregister(dataListener);
        }
    }
}
