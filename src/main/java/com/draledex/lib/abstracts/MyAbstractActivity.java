/*
 * Base activity that screens extend to share login state, menu badges, analytics, idle tracking
 * and live SignalR events. onCreate reads the login flag from the default shared preferences and
 * starts two cursor loaders. Their counts of unread notifications and downloadable documents feed
 * the options menu. onResume resets the idle timer and reports the screen to Firebase Analytics.
 * When the user is connected, it also starts and binds TrackerService and SignalRService and
 * registers a network receiver. onPause reverses the timer, receiver, callback and bindings.
 * SignalR events arrive as JSON strings on mSignalRCallback, are parsed with Gson and forwarded to
 * whichever listener a subclass or fragment has set.
 */
package com.draledex.lib.abstracts;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.draledex.lib.MyApplication;
import com.draledex.lib.comm.ObservableTask.TaskFailedExecutor;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Notification;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.wall.Comment;
import com.draledex.lib.data.wall.Post;
import com.draledex.lib.services.SignalRCallback;
import com.draledex.lib.services.signalR.SignalRService;
import com.draledex.lib.services.stats.TrackerService;
import com.draledex.lib.ui.home.PopUpConnectedUsers;
import com.draledex.lib.ui.notification.NotificationActivity;
import com.draledex.lib.ui.notification.NotificationCenterFragment;
import com.draledex.lib.utils.MyTimer;
import com.draledex.module_features_base.utils.MyLogs;
import com.draledex.module_network.NetworkKt;
import com.draledex.module_presentation_base.components.CircleProgressDialog;
import com.draledex.module_presentation_base.controllers.BackPressedListener;
import com.draledex.module_presentation_base.extensions.ConnectivityHelper;
import com.studilib.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

/**
 * <b>MyAbstractActivity</b> est une activity abstraite. Elle possède des méthodes qui sont utiles
 * à plusieurs activités du projet.
 */
public abstract class MyAbstractActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set in onCreate and replaced whenever the "user_lms_data_v2" preference changes; onResume
     * and onPrepareOptionsMenu read isConnected, hasAcces and isProspect from it.
     */
    protected UserLMS mUserLMS;
    //Codes des plateformes de co.
    private static final String FACEBOOK = "Facebook";
    /**
     * saveUser matches user.mPlatform against these codes and stores the matching one under
     * "platform_of_connection", which disconnectFromAllPlatforms then shows in its toast.
     */
    private static final String GOOGLE = "Google +";
    private static final String LMS = "LMS";
    /**
     * Used only by the Log.e calls in manageServicesOnLatestAndroidOS.
     */
    private static final String TAG = "MyAbstractActivity";
    /**
     * SharedPreferences pour lire et écrire les informations de co.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Est-ce que l'utilisateur est connecté à l'aide d'au moins un des trois moyens possibles (Facebook, Google+, LMS)
     */
    protected Boolean mAmIConnected = false;
    /**
     * Set to true once in onCreate when the device_size string resource starts with "small"; it is
     * never reset afterwards.
     */
    protected boolean mIsSmallScreen = false;
    public boolean mIsWarnedAboutConnectivityDialog = false;
    /**
     * Number of notif
     */
    private int mNbNotif = 0;
    /**
     * Number of connected users
     */
    private int mConnectedUsers = 0;
    /**
     * Every class that implements this interface ,
     * onBackPressed will be called the first and if onBackPressed returns true
     * MyAbstractActivity will not change the page
     */
    private ArrayList<BackPressedListener> mBackPressedListeners = new ArrayList<BackPressedListener>(0);
    /**
     * Connection to Tracker, and usage tracking Services
     */
    private final ServiceConnection mServiceConnectionTracker = new ServiceConnection() {
        // The tracker connection keeps no binder; it exists so that bindService and unbindService
        // have a handle for TrackerService.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Ready to retrofit
     */
    private Retrofit mRetrofit;
    /**
     * Last result of loader 1, kept so that onLoadFinished rebuilds the menu only when this value
     * flips.
     */
    private boolean mShowIconDownloadManager = false;
    /**
     * Created lazily by getProgressDialog, so each activity instance hands out one shared dialog.
     */
    private CircleProgressDialog mLoadingDialog;
    /**
     * A fresh receiver is built on each onResume and unregistered in onPause, so its duplicate
     * filter starts empty after every resume.
     */
    private BroadcastReceiverCheckNetState mBroadcastReceiverState;
    /***************************************************
     * SignalR Wall
     ***************************************************/
    private SignalRWallListener mSignalRWallListener;
    /**
     * Receives the connected user id list each time the service reports a new count.
     */
    private SignalRWorkgroupListener mSignalRWorkgroupListener;
    /**
     * Gets likes, unlikes, new comments and comment deletions, but not post publication or
     * removal.
     */
    private SignalRCommentListener mSignalRCommentistener;
    /**
     * Callback. Defines how are handled events triggered by services spied
     */
    private final SignalRCallback mSignalRCallback = new SignalRCallback.Stub() {
        // The payload holds "users" and "posts" arrays, and only the first element of each is
        // read; the string is parsed twice, once per object. Nothing is parsed when no wall
        // listener is set.
        @Override
        public void onPostPublished(String json) throws RemoteException {
            if (mSignalRWallListener != null) {
                User user = new Gson().fromJson(new JsonParser().parse(json).getAsJsonObject().get("users").getAsJsonArray().get(0).getAsJsonObject(), User.class);
                Post post = new Gson().fromJson(new JsonParser().parse(json).getAsJsonObject().get("posts").getAsJsonArray().get(0).getAsJsonObject(), Post.class);
                mSignalRWallListener.onPostPublished(post, user);
            }
        }
        // Same parsing as onPostPublished; idWorkgroup is passed through untouched.
        @Override
        public void onWorkgroupPostPublished(String idWorkgroup, String json) throws RemoteException {
            if (mSignalRWallListener != null) {
                User user = new Gson().fromJson(new JsonParser().parse(json).getAsJsonObject().get("users").getAsJsonArray().get(0).getAsJsonObject(), User.class);
                Post post = new Gson().fromJson(new JsonParser().parse(json).getAsJsonObject().get("posts").getAsJsonArray().get(0).getAsJsonObject(), Post.class);
                mSignalRWallListener.onWorkgroupPostPublished(idWorkgroup, post, user);
            }
        }
        // jsonUser is parsed separately for each listener, so the wall and comment listeners each
        // receive their own User object.
        @Override
        public void onPostLiked(String id, String jsonUser) throws RemoteException {
            if (mSignalRWallListener != null)
                mSignalRWallListener.onPostLiked(id, new Gson().fromJson(jsonUser, User.class));
            if (mSignalRCommentistener != null)
                mSignalRCommentistener.onPostLiked(id, new Gson().fromJson(jsonUser, User.class));
        }
        @Override
        public void onWorkgroupPostLiked(String idWorkgroup, String id, String jsonUser) throws RemoteException {
            if (mSignalRWallListener != null)
                mSignalRWallListener.onWorkgroupPostLiked(idWorkgroup,id, new Gson().fromJson(jsonUser, User.class));
            if (mSignalRCommentistener != null)
                mSignalRCommentistener.onWorkgroupPostLiked(idWorkgroup,id, new Gson().fromJson(jsonUser, User.class));
        }

        // Unlike events carry only ids, so they are forwarded without any JSON parsing.
        @Override
        public void onPostUnliked(String id, String idUser) throws RemoteException {
            if (mSignalRWallListener != null)
                mSignalRWallListener.onPostUnliked(id, idUser);
            if (mSignalRCommentistener != null)
                mSignalRCommentistener.onPostUnliked(id, idUser);
        }
        @Override
        public void onWorkgroupPostUnliked(String idWorkgroup,String id, String idUser) throws RemoteException {
            if (mSignalRWallListener != null)
                mSignalRWallListener.onWorkgroupPostUnliked(idWorkgroup,id, idUser);
            if (mSignalRCommentistener != null)
                mSignalRCommentistener.onWorkgroupPostUnliked(idWorkgroup,id, idUser);
        }

        // Post removals go to the wall listener only; the comment listener has no such method.
        @Override
        public void onPostRemoved(String id) throws RemoteException {
            if (mSignalRWallListener != null)
                mSignalRWallListener.onPostRemoved(id);
        }
        @Override
        public void onWorkgroupPostRemoved(String idWorkgroup,String id) throws RemoteException {
            if (mSignalRWallListener != null)
                mSignalRWallListener.onWorkgroupPostRemoved(idWorkgroup,id);
        }

        // Each listener that is set gets a freshly parsed Comment and User, both built from the
        // same two JSON strings.
        @Override
        public void onCommentPublished(String id, String jsonComment, String jsonUser) throws RemoteException {
            if (mSignalRWallListener != null)
                mSignalRWallListener.onCommentPublished(id, new Gson().fromJson(jsonComment, Comment.class),
                        new Gson().fromJson(jsonUser, User.class));

            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onCommentPublished(id, new Gson().fromJson(jsonComment, Comment.class),
                        new Gson().fromJson(jsonUser, User.class));
            }
        }

        // Workgroup variant of onCommentPublished, with idWorkgroup passed first to both
        // listeners.
        @Override
        public void onWorkgroupCommentPublished(String idWorkgroup,String id, String jsonComment, String jsonUser) throws RemoteException {
            if (mSignalRWallListener != null)
                mSignalRWallListener.onWorkgroupCommentPublished(idWorkgroup,id, new Gson().fromJson(jsonComment, Comment.class),
                        new Gson().fromJson(jsonUser, User.class));

            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onWorkgroupCommentPublished(idWorkgroup,id, new Gson().fromJson(jsonComment, Comment.class),
                        new Gson().fromJson(jsonUser, User.class));
            }
        }
        // The comment id stays a plain string; only the liking user is deserialized.
        @Override
        public void onCommentLiked(String id, String idComment, String jsonUser) throws RemoteException {
            if (mSignalRWallListener != null)
                mSignalRWallListener.onCommentLiked(id, idComment,
                        new Gson().fromJson(jsonUser, User.class));

            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onCommentLiked(id, idComment,
                        new Gson().fromJson(jsonUser, User.class));
            }
        }
        @Override
        public void onWorkgroupCommentLiked(String idWorkgroup,String id, String idComment, String jsonUser) throws RemoteException {
            if (mSignalRWallListener != null)
                mSignalRWallListener.onWorkgroupCommentLiked(idWorkgroup,id, idComment,
                        new Gson().fromJson(jsonUser, User.class));

            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onWorkgroupCommentLiked(idWorkgroup,id, idComment,
                        new Gson().fromJson(jsonUser, User.class));
            }
        }
        // Pure id forwarding to both listeners, with no parsing.
        @Override
        public void onCommentUnliked(String id, String idComment, String idUser) throws RemoteException {
            if (mSignalRWallListener != null)
                mSignalRWallListener.onCommentUnliked(id, idComment, idUser);

            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onCommentUnliked(id, idComment, idUser);
            }
        }
        @Override
        public void onWorkgroupCommentUnliked(String idWorkgroup,String id, String idComment, String idUser) throws RemoteException {
            if (mSignalRWallListener != null)
                mSignalRWallListener.onWorkgroupCommentUnliked(idWorkgroup,id, idComment, idUser);

            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onWorkgroupCommentUnliked(idWorkgroup,id, idComment, idUser);
            }
        }

        // Deletion is forwarded by post id and comment id to each listener that is set.
        @Override
        public void onCommentDeleted(String id, String idComment) throws RemoteException {
            if (mSignalRWallListener != null)
                mSignalRWallListener.onCommentDeleted(id, idComment);

            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onCommentDeleted(id, idComment);
            }
        }

        @Override
        public void onWorkgroupCommentDeleted(String idWorkgroup,String id, String idComment) throws RemoteException {
            if (mSignalRWallListener != null)
                mSignalRWallListener.onWorkgroupCommentDeleted(idWorkgroup,id, idComment);

            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onWorkgroupCommentDeleted(idWorkgroup,id, idComment);
            }
        }

        // The count is stored for the toolbar badge, and supportInvalidateOptionsMenu makes
        // onPrepareOptionsMenu write it into tv_connected_users. The id lists and user list are
        // then read back from the bound service. That callback is registered only through
        // mSignalRService, so the field is already set when it runs.
        @Override
        public void updateNbConnectedUsers(int i) throws RemoteException {
            MyLogs.d(getLocalClassName() + " - NbUser from callback :  " + i);
            mConnectedUsers = i;
            supportInvalidateOptionsMenu();
            if (mSignalRWorkgroupListener != null)
                mSignalRWorkgroupListener.newConnectedUser(mSignalRService.getService().getConnectedUserIdList());
            if (mSignalRConnectedUsersListener != null)
                mSignalRConnectedUsersListener.newConnectedUser(new ArrayList(mSignalRService.getService().getConnectedUserIdList()));

            // An open popup is refreshed with the full user list; a closed or never-created popup
            // is left alone.
            if(mPopupConnectedusers!=null &&(mPopupConnectedusers.isShowing())){
                mPopupConnectedusers.updateConnectedUsers(mSignalRService.getService().getConnectedUserList());
            }
        }

        // The live id is forwarded as the modId argument of liveIsOnline.
        @Override
        public void liveIsAlive(int idLive) throws RemoteException {
            if (mSignalRLiveListener != null) {
                mSignalRLiveListener.liveIsOnline(idLive);
            }
        }
    };

    /**
     * Set only through the protected setter, so only subclasses can attach a live listener.
     */
    private SignalRLiveListener mSignalRLiveListener;
    /**
     * Defines the info necessary to establish the connection with SignalRService
     */
    private final ServiceConnection mServiceConnectionSignalR = new ServiceConnection() {
        // Binding is asynchronous, so on a first resume mSignalRService is still null when
        // onResume and manageServices check it; the callback is registered here instead.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The IBinder is cast straight to SignalRService.SignalRServiceBinder; any other
            // binder type would throw ClassCastException.
            mSignalRService = (SignalRService.SignalRServiceBinder) service;
            try {
                mSignalRService.registerCallbacks(mSignalRCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // This only logs; mSignalRService keeps the old binder, and onPause checks
            // isBinderAlive before using it.
            MyLogs.d(getLocalClassName() + " - onServiceDisconnected : SignalR");
        }
    };
    /**
     * Created on the first tap of the connected-users icon and reused by updateConnectedUsers
     * while it is showing.
     */
    private PopUpConnectedUsers mPopupConnectedusers;
    /**
     * Stays null until the first SignalR bind completes; in the code shown it is never set back to
     * null.
     */
    public SignalRService.SignalRServiceBinder mSignalRService;
    private MyAbstractActivity.SignalRConnectedUsersListener mSignalRConnectedUsersListener;


    /*
     * Methods to manage the IDLE state
     * */
    @Override
    public void onUserInteraction() {
        // Every touch or key event restarts MyTimer's idle disconnect countdown.
        super.onUserInteraction();
        MyTimer.resetDisconnectTimer();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The ids match the two initLoader calls in onCreate; any other id yields no loader.
        switch (id) {
            case 0:
                // Counts the unread notifications: the store writes "false" as their read date.
                return Notification.Notifications.getNotificationCursorLoader(getBaseContext(), null, "notif_read = ?", new String[]{"false"});
            case 1:
                // Documents whose dow_status compares at or above the string argument "2" are
                // counted, with the argument passed as a selection string.
                return new androidx.loader.content.CursorLoader(getApplicationContext(),
                        DownloadableDocument.DownloadableDocuments.CONTENT_URI,
                        null, "dow_status >= ?", new String[]{"2"}, null);
            default:
                return null;
        }
    }

    /**
     * Loader 0 updates the notification badge on every load. The else branch treats any other id
     * as the document loader.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Notif
        if (loader.getId() == 0) {
            // For example, three rows whose notif_read is "false" make the badge read "3" once the
            // menu is prepared again.
            mNbNotif = data.getCount();
            supportInvalidateOptionsMenu();
            // Downloadable documents
        } else {
            // The menu is rebuilt only on a change of state. A count going from 0 to 2 flips false
            // to true and rebuilds it, but 2 to 5 does not.
            if (mShowIconDownloadManager != (data.getCount() > 0)) {
                mShowIconDownloadManager = (data.getCount() > 0);
                supportInvalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Returns a copy of the connected ids, or null while the service is not bound, so callers must
     * check for null.
     */
    public ArrayList<Integer> getConnectedUsersId() {
        return mSignalRService != null ? new ArrayList(mSignalRService.getService().getConnectedUserIdList()) : null;
    }

    /**
     * Each listener is a single slot: setting one replaces the previous listener, and passing null
     * stops forwarding for that kind of event.
     */
    public void setmSignalRWorkgroupListener(SignalRWorkgroupListener mSignalRWorkgroupListener) {
        this.mSignalRWorkgroupListener = mSignalRWorkgroupListener;
    }

    public SignalRCommentListener getmSignalRCommentistener() {
        return mSignalRCommentistener;
    }

    public void setmSignalRCommentistener(SignalRCommentListener mSignalRCommentistener) {
        this.mSignalRCommentistener = mSignalRCommentistener;
    }

    /**
     * The wall listener receives every post and comment event, including those of workgroups.
     */
    public void setSignalRWallListener(SignalRWallListener signalRWallListener) {
        this.mSignalRWallListener = signalRWallListener;
    }

    /**
     * The live listener receives only liveIsAlive events.
     */
    protected void setSignalRLiveListener(SignalRLiveListener mSignalRLiveListener) {
        this.mSignalRLiveListener = mSignalRLiveListener;
    }

    public MyAbstractActivity.SignalRConnectedUsersListener getmSignalRConnectedUsersListener() {
        return mSignalRConnectedUsersListener;
    }

    /**
     * The connected-users listener receives a copied id list on each count update.
     */
    public void setmSignalRConnectedUsersListener(MyAbstractActivity.SignalRConnectedUsersListener mSignalRConnectedUsersListener) {
        this.mSignalRConnectedUsersListener = mSignalRConnectedUsersListener;
    }

    /************************
     * Menu Part
     ************************/
    private MyAbstractActivity.ChangeMenuStateOpenClose mMenuStateOpenCloseListener;

    /**
     * This listener is called at the end of onPrepareOptionsMenu, and only for a connected user
     * with access.
     */
    public ChangeMenuStateOpenClose getmMenuStateOpenCloseListener() {
        return mMenuStateOpenCloseListener;
    }

    public void setmMenuStateOpenCloseListener(ChangeMenuStateOpenClose mMenuStateOpenCloseListener) {
        this.mMenuStateOpenCloseListener = mMenuStateOpenCloseListener;
    }

    // *******************************
    // ActivityManager Procedures
    // *******************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is being created.
        super.onCreate(savedInstanceState);
        //On vérifie si on est co ou non
        UserLMS.init(getApplicationContext());
        // UserLMS.init runs on the application context before the instance is read from it.
        mUserLMS = UserLMS.getInstance(getApplicationContext());

        // Registered here and unregistered only in onDestroy, so preference changes reach this
        // activity even while it is paused or stopped.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // This is the starting value only; later changes to "am_I_connected" arrive through
        // onSharedPreferenceChanged.
        mAmIConnected = mSharedPreferences.getBoolean("am_I_connected", false);
        // device_size comes from resources, so resource qualifiers decide whether this screen
        // counts as small.
        if (getString(R.string.device_size).startsWith("small")) {
            mIsSmallScreen = true;
        }

        // Initializing Notif loader
        LoaderManager.getInstance(this).initLoader(0, null, this);
        // Initializing Downloadable document loader
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    /**
     * Getting the {@link TrackerService}, and {@link SignalRService} services running
     */
    @SuppressWarnings("WeakerAccess")
    @Override
    protected void onResume() {
        // The activity has become visible (it is now "resumed").
        super.onResume();

        // Idle state Part
        //-------------------------
        MyTimer.initDisconnectCallback(MyAbstractActivity.this, false, null, null, null);
        // The timer is reset right after the disconnect callback is installed, so every resume
        // starts a full idle period.
        MyTimer.resetDisconnectTimer();
        long duration = MyTimer.getDuration(); // duration in second
        // Menu icon part
        //-------------------------
        supportInvalidateOptionsMenu();
        // -----------------------------------------
        // ---   Tracking  screen for Analytics  ---
        // -----------------------------------------
        sendInfoAnalytics(getPageNameForAnalytics());
        //User is connected on LMS then initializing Services
        if (mUserLMS.isConnected()) {
            //initializing services for  AndroidVersions < Oreo
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Below Oreo the services are started directly. From Oreo on, startService from
                // the background throws IllegalStateException, so the foreground check in
                // manageServicesOnLatestAndroidOS is used instead.
                manageServices();
            } else {
                //initializing services for  AndroidVersions >= Oreo
                manageServicesOnLatestAndroidOS();
            }
        }
        // When a binder from an earlier bind is still held, the callback is registered again here,
        // because onPause unregistered it.
        if (mSignalRService != null) {
            try {
                mSignalRService.registerCallbacks(mSignalRCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // -----------------------------------------
        // ---   Check network State             ---
        // -----------------------------------------
        IntentFilter filter = new IntentFilter();
        // Connectivity changes are delivered only from senders holding ACCESS_NETWORK_STATE, and a
        // null scheduler runs onReceive on the main thread.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        mBroadcastReceiverState = new BroadcastReceiverCheckNetState();
        registerReceiver(mBroadcastReceiverState, filter, Manifest.permission.ACCESS_NETWORK_STATE, null);
        Context applicationContext = getApplicationContext();
        // The warning shows when the device is offline and no warning is already flagged. The flag
        // is set before showing, so later resumes while still offline show no second banner. The
        // receiver clears the flag once the network returns.
        if (!(applicationContext != null && ConnectivityHelper.isConnectedToNetwork(applicationContext)) && !PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("is_warned_about_network_status", false)) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("is_warned_about_network_status", true).apply();
            showNetworkConnectivityIssueWarning(true);
        }
    }

    /**
     * Starts the services only when the first running process reported is at foreground importance
     * or more. Higher importance numbers mean less important, so anything above
     * IMPORTANCE_FOREGROUND bails out with a log. A null or empty process list also bails out.
     */
    private void manageServicesOnLatestAndroidOS() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            Log.e(TAG, "Failed to start Tracker and SignalR services." + " Cause: " + "getRunningAppProcesses() returned a null list");
            return;
        } else if (runningAppProcesses.isEmpty()) {
            Log.e(TAG, "Failed to start Tracker and SignalR services." + " Cause: " + "getRunningAppProcesses() returned empty list");
            return;
        }

        ActivityManager.RunningAppProcessInfo topTask = runningAppProcesses.get(0);
        if (topTask == null || topTask.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            Log.e(TAG, "Failed to start Tracker and SignalR services.");
            return;
        }
        // Any exception from starting or binding is logged rather than thrown, so onResume always
        // goes on to register the network receiver.
        try {
            manageServices();
        } catch (Exception e) {
            Log.e(TAG, "Failed to start Tracker and SignalR services. Error -> " + e);
        }

    }

    /**
     * Both services are started first and then bound with BIND_AUTO_CREATE, so they are not tied
     * to this activity's binding alone.
     */
    private void manageServices() {
        Intent trackerService = new Intent(getApplicationContext(), TrackerService.class);
        Intent signalRService = new Intent(getApplicationContext(), SignalRService.class);
        startService(trackerService);
        startService(signalRService);
        bindService(trackerService, mServiceConnectionTracker, Context.BIND_AUTO_CREATE);
        bindService(signalRService, mServiceConnectionSignalR, Context.BIND_AUTO_CREATE);

        // Binding has not completed at this point, so this registers the callback only when
        // mSignalRService still holds a binder from an earlier bind.
        if (mSignalRService != null) {
            try {
                mSignalRService.registerCallbacks(mSignalRCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Undoes onResume step by step: the session duration is saved, the network receiver is
     * unregistered, the callback is removed and both services are unbound.
     */
    @Override
    protected void onPause() {
        // Another activity is taking focus (this activity is about to be "paused").
        super.onPause();
        // Idle state Part
        //-------------------------
        long duration = MyTimer.getDuration(); // duration in second

        // The duration is read just before the timer stops, and that value is then stored by
        // saveSessionTimer.
        MyTimer.stopDisconnectTimer();
        // Save the session Timer in the shared preferences
        MyTimer.saveSessionTimer(duration, getApplicationContext());
        // Network Connectivity Part
        //-------------------------
        unregisterReceiver(mBroadcastReceiverState);
        // Unbind the service
        if (mSignalRService != null && mSignalRService.isBinderAlive()) {
            // The callback is removed only from a binder that is still alive, so a dead service is
            // skipped.
            try {
                mSignalRService.unregisterCallbacks(mSignalRCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // unbindService throws IllegalArgumentException for a connection that was never bound, for
        // example when the user was not connected during onResume. Both calls are wrapped so that
        // case is ignored.
        try {
            unbindService(mServiceConnectionSignalR);
        } catch (Exception e) {
        }
        try {
            unbindService(mServiceConnectionTracker);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the listener registration in onCreate.
        super.onDestroy();
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    // *******************************
    // Option Menu Procedures
    // *******************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only inflates the menu; badges and click handlers are applied in onPrepareOptionsMenu,
        // which runs again after each supportInvalidateOptionsMenu.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The density converts the popup size from dp to pixels. For example, a density of 2.0
        // turns 275 by 300 into 550 by 600 px.
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // On vérifie que l'utilisateur est connecté et qu'il a accès
        if (mUserLMS.isConnected() && mUserLMS.hasAcces()) {
            // Notifications menu
            MenuItem iNotif = menu.findItem(R.id.action_open_center_notifications);
            // A menu without the notification item skips the badge and click setup entirely.
            if (iNotif != null) {
                View notif = iNotif.getActionView();
                TextView tvCounterNotif = notif.findViewById(R.id.tv_nb_notif);
                // The badge shows mNbNotif as it stood when the menu was last prepared, so "0"
                // appears until loader 0 first finishes.
                tvCounterNotif.setText(String.valueOf(mNbNotif));
                // Opens the notification center only when it is not already the fragment in
                // container_mctivity_module. The tablet boolean chooses between a dialog fragment
                // and NotificationActivity.
                notif.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment overLay = null;
                        // A failed fragment lookup leaves overLay null, which lets the
                        // notification center open.
                        try {
                            overLay = getSupportFragmentManager().findFragmentById(R.id.container_mctivity_module);
                        } catch (Exception e) {
                        }
                        // Si on a pas déja notif center, if not :
                        if (!(overLay instanceof NotificationCenterFragment) || overLay == null) {
                            if (getResources().getBoolean(R.bool.is_tablet_view_for_notification)) {
                                NotificationCenterFragment.newInstance(getResources().getBoolean(R.bool.is_tablet_view_for_notification))
                                        .show(getSupportFragmentManager(), "");
                            } else {
                                startActivity(new Intent(MyAbstractActivity.this, NotificationActivity.class));
                            }
                        }
                    }
                });
            }
            //Connected Users menu
            MenuItem iconConnectedUsers = menu.findItem(R.id.action_connected_users);
            // The connected-users icon is made visible only in this connected-with-access branch.
            if (iconConnectedUsers != null) {
                iconConnectedUsers.setVisible(true);
                View viewIconConnectedUsers = iconConnectedUsers.getActionView();
                TextView tvConnectedUsers = viewIconConnectedUsers.findViewById(R.id.tv_connected_users);
                tvConnectedUsers.setText(String.valueOf(mConnectedUsers));

                viewIconConnectedUsers.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps are ignored while no SignalR binder is held, since the user list
                        // comes from the service.
                        if (mSignalRService == null) return;

                        View layout = getLayoutInflater().inflate(R.layout.popup_signalr_list_connected_user, null);
                        // An open popup is refreshed in place; otherwise a new 275 by 300 dp popup
                        // is built, anchored at bar_layout, with the current user list.
                        if (mPopupConnectedusers != null && mPopupConnectedusers.isShowing()) {
                            mPopupConnectedusers.updateConnectedUsers(
                                    mSignalRService.getService().getConnectedUserList()
                            );
                        } else {
                            // Inside the anonymous listener, this would be the listener itself, so
                            // getInstance supplies the activity.
                            mPopupConnectedusers = new PopUpConnectedUsers(getInstance(), layout,
                                    (int) (275 * metrics.density), (int) (300 * metrics.density), mSignalRService.getService().getConnectedUserList(), findViewById(R.id.bar_layout));
                        }
                    }
                });
            }
            // We use the listener only if a listener has been set
            if (mMenuStateOpenCloseListener != null)
                mMenuStateOpenCloseListener.changeItemNavigation();

            // User is connected on Prospect Mode
        } else if (mUserLMS.isProspect()) {
            // The prospect branch is reached only when the connected-with-access check fails, and
            // it runs on every menu preparation.
            showEndDemoDialog();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds an AlertDialog with a fixed title and the dialogue_pd_message text formatted with the
     * stored first name.
     */
    private void showEndDemoDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Information");
        UserLMS userLms = UserLMS.getInstance(getApplicationContext());
        alertDialogBuilder
                .setMessage(String.format(getString(R.string.dialogue_pd_message), userLms.mFirstName));
    }

    // *******************************
    // ANALYTICS PART
    // *******************************

    /**
     * Sends the name of the visited screen to Firebase Analytics
     */
    private void sendInfoAnalytics(String name) {
        // A subclass returning null from getPageNameForAnalytics opts out of screen tracking.
        if (name != null) {
            FirebaseAnalytics mFirebaseAnalytics = ((MyApplication) getApplication()).getTracker();
            mFirebaseAnalytics.setCurrentScreen(this, name, null /* class override */);
        }
    }

    /**
     * Sends a more detailed event to Firebase Analytics from a form factor /
     * user input factor or interaction
     *
     * @param category
     * @param action
     * @param label
     */
    public void sendEventAnalytics(String category, String action, String label) {
        // Logged as a VIEW_ITEM event. For example, ("menu", "click", "wall") yields ITEM_NAME
        // "wall", ITEM_CATEGORY "menu" and ACTION "click".
        FirebaseAnalytics mFirebaseAnalytics = ((MyApplication) getApplication()).getTracker();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, label);
        bundle.putString("ITEM_CATEGORY", category);
        bundle.putString("ACTION", action);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    /**
     * Gets the page name for analytics.
     *
     * @return the page name for analytics
     */
    protected abstract String getPageNameForAnalytics();

    // *******************************
    // Preferences Listener
    // *******************************

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Only these two keys are handled. Other preference changes, and a clear (null key), are
        // ignored.
        if ("am_I_connected".equals(key)) {
            // The value is read back from mSharedPreferences, which is the same default store
            // passed in. A login writing true calls isConnected, and writing false calls
            // notConnected.
            if (mSharedPreferences.getBoolean("am_I_connected", false)) {
                mAmIConnected = true;
                isConnected();
                // user is disconnected
            } else {
                mAmIConnected = false;
                notConnected();
            }

        } else if ("user_lms_data_v2".equals(key)) {
            // A fresh instance is fetched after the profile data key changes, and subclasses are
            // told through userDataUpdated.
            mUserLMS = null;
            mUserLMS = UserLMS.getInstance(getApplicationContext());
            userDataUpdated();
        }
    }

    /**
     * Gets called if the user got logged-in  in his account.
     */
    protected abstract void isConnected();

    /**
     * Gets called if the user is not logged in his account.
     */
    protected abstract void notConnected();

    /**
     * Gets called when user LMS data is fetched/updated and his profile is ready to used.
     */
    protected abstract void userDataUpdated();

    // *******************************
    // User Disconnection/Save Procedures
    // *******************************

    /**
     * Déco de l'utilisateur
     * depuis quelle platerforme on est connecté?
     * (Facebook,Google+,LMS)
     * <p/>
     * Utilisation du Shared Preference
     */
    protected void disconnectFromAllPlatforms() {
        // From which platform is the user connected?
        String platform = mSharedPreferences.getString("platform_of_connection", null);
        // The toast appears only when a platform was stored, so a user who never saved one is
        // cleared silently.
        if (platform != null) {
            Toast.makeText(getApplicationContext(), "Déconnecté(e) de " + platform, Toast.LENGTH_SHORT).show();
        }
        // Each write is committed synchronously. Putting null removes the platform key, and
        // writing false to "am_I_connected" fires onSharedPreferenceChanged, which calls
        // notConnected on every registered activity. Name fields are set to empty strings rather
        // than removed.
        mSharedPreferences.edit().putString("platform_of_connection", null).commit();
        mSharedPreferences.edit().putBoolean("am_I_connected", false).commit();
        mSharedPreferences.edit().putString("user_name", "").commit();
        mSharedPreferences.edit().putString("user_mail", "").commit();
        mSharedPreferences.edit().putString("user_firstname", "").commit();
        mSharedPreferences.edit().putString("user_lastname", "").commit();
    }

    /**
     * Ajout de l'utilisateur au Shared Preference
     */
    public void saveUser(UserLMS user) {
        // apply writes asynchronously, unlike the commit calls in disconnectFromAllPlatforms.
        mSharedPreferences.edit().putString("user_name", user.mPseudo).apply();
        mSharedPreferences.edit().putString("user_mail", user.mEmail).apply();
        mSharedPreferences.edit().putString("user_firstname", user.mFirstName).apply();
        mSharedPreferences.edit().putString("user_lastname", user.mLastName).apply();
        // A platform matching none of the three codes writes no "platform_of_connection", so any
        // earlier value stays.
        switch (user.mPlatform) {
            case FACEBOOK:
                mSharedPreferences.edit().putString("platform_of_connection", FACEBOOK).apply();
                break;
            case GOOGLE:
                mSharedPreferences.edit().putString("platform_of_connection", GOOGLE).apply();
                break;
            case LMS:
                mSharedPreferences.edit().putString("platform_of_connection", LMS).apply();
                break;
        }
    }

    // *******************************
    // Damage Control Procedures
    // *******************************

    /**
     * If user loses his network connectivity it will just show a warning about it
     * We do not increase the damage any further as user already  has a bad experience if he has lost his network connectivity
     *
     * @param shouldShow Shows warning if true, removes if there's any otherwise.
     */
    private void showNetworkConnectivityIssueWarning(boolean shouldShow) {
        // Does nothing when the layout has no rl_app_bar. Showing inflates a banner placed below
        // bar_layout, which a tap on its image removes, and fades it in over one second.
        final CoordinatorLayout rootLayout = findViewById(R.id.rl_app_bar);
        if (rootLayout != null) {
            if (shouldShow) {
                final RelativeLayout warningLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.warning_about_network, null);
                final ImageView warningImage = warningLayout.findViewById(R.id.iv_warning_about_network);
                final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.BELOW, R.id.bar_layout);
                warningLayout.setLayoutParams(p);
                warningImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        rootLayout.removeView(warningLayout);
                    }
                });
                warningImage.setVisibility(View.VISIBLE);
                warningLayout.findViewById(R.id.tv_warning_about_network).setVisibility(View.VISIBLE);
                rootLayout.addView(warningLayout);
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(1000);
                warningLayout.startAnimation(fadeIn);

            } else {
                // Hiding looks up the banner by container_warning_about_network, and does nothing
                // when none is attached.
                final RelativeLayout warningLayout = rootLayout.findViewById(R.id.container_warning_about_network);
                if (warningLayout != null) {
                    Animation fadeOut = new AlphaAnimation(1, 0);
                    fadeOut.setDuration(1000);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The banner is removed only when the one-second fade-out ends, so it
                            // does not disappear mid-animation.
                            rootLayout.removeView(warningLayout);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                    });
                    warningLayout.startAnimation(fadeOut);
                }
            }
        }
    }

    /**
     * Checks on every {@link BackPressedListener} fragment of whether they have consumed back pressed and if anyone has consumed it will returns true otherwise false.
     *
     * @return True if someone has consumed back press event, false otherwise.
     */
    protected boolean isBackPressedConsumedByAnyListener() {
        // Listeners are asked in registration order, and the first one returning true stops the
        // loop. An empty list yields false.
        for (BackPressedListener listener : mBackPressedListeners) {
            if (listener.onBackPressed()) return true;
        }
        return false;
    }

    /**
     * Registers every {@link BackPressedListener} who wants to be informed about user's back press event.
     *
     * @param listener
     */
    public void registerBackPressedListener(BackPressedListener listener) {
        // Duplicates are allowed, so registering one listener twice makes it be asked twice.
        mBackPressedListeners.add(listener);
    }

    /**
     * Unregisters every {@link BackPressedListener} who doesn't want to be informed about user's back press event.
     *
     * @param listener
     */
    public void unregisterBackPressedListener(BackPressedListener listener) {
        // ArrayList.remove drops only the first matching entry.
        mBackPressedListeners.remove(listener);
    }

    /**
     * Gets the progress dialog (Persistent across MainActivity also). Unless otherwise one can not control it if it creates separate instances.
     */
    public CircleProgressDialog getProgressDialog() {
        // One dialog per activity, so every caller shows and hides the same instance.
        if (mLoadingDialog == null) {
            mLoadingDialog = new CircleProgressDialog(this, false);
        }
        return mLoadingDialog;
    }

    public Retrofit getRetrofit() {
        // The client is built once from the PREFIX_LMS_URL resource and reused for later calls.
        if (mRetrofit == null) {
            String basePath = getString(R.string.PREFIX_LMS_URL);
            mRetrofit = NetworkKt.createNetworkClient(basePath, false);
        }
        return mRetrofit;
    }

    @Override
    public void onBackPressed() {
        // Only defers to the AppCompatActivity handling.
        super.onBackPressed();
    }

    /**
     * Gives anonymous listeners a reference to the enclosing activity.
     */
    private MyAbstractActivity getInstance() {
        return this;
    }

    /**
     * Its changeItemNavigation is called from onPrepareOptionsMenu for connected users with
     * access.
     */
    public interface ChangeMenuStateOpenClose {
        public void changeItemNavigation();
    }

    /**
     * The interface Signal r live listener.
     */
    public interface SignalRLiveListener {
        /**
         * Live is online.
         *
         * @param modId the mod id
         */
        void liveIsOnline(int modId);
    }

    /**
     * Despite the parameter name, implementations receive a copied list of connected user ids.
     */
    public interface SignalRConnectedUsersListener {
        void newConnectedUser(ArrayList<Integer> iNbConnectedUsers);
    }

    /**
     * The interface Signal comment listener.
     */
    public interface SignalRCommentListener {
        /**
         * Mirrors SignalRWallListener, minus post publication and post removal.
         */
        void onPostLiked(String id, User user);
        void onWorkgroupPostLiked(String idWorkgroup,String id, User user);
        void onPostUnliked(String id, String idUser);
        void onWorkgroupPostUnliked(String idWorkgroup,String id, String idUser);
        void onCommentPublished(String id, Comment comment, User user);
        void onWorkgroupCommentPublished(String idWorkgroup,String id, Comment comment, User user);
        void onCommentLiked(String id, String idComment, User user);
        void onWorkgroupCommentLiked(String idWorkgroup,String id, String idComment, User user);
        void onCommentUnliked(String id, String idComment, String idUser);
        void onWorkgroupCommentUnliked(String idWorkgroup,String id, String idComment, String idUser);

        void onCommentDeleted(String postId, String commentId);
        void onWorkgroupCommentDeleted(String idWorkgroup,String postId, String commentId);

    }

    /**
     * The interface Signal r wall listener.
     */
    public interface SignalRWallListener {
        /**
         * Receives every SignalR wall event, with user and comment JSON already parsed by
         * mSignalRCallback.
         */
        void onPostPublished(Post post, User user);
        void onWorkgroupPostPublished(String idWorkgroup, Post post, User user);
        void onPostLiked(String id, User user);
        void onWorkgroupPostLiked(String idWorkgroup, String id, User user);
        void onPostUnliked(String id, String idUser);
        void onWorkgroupPostUnliked(String idWorkgroup, String id, String idUser);
        void onPostRemoved(String id);
        void onWorkgroupPostRemoved(String idWorkgroup, String id);
        void onCommentPublished(String id, Comment comment, User user);
        void onWorkgroupCommentPublished(String idWorkgroup, String id, Comment comment, User user);
        void onCommentLiked(String id, String idComment, User user);
        void onWorkgroupCommentLiked(String idWorkgroup, String id, String idComment, User user);
        void onCommentUnliked(String id, String idComment, String idUser);
        void onWorkgroupCommentUnliked(String idWorkgroup, String id, String idComment, String idUser);

        void onCommentDeleted(String postId, String commentId);
        void onWorkgroupCommentDeleted(String idWorkgroup, String postId, String commentId);
    }

    /**
     * Receives the id list exactly as the service returns it, without a copy.
     */
    public interface SignalRWorkgroupListener {
        void newConnectedUser(ArrayList<Integer> iNbConnectedUsers);
    }


    /**
     * An inner class, so it can call the activity's showNetworkConnectivityIssueWarning.
     */
    public class BroadcastReceiverCheckNetState extends BroadcastReceiver {

        /**
         * Null until the first broadcast after registration, so that first broadcast is never
         * dropped as a duplicate.
         */
        private Boolean mIsConnected = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The warned flag is read fresh on each broadcast, since onResume and this receiver
            // both write it.
            boolean isWarnIconDisplay = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("is_warned_about_network_status", false);
            // A null context counts as offline.
            boolean isConnected = context != null ? ConnectivityHelper.isConnectedToNetwork(context) : false;
            // We avoid double broadcast reception (for mobile network for example)
            if (mIsConnected != null && mIsConnected == isConnected) return;
            // For example, a first offline broadcast with the flag false sets the flag and shows
            // the banner. A second offline one is dropped as a duplicate, and the next online one
            // clears the flag and fades the banner out.
            mIsConnected = isConnected;
            // The warning is shown only on a switch to offline while no warning is flagged. A
            // switch to online clears the flag, calls TaskFailedExecutor.executeTask and hides the
            // banner.
            if (!isConnected && !isWarnIconDisplay) {
                // The flag is set before showing, so a later offline broadcast while the flag is
                // still true shows no second banner.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("is_warned_about_network_status", true).apply();
                showNetworkConnectivityIssueWarning(true);
            } else if (isConnected) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("is_warned_about_network_status", false).apply();
                // Once the network is back, TaskFailedExecutor runs with the application context
                // before the banner is hidden.
                TaskFailedExecutor.getInstance().executeTask(getApplicationContext());
                showNetworkConnectivityIssueWarning(false);
            }
        }

    }

}
