/*
 * Runs the app's main screen: a toolbar, a navigation drawer built as an expandable list, and one
 * fragment container whose content is swapped by drawer clicks, back presses and push-notification
 * routing. onCreate schedules a recurring background job, builds the drawer from resource flags
 * and the user's roles, shows the home chart fragment on a fresh start and routes any notification
 * intent. onStart and onStop pair binding the document download service with registering for
 * app-update callbacks. The adapter's last selected group and child positions are the selection
 * state shared by clicks, back handling and notification routing, and they survive recreation
 * through the saved bundle.
 */
package com.draledex.lib.ui.mainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.comm.ObservableTask.TaskFailedExecutor;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Notification;
import com.draledex.lib.data.provider.Promotion;
import com.draledex.lib.notifications.GetGcmTokenTask;
import com.draledex.lib.notifications.MyNotificationManager;
import com.draledex.lib.services.downloads.DocumentDownloadService;
import com.draledex.lib.services.stats.TrackerService;
import com.draledex.lib.services.stats.UpdateDataJob;
import com.draledex.lib.ui.SplashVideoActivity;
import com.draledex.lib.ui.assistance.FragmentAssistance;
import com.draledex.lib.ui.blog.BlogWebViewFragment;
import com.draledex.lib.ui.doorbell.DoorbellOpener;
import com.draledex.lib.ui.doorbell.logsExtractor.LogsExtractorForSupport;
import com.draledex.lib.ui.download.DownloadFragmentContainer;
import com.draledex.lib.ui.evaluation.EvaluationListFragment;
import com.draledex.lib.ui.event.FragmentEventCampus;
import com.draledex.lib.ui.forum.ForumPostDetailActivity;
import com.draledex.lib.ui.forum.ForumPostsListFragment;
import com.draledex.lib.ui.home.ChartFragment;
import com.draledex.lib.ui.live.FragmentLiveView;
import com.draledex.lib.ui.mainActivity.appUpdateChecker.AppUpdateChecker;
import com.draledex.lib.ui.mainActivity.appUpdateChecker.data.RemoteAppVersionRepositoryImpl;
import com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.cache.FetchRemoteAppsVersionCacheDataSourceImpl;
import com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.remote.FetchRemoteAppsVersionServerDataSourceImpl;
import com.draledex.lib.ui.mainActivity.appUpdateChecker.domain.FetchRemoteAppVersionUseCase;
import com.draledex.lib.ui.mainActivity.expandableListAdapter.ExpandableListAdapter;
import com.draledex.lib.ui.mainActivity.expandableListAdapter.ExpandedMenuModel;
import com.draledex.lib.ui.mediastore.MatiereListFragment;
import com.draledex.lib.ui.mediastore.detail.ModuleDetailActivity;
import com.draledex.lib.ui.messagerie.ConversationsListFragment;
import com.draledex.lib.ui.messagerie.MessagerieFragment;
import com.draledex.lib.ui.messagerie.MessagesListActivity;
import com.draledex.lib.ui.messagerie.MessagesListFragment;
import com.draledex.lib.ui.planning.NewPlanningFragment;
import com.draledex.lib.ui.planning.PlanningEventCampusDetailActivity;
import com.draledex.lib.ui.planning.PlanningEventDetailActivity;
import com.draledex.lib.ui.profile.ProfileActivity;
import com.draledex.lib.ui.suggestion.SuggestionFragment;
import com.draledex.lib.ui.wall.CommentsActivity;
import com.draledex.lib.ui.wall.PostListFragmentContainer;
import com.draledex.lib.utils.StringUtils;
import com.draledex.lib.utils.UtilDate;
import com.draledex.module_cache.Cache;
import com.draledex.module_cache.ReactiveCache;
import com.draledex.module_features_base.utils.MyLogs;
import com.draledex.module_presentation_base.components.CircleProgressDialog;
import com.draledex.module_presentation_base.helpers.PermissionHelper;
import com.studilib.R;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The activity itself is the listener for conversation picks, drawer open/close changes,
 * ObservableTask completions and update-check results, so all of those callbacks arrive on this
 * one instance and work on its fields.
 */
public class MainActivity extends MyAbstractActivity
		implements ConversationsListFragment.ConversationListener, MyAbstractActivity.ChangeMenuStateOpenClose,
		Observer, AppUpdateChecker.Listener {

	/**
	 * Menu names list
	 */
	public final static String MENU_NAME_HOME = "Accueil";
	/**
	 * Each label is both the text shown in the drawer and the key that the click handlers and
	 * getSelectedFragment compare with equals, so changing one of these strings changes which
	 * screen that row opens.
	 */
	public final static String MENU_NAME_WALL = "Mon fil";
	public final static String MENU_NAME_COURSES = "Médiathèque";
	public static final String MENU_NAME_EVALUATION = "Evaluation";
	public final static String MENU_NAME_LIVE = "Lives";
	public final static String MENU_NAME_MESSENGER = "Messagerie";
	public final static String MENU_NAME_ASSISTANCE = "Assistance";
	public final static String MENU_NAME_EVENT = "Évènements";
	public final static String MENU_NAME_BLOG = "Blog";
	public final static String MENU_NAME_DOORBEL = "Signaler un bug";
	public final static String MENU_NAME_PLANNING = "Planning";
	public final static String MENU_NAME_WORKGROUP = "WorkGroup";
	public final static String MENU_NAME_FORUM = "Forum";
	public final static String MENU_NAME_FORUM_FORMATEUR = "Forum Formateur";
	public final static String MENU_NAME_SUGGESTION = "Vos suggestions";
	public final static String MENU_NAME_DISCONNECT = "Déconnexion";
	public static final String MENU_NAME_PREF = "Préférences";
	public static final String MENU_NAME_CAMPUS = "Campus";
	public static final String MENU_NAME_DOWNLOAD_MANAGER = "Téléchargements";

	public static int WORKGROUP_POSITION = 1;

	/**
	 * Key under which mAnimationsPlayed is put into the bundle built for each group click before
	 * getSelectedFragment is called.
	 */
	private static final String ANIMATION_PLAYED = "animation_played";
	/**
	 * Saved-state key holding whether startService succeeded; onCreate reads it back so onStart
	 * knows whether it must retry and whether binding is allowed.
	 */
	private static final String ARG_BUNDLE_DOWNLOAD_SERVICE_STARTED = "ARG_BUNDLE_DOWNLOAD_SERVICE_STARTED";
	public static final String UPDATE_DATA_ACTION = "update_data_action";
	/**
	 * Home, blog and suggestion tags are the ones onBackPressed looks up with findFragmentByTag to
	 * choose its behaviour, and replaceFragment applies the same tags, so the two must stay in
	 * step.
	 */
	private static final String TAG_FRAGMENT_HOME = "home_fragment";
	private static final String TAG_FRAGMENT_BLOG = "blog_fragment";
	private static final String TAG_FRAGMENT_SUGGESTION = "suggestion_fragment";
	private static final String TAG_FRAGMENT_FAQ = "faq_fragment";

	private DrawerLayout mDrawerLayout;
	public NavigationView mNavigationView;

	private static final int PENDING_INTENT_ALARM_BROADCAST_RECEIVER = 123;

	/**
	 * Request code handed to the Play services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Passed to every fragment chosen from a group click under ANIMATION_PLAYED.
	 */
	private boolean mAnimationsPlayed = false;

	/**
	 * Adapter whose last selected group and child positions are the drawer's selection state;
	 * userDataUpdated replaces the instance, so code reaches it through this field rather than
	 * keeping a copy.
	 */
	ExpandableListAdapter mMenuAdapter;
	private ExpandableListView mExpandableList;
	/**
	 * Ordered drawer groups; a group's index here is its group position in the list, and Home is
	 * added first so position 0 means Home.
	 */
	List<ExpandedMenuModel> mListDataHeader;
	/**
	 * Maps a group model to its child labels; prepareMenuAndSubMenu only fills it for the Event
	 * group, and only when both live and campus are available.
	 */
	HashMap<ExpandedMenuModel, List<String>> listDataChild;

	private boolean mIsWelcomeSent = false;
	/**
	 * Number of notification sync tasks (codes 17 and 18) still running; update decrements it and
	 * starts the code 19 task when it reaches zero.
	 */
	private int mPendingTaskNotification = 0;
	/**
	 * True between onResume and onPause; userDataUpdated only loads the avatar image while it is
	 * true.
	 */
	private boolean isActive = false;

	/**
	 * Spinner shown while the doorbell upload runs, driven by the listener set in onStart and
	 * dismissed in onStop.
	 */
	private CircleProgressDialog mCircleProgressDialog;

	/**
	 * Built lazily by getAppUpdateChecker and dropped in onDestroy.
	 */
	private AppUpdateChecker mAppUpdateChecker = null;
	private LogsExtractorForSupport mLogsExtractorForSupport;

	/**
	 * Set only by the connection callback; null before the service connects, after an unexpected
	 * disconnect, and when binding was skipped.
	 */
	private DocumentDownloadService mDownloadService = null;
	/**
	 * Tracks whether bindService was called so doUnbindDownloadService only unbinds a connection
	 * this activity made.
	 */
	private boolean mIsDownloadServiceBounded = false;
	/**
	 * False when startService threw; while false, onStart retries the start and bind/unbind return
	 * early.
	 */
	private boolean mIsDownloadServiceStarted = false;

	private final ServiceConnection mDownloadServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast expects the service to return its DocumentDownloadServiceBinder from
			// onBind, which gives direct access to the service object.
			mDownloadService = ((DocumentDownloadService.DocumentDownloadServiceBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected.
			mDownloadService = null;
		}
	};

	private DoorbellOpener mDoorbellOpener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Base activity setup runs first; mUserLMS, used further down, is read from the base
		// class.
		super.onCreate(savedInstanceState);

		MyLogs.d("OnCreate MainActivity");

		// Views are looked up below by id, so the layout must be set before any findViewById call.
		setContentView(R.layout.main_activity);

		// Create Firebase jobDispatcher service for background work Scheduler
		FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(
				new GooglePlayDriver(getApplicationContext()));
		// The execution window is in seconds: 21600 s is 6 hours and 21720 s is 6 hours 2 minutes,
		// so each run falls in that two-minute window, repeats, needs any network and retries with
		// exponential backoff; FOREVER keeps the job across reboots.
		Job myJob = dispatcher.newJobBuilder()
				.setService(UpdateDataJob.class)
				.setTag("my-unique-tag")
				.setRecurring(true)
				.setLifetime(Lifetime.FOREVER)
				.setTrigger(Trigger.executionWindow(21600, 21720))
				.setReplaceCurrent(false)
				.setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
				.setConstraints(Constraint.ON_ANY_NETWORK)
				.build();

		// setReplaceCurrent(false) means a job already scheduled under the same tag is kept rather
		// than replaced on every launch; mustSchedule throws instead of returning a failure code
		// if scheduling fails.
		dispatcher.mustSchedule(myJob);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mDrawerLayout = findViewById(R.id.drawer_layout);

		// The toggle links the toolbar's navigation button to the drawer; syncState then aligns
		// the indicator with the drawer's current open or closed state.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
			mDrawerLayout, toolbar, R.string.navigation_drawer_open,
			R.string.navigation_drawer_close);

		mDrawerLayout.addDrawerListener(toggle);

		toggle.syncState();

		mNavigationView = findViewById(R.id.nav_view);

		// preparing navigation drawer items

		prepareMenuAndSubMenu();

		// The adapter must be built after prepareMenuAndSubMenu, because it takes the header list
		// and child map that method just created.
		mExpandableList = findViewById(R.id.navigationmenu);
		mMenuAdapter = new ExpandableListAdapter(this, mListDataHeader,
			listDataChild, mExpandableList);

		// setting list adapter
		mExpandableList.setAdapter(mMenuAdapter);

		// Click listeners read mMenuAdapter, so they are attached only once the adapter exists.
		handleClickOnExpandableList();

		// Registers this activity as the base class's menu open/close listener;
		// changeItemNavigation refreshes the list when it fires.
		setmMenuStateOpenCloseListener(this);

		// Only on a fresh start: after recreation the fragment manager restores the container on
		// its own and the push token was already requested.
		if (savedInstanceState == null) {

			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container,
							ChartFragment.newInstance(), TAG_FRAGMENT_HOME)
					.commit();

			// An UnsupportedOperationException from the Play services check or the token task is
			// reported in a toast instead of stopping onCreate.
			try {
				if (checkPlayServices()) {

					// The push token is only requested when Play services are available;
					// checkPlayServices has already shown a dialog or finished the activity
					// otherwise.
					new GetGcmTokenTask(getApplicationContext())
						.execute();
				}
			} catch (UnsupportedOperationException e) {

				Toast.makeText(this,
						"not  supported on this device",
						Toast.LENGTH_SHORT).show();
			}

		}

		// For a connected user the header and drawer are filled now; userDataUpdated rebuilds the
		// menu lists and adapter a second time.
		if (mUserLMS.isConnected()) {

			supportInvalidateOptionsMenu();

			userDataUpdated();
		}

		TextView navUserName = mNavigationView.findViewById(R.id.nav_userName);
		// Size 20 is used until onResume finds a token and sets it to 14.
		navUserName.setTextSize(20);

		// Restores the drawer selection saved by onSaveInstanceState; getInt yields 0, the Home
		// position, when a key is missing.
		if (savedInstanceState != null) {
			mMenuAdapter.setmLastGroupSelected(savedInstanceState.getInt("groupPosition"));
			mMenuAdapter.setmLastChildSelected(savedInstanceState.getInt("childPosition"));
			mIsDownloadServiceStarted = savedInstanceState.getBoolean(ARG_BUNDLE_DOWNLOAD_SERVICE_STARTED, false);
		}
		mLogsExtractorForSupport = new LogsExtractorForSupport(this);

		mDoorbellOpener = new DoorbellOpener(this);
		mCircleProgressDialog = new CircleProgressDialog(this, false);

		//create manager
		MyNotificationManager.getInstance(this);

		// Check if we need to go to some specific screen based on PUSH notification intent
		if (savedInstanceState == null) {
			// Only on a fresh start, so a rotation does not route the same notification twice;
			// later notifications arrive through onNewIntent.
			handleStartFromNotifications(getIntent());
		}

		// Started on every onCreate; the flag it sets is later saved and read back.
		startDownloadService();
	}

	/**
	 * Starts the service without binding so it outlives a single bind; any exception leaves the
	 * started flag false, which makes onStart retry and makes bind and unbind do nothing.
	 */
	private void startDownloadService() {
		try {
			startService(new Intent(this, DocumentDownloadService.class));
			mIsDownloadServiceStarted = true;
		} catch(Exception e) {
			mIsDownloadServiceStarted = false;
		}
	}

	@Override
	public void onStart() {
		// Runs the base class's onStart before binding and registering.
		super.onStart();

		// Retries a start that failed in onCreate or in an earlier onStart.
		if (!mIsDownloadServiceStarted) {
			startDownloadService();
		}

		doBindDownloadService();

		// Paired with unregisterListener in onStop so update results only reach a started
		// activity.
		getAppUpdateChecker().registerListener(this);

		if (mUserLMS.isConnected()) {
			// The result arrives asynchronously in onAppUpdateAvailable through the listener
			// registered just above.
			checkAppVersion();
		}

		// The upload listener is set on every start and cleared in onStop, so the progress dialog
		// is only driven while the activity is visible.
		mDoorbellOpener.setUploadListener(new DoorbellOpener.Listener() {
			@Override
			public void onUploadStart() {
				mCircleProgressDialog.setMessage(getString(R.string.please_wait));
				mCircleProgressDialog.show();
			}

			@Override
			public void onUploadTerminated(boolean uploadSuccessful) {
				mCircleProgressDialog.dismiss();
			}
		});

	}

	@Override
	public void onStop() {
		super.onStop();

		// Unbinds in step with the bind done in onStart.
		doUnbindDownloadService();

		getAppUpdateChecker().unregisterListener(this);

		// Dismissing here keeps an upload spinner from being left on screen when the activity
		// stops mid-upload.
		mCircleProgressDialog.dismiss();
		mDoorbellOpener.setUploadListener(null);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Lets userDataUpdated know it may load the avatar.
		isActive = true;
		// A non-empty token is the test for a logged-in user here, unlike the isConnected calls
		// elsewhere.
		if (mUserLMS.mToken != null && !mUserLMS.mToken.isEmpty()) {

			TextView navUserName = mNavigationView.findViewById(R.id.nav_userName);
			ImageView mNavAvatarPix = mNavigationView.findViewById(R.id.nav_avatarPix);

			navUserName.setTextSize(14);
			// DiskCacheStrategy.ALL makes Glide keep both the original and the resized avatar on
			// disk, so repeated resumes load from cache.
			RequestOptions avatarOptions = new RequestOptions()
					.diskCacheStrategy(DiskCacheStrategy.ALL);
			Glide.with(this)
				.load(mUserLMS.mProfilePicture)
				.apply(avatarOptions)
				.into(mNavAvatarPix);

			// Set Drawer ouverte
			if (PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext())
					.getBoolean("is_first_connection", true)) {

				PreferenceManager.getDefaultSharedPreferences(
					getApplicationContext())
						.edit()
						.putBoolean("is_first_connection", false)
						.apply();
				//On l'ouvre
				DrawerLayout drawer = findViewById(R.id.drawer_layout);
				if (!drawer.isDrawerOpen(GravityCompat.START))
					drawer.openDrawer(GravityCompat.START);

			}
		}

		// Runs on every resume, including resumes that show no drawer change.
		TaskFailedExecutor.getInstance().executeTask(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	@Override
	protected void onDestroy() {
		// Dropping the checker means a later getAppUpdateChecker call builds a fresh chain.
		mAppUpdateChecker = null;
		if (mDownloadService != null) {
			// The service is released before it is asked to stop.
			mDownloadService.release();
		}

		// A failure to stop the service is ignored so super.onDestroy still runs.
		try {
			Intent intent = new Intent(this, DocumentDownloadService.class);
			stopService(intent);
		} catch(Exception e) {
			// No implementation needed
		}

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		// Selection is only saved when the adapter exists; the started flag is always saved.
		super.onSaveInstanceState(bundle);
		if (mMenuAdapter != null) {
			bundle.putInt("groupPosition", mMenuAdapter.getmLastGroupSelected());
			bundle.putInt("childPosition", mMenuAdapter.getmLastChildSelected());
		}
		bundle.putBoolean(ARG_BUNDLE_DOWNLOAD_SERVICE_STARTED, mIsDownloadServiceStarted);
	}

	private void handleClickOnExpandableList() {
		// Returning true consumes the group click and skips the list's own expand or collapse;
		// returning false lets the list expand or collapse the group as usual.
		mExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
			                            int groupPosition, long id) {

				// Routing is decided by the row's displayed text, compared with the MENU_NAME
				// labels.
				TextView namemenu = v.findViewById(R.id.submenu);
				// Logout order matters: timers are merged and posted first, then caches and
				// preferences are wiped, and the user is only disconnected if the preference clear
				// was written.
				if (namemenu.getText().toString().equals(MENU_NAME_DISCONNECT)) {

					// update flat position list to next element to select
					parent.setSelectedGroup(parent.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition)));

					// Concat global times stored localy onStop
					TrackerService
							.concatGlobalTimes(PreferenceManager
											.getDefaultSharedPreferences(getApplicationContext()),
									getApplicationContext());

					// An empty string means no per-course timer data was stored, so the
					// course-timer post is skipped.
					String arrayStringTimer =
							PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext())
									.getString("tracking.courses.json.array", "");

					if (!arrayStringTimer.isEmpty()) {
						// Tasks 7 and 9 are fired without an observer; nothing waits for them
						// before the caches are wiped.
						new ObservableTask(
								getApplicationContext(),
								7,
								TrackerService
										.getActivityTimerDataToPost(arrayStringTimer,
												getApplicationContext()),
								null);
					}

					new ObservableTask(
							getApplicationContext(),
							9,
							TrackerService
								.getGlobalTimerDataToPost(PreferenceManager
											.getDefaultSharedPreferences(
												getApplicationContext()),
										getApplicationContext()),
							null);


					// logout
					new Cache<>().destroy();
					new ReactiveCache<>().destroy();
					// commit is used rather than apply because its boolean result decides whether
					// logout continues; clearing also removes is_first_connection and the stored
					// notification id lists.
					if (PreferenceManager
							.getDefaultSharedPreferences(
								getApplicationContext())
							.edit()
							.clear()
							.commit()) {
						// Only reached when the clear succeeded; otherwise the click is still
						// consumed and the user stays on this screen.
						UserLMS.disconnect(getApplicationContext());

						Intent relogin = new Intent(MainActivity.this,
								SplashVideoActivity.class);
						// CLEAR_TOP plus finish leaves the splash screen as the place the user
						// starts again from.
						relogin.addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(relogin);
						finish();
					}

					return true;
				}

				else if (namemenu.getText().toString().equals(MENU_NAME_DOORBEL)) {

					// The log file is only extracted once every permission is granted; partial
					// grants and plain denials ask again, while a denial by the system opens the
					// dialog with no file.
					mLogsExtractorForSupport.requestUserPermission(
						new PermissionHelper.PermissionCallback() {
							@Override
							public void onPermissionGranted() {
								File loggedFile = mLogsExtractorForSupport.extractFileLog();
								mDoorbellOpener.showDialog(loggedFile);
							}

							@Override
							public void onIndividualPermissionGranted(String[] grantedPermissions) {
								Log.e("MainActivity", "Doorbell - onIndividualPermissionGranted: " +
									"Some permission(s) still missing. Log extraction FAILED");
								mLogsExtractorForSupport.requestUserPermission(this);
							}

							@Override
							public void onPermissionDenied() {
								Log.e("MainActivity", "Doorbell - onPermissionDenied: Log " +
									"extraction FAILED");
								mLogsExtractorForSupport.requestUserPermission(this);
							}

							@Override
							public void onPermissionDeniedBySystem() {
								Log.e("MainActivity", "Doorbell - onPermissionDeniedBySystem: Log " +
									"extraction FAILED");
								mDoorbellOpener.showDialog(null);
							}
						});

					mDrawerLayout.closeDrawer(GravityCompat.START);

					// Returns false, so the list still applies its default handling to this row
					// after the drawer closes.
					return false;
				}
				else if (groupPosition != mMenuAdapter
					.getmLastGroupSelected()) {
					if (((TextView) v.findViewById(R.id.submenu))
						.getText()
						.toString()
						.equals(MENU_NAME_EVENT)) {
						mMenuAdapter.notifyDataSetChanged();

						// Changing item background color
						((ImageView) v.findViewById(R.id.iconimage))
								.setColorFilter(ContextCompat.getColor(getBaseContext(),
										R.color.secondaryColor));
						namemenu.setTextColor(ContextCompat
								.getColor(getBaseContext(),
									R.color.secondaryColor));
						// if event group we let the animation to continue
						// update flat position list to next element to select
						parent.setSelectedGroup(parent.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition)));
						// Returning false is what lets the Event group expand.
						return false;
					}
				}

				// Any other group that is not already selected becomes the selection, with child
				// -1 meaning no child row is highlighted; clicking the selected group again falls
				// through to the final return false.
				if (groupPosition != mMenuAdapter
						.getmLastGroupSelected()) {
					TextView submenuitem = v.findViewById(R.id.submenu);
					mMenuAdapter
							.setmLastGroupSelected(groupPosition);
					mMenuAdapter.setmLastChildSelected(-1);
					mMenuAdapter.notifyDataSetChanged();
					Fragment fragment;
					fragment = null;

					Bundle bundle = new Bundle();

					bundle.putBoolean(ANIMATION_PLAYED,
							mAnimationsPlayed);

					// A disconnected user still moves the highlight and the click is still
					// consumed, but no fragment is shown.
					if (mUserLMS.isConnected()) {
						if (!submenuitem.getText().toString()
							.equals(MENU_NAME_DOORBEL)) {
							// Logout and doorbell rows return earlier, and Event is caught above,
							// so each remaining label here has a case in getSelectedFragment.
							fragment = getSelectedFragment(submenuitem
									.getText().toString(), bundle);
							replaceFragment(fragment);
							mDrawerLayout
									.closeDrawer(GravityCompat.START);
						}
					}

					return true;
				}

				return false;
			}
		});

		// Only the Event group has children, so this handles its Lives and Campus rows; the click
		// is consumed whether or not the user is connected.
		mExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
			                            int groupPosition, int childPosition, long id) {
				FragmentManager fragmentManager;
				if (mUserLMS.isConnected()) {

					// set text checked to event menu
					setMenuCheckedWithName(MENU_NAME_EVENT);

					mMenuAdapter.setmLastChildSelected(childPosition);
					mMenuAdapter.setmLastGroupSelected(groupPosition);
					mMenuAdapter.notifyDataSetChanged();
					// updatelist
					int index = parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
					parent.setItemChecked(index, true);


					// event even group fragment

					String selectedItem = ((List<String>) listDataChild.get(mListDataHeader.get(groupPosition))).get(childPosition);

					if (selectedItem.equals("Lives")) {
						FragmentLiveView fragment = FragmentLiveView.newInstance(4);

						fragmentManager = getSupportFragmentManager();

						// The live fragment goes in under the FAQ tag, which onBackPressed does
						// not look for, so back from it takes the path that shows home.
						fragmentManager.beginTransaction()
								.replace(R.id.container, fragment, TAG_FRAGMENT_FAQ)
								.commit();
					} else if (selectedItem.equals("Campus")) {
						FragmentEventCampus fragment = FragmentEventCampus.Companion.newInstance();

						fragmentManager = getSupportFragmentManager();

						fragmentManager.beginTransaction()
								.replace(R.id.container, fragment)
								.commit();


					}

					// The toolbar title becomes the child label itself.
					getSupportActionBar().setTitle(selectedItem);
					mDrawerLayout.closeDrawers();

				}
				return true;
			}
		});

	}

	/**
	 * Creates fresh lists on every call, so a caller must build a new adapter afterwards; group
	 * positions follow the order of the addItemToDrawer calls.
	 */
	private void prepareMenuAndSubMenu() {

		// Adding data header
		listDataChild = new HashMap<>();
		mListDataHeader = new ArrayList<>();

		addItemToDrawer(MENU_NAME_HOME, R.drawable.menu_icon_home_2);

		addItemToDrawer(MENU_NAME_WALL, R.drawable.menu_icon_wall);

		addItemToDrawer(MENU_NAME_COURSES, R.drawable.menu_icon_mediastore);

		// Planning
		if (getResources().getBoolean(R.bool.is_planning_available)) {
			addItemToDrawer(MENU_NAME_PLANNING, R.drawable.menu_icon_calendar);
		}

		// With live and campus both available they share one Event group with two children; with
		// only one available it becomes its own top-level group; with neither, no event entry is
		// added.
		boolean isEventAvailable = false;
		boolean isLiveAvailable = getResources().getBoolean(R.bool.is_live_available);
		// Campus needs both a non-prospect user and the resource flag.
		boolean isCampusAvailable = !UserLMS.getInstance(this).isProspect()
				&& getResources().getBoolean(R.bool.is_school_group_studi);

		if (isLiveAvailable || isCampusAvailable) {
			isEventAvailable = true;
		}

		if (isEventAvailable) {

			if (isLiveAvailable && isCampusAvailable) {
				// adding child data
				ExpandedMenuModel newItem = addItemToDrawer(MENU_NAME_EVENT, R.drawable.menu_icon_live);
				// Header Event

				List<String> event1 = new ArrayList<>();
				event1.add(MENU_NAME_LIVE);
				event1.add(MENU_NAME_CAMPUS);

				listDataChild.put(newItem, event1); // Header Event,

			} else if (isLiveAvailable && !isCampusAvailable) {

				addItemToDrawer(MENU_NAME_LIVE, R.drawable.menu_icon_live);

			} else if (!isLiveAvailable && isCampusAvailable) {

				addItemToDrawer(MENU_NAME_CAMPUS, R.drawable.menu_icon_live);

			}
		}

		// Forum
		addItemToDrawer(MENU_NAME_FORUM, R.drawable.menu_icon_forum);

		// The trainer forum row is added only for users whose isFormateur check passes.
		if (UserLMS.getInstance(getApplicationContext()).isFormateur()) {
			// Forum
			addItemToDrawer(MENU_NAME_FORUM_FORMATEUR, R.drawable.menu_icon_forum);
		}


		// Messenger
		addItemToDrawer(MENU_NAME_MESSENGER, R.drawable.menu_icon_email);

		// BLOG
		if (getResources().getBoolean(R.bool.is_blog_available)) {
			addItemToDrawer(MENU_NAME_BLOG, R.drawable.ic_blog);
		}

		// Downloads
		addItemToDrawer(MENU_NAME_DOWNLOAD_MANAGER, R.drawable.ic_menu_download_manager);

		// Suggestion
		if (getResources().getBoolean(R.bool.is_suggestion_available)) {
			addItemToDrawer(MENU_NAME_SUGGESTION, R.drawable.menu_icon_suggestion);
		}

		// Assitance
		if (getResources().getBoolean(R.bool.is_assistance_available)) {
			addItemToDrawer(MENU_NAME_ASSISTANCE, R.drawable.menu_icon_assistance);
		}

		// Doorbell
		if (getResources().getBoolean(R.bool.is_doorbell_available)) {
			addItemToDrawer(MENU_NAME_DOORBEL, R.drawable.ic_menu_alert);
		}

		// Logout
		addItemToDrawer(MENU_NAME_DISCONNECT, R.drawable.ic_power);
	}

	/**
	 * Appends a group and returns its model so the caller can use it as the key for child labels.
	 */
	private ExpandedMenuModel addItemToDrawer(String menuName, int resourceIcon) {
		ExpandedMenuModel newItem = new ExpandedMenuModel(menuName, resourceIcon);
		mListDataHeader.add(newItem);

		return newItem;
	}

	/**
	 * To init adapter and set Menu checked to a specific one use.
	 * Drawer adapter needed to be run before
	 *
	 * @param iconName menu name, must be visible at runtime.
	 */
	public void setMenuCheckedWithName(String iconName) {
		// Linear search by label; the first match becomes the selected group, and an unknown or
		// hidden label, such as Blog when the blog flag is off, leaves the selection as it was.
		int index = 0;
		for (ExpandedMenuModel menuItem : mListDataHeader) {

			if (iconName.equals(menuItem.getIconName())) {
				// Only the stored group is changed; neither the child selection nor the adapter
				// refresh is touched, so callers refresh the list themselves when they need it.
				mMenuAdapter.setmLastGroupSelected(index);
				break;
			}
			index++;
		}

	}

	public void checkAppVersion() {
		// Starts the check without blocking; the answer comes back through onAppUpdateAvailable
		// only while this activity is registered, between onStart and onStop.
		getAppUpdateChecker().isAppUpdateAvailableAsync();
	}

	@Override
	public void update(Observable observable, Object data) {
		// data is parsed as a decimal task code each time, and Integer.parseInt throws if its text
		// is not a number; codes 17 and 18 are the sync tasks counted in mPendingTaskNotification.
		if (Integer.parseInt(data.toString()) == 18
				|| Integer.parseInt(data.toString()) == 17) {

			// With both id lists pending the counter starts at 2: the first completion leaves 1,
			// the second leaves 0 and starts task 19.
			mPendingTaskNotification--;

			if (mPendingTaskNotification == 0) {
				// get notification id and set as read
				new ObservableTask(getApplicationContext(),
						19,
						null,
						((ObservableTask) observable).getmId())
						.addObserver(this);
			}
		}

		// Marks the local notification read only if it exists and has no read date yet, so a
		// second completion does not overwrite the date.
		if (Integer.parseInt(data.toString()) == 19) {
			String notifId = ((ObservableTask) observable).getmId();
			Notification notif =
					Notification.Notifications
							.getNotificationFromId(getApplicationContext(), notifId);

			if (notif != null
					&& (notif.mReadDate == null || notif.mReadDate.isEmpty())) {
				Notification.Notifications
						.setReaded(getApplicationContext(), notif,
								UtilDate
										.getIsoForApiFromTimeStamp(Long.valueOf(System.currentTimeMillis()).toString(),
												getApplicationContext()));

			}
		}
	}

	private void handleStartFromNotifications(Intent intent) {
		// A notification intent is recognised only by a non-null type extra; anything else is
		// ignored.
		if (intent != null && intent.getStringExtra("type") != null) {

			final String typeNotif, idNotif;

			// Reads the id from the extras bundle, which must be present once the type extra is.
			idNotif = intent.getExtras().getString("notificationId");

			SharedPreferences preferences;

			Notification notif =
					Notification.Notifications
							.getNotificationFromId(getApplicationContext(), idNotif);

			// If the notification is stored locally it is marked read at once; otherwise its read
			// state is settled through server tasks below.
			if (notif != null) {
				// check if notification is already set as readed
				if (notif.mReadDate == null || notif.mReadDate.isEmpty()) {
					Notification.Notifications
							.setReaded(getApplicationContext(), notif,
									UtilDate
											.getIsoForApiFromTimeStamp(Long.valueOf(System.currentTimeMillis()).toString(),
													getApplicationContext()));

				}
			} else {
				// Pending deleted and read id lists are sent first; task 19 for this notification
				// starts only after all of them finish.
				preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

				// get deleted and readed notif from preferences keys
				String deletedNotifIds = preferences.getString("key_deleted_notifications_ids", "");
				String readedNotifIds = preferences.getString("key_readed_notifications_ids", "");

				if (!deletedNotifIds.isEmpty()) {

					// if there are readed notifs too
					if (!readedNotifIds.isEmpty()) {

						// Two tasks are started on this path, so the counter rises by 2 before
						// either can report back.
						mPendingTaskNotification = mPendingTaskNotification + 2;

						// send our readed notifs
						new ObservableTask(getApplicationContext(), 17, readedNotifIds, idNotif)
								.addObserver(this);
					} else {
						mPendingTaskNotification++;
					}

					new ObservableTask(getApplicationContext(), 18, deletedNotifIds, idNotif)
						.addObserver(this);

				} else if (deletedNotifIds.isEmpty() && !readedNotifIds.isEmpty()) {
					mPendingTaskNotification++;
					// send our readed notifs
					new ObservableTask(getApplicationContext(), 17, readedNotifIds, idNotif)
							.addObserver(this);
				} else if (deletedNotifIds.isEmpty() && readedNotifIds.isEmpty()) {
					// With nothing pending, task 19 starts right away and is not counted.
					new ObservableTask(getApplicationContext(), 19, null, idNotif)
							.addObserver(this);
				}
			}



			// Timing is reported for every routed notification type, before the switch.
			Notification.sendGaTimingNotifClicked(getApplicationContext(), intent.getStringExtra("type"));

			// Not null here, because the guard above checked the same extra, so the switch on the
			// string cannot get null.
			typeNotif = intent.getStringExtra("type");
			Bundle bundle = new Bundle();
			switch (typeNotif) {
				// Same dialog as onAppUpdateAvailable; the store address comes from a string
				// resource.
				case "APP_UPDATE":
					new AlertDialog.Builder(this).setTitle("Mise à jour")
							.setMessage("Une nouvelle version de l'application est disponible.")
							.setPositiveButton("Mettre à jour",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

											String appPackageName = getString(R.string.playstore_url_app);
											Intent browserIntent = new Intent(Intent.ACTION_VIEW);
											browserIntent.setData(Uri.parse(appPackageName));
											startActivity(browserIntent);

											dialog.dismiss();

										}
									}).setNegativeButton("Fermer", null).show();
					break;
				case "BLOG":
					// The bundle is empty here, so only the blog URL is set as arguments.
					Fragment fragment = getSelectedFragment(MENU_NAME_BLOG, bundle);
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container, fragment, TAG_FRAGMENT_BLOG)
							.commit();

					// set blog menu selected
					setMenuCheckedWithName(MENU_NAME_BLOG);

					break;

				// PLANNING
				case "COURSE_UPDATED": // Branch notification type
					// This type only gets the read handling above and the drawer close below.
					break;
				// Navigate to planning detail event
				case "EVENT_DATE_UPDATED":
				case "EVENT_REPLAY_AVAILABLE":
				case "EVENT_WILL_START":
				case "EVENT_CANCELED": // Branch notification type
				case "EVENT_CREATED": // Branch notification type
					Intent courseDetailIntent = new Intent(getApplicationContext(), PlanningEventDetailActivity.class);
					// targetId must be a decimal integer string, or Integer.parseInt throws before
					// the detail screen opens.
					courseDetailIntent.putExtra("planning_event_id", Integer.parseInt(intent.getStringExtra("targetId")));
					courseDetailIntent.putExtra("will_participate_event_value", intent.getStringExtra("will_participate_event_value"));
					// NEW_TASK is needed because the intent is built on the application context
					// rather than on this activity.
					courseDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(courseDetailIntent);
					break;
				// CAMPUS
				case "CAMPUS_DATE_UPDATED":
				case "CAMPUS_INFO":
					Intent campusDetailIntent = new Intent(getApplicationContext(), PlanningEventCampusDetailActivity.class);
					campusDetailIntent.putExtra("planning_event_campus_id", Integer.parseInt(intent.getStringExtra("targetId")));
					campusDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(campusDetailIntent);
					break;

				case "FORUM_COMMENT":
				case "FORUM_POST":
				case "FORUM_REPLY":
					// The forum list is put in the container under the detail screen, so leaving
					// the detail returns to the forum list.
					setMenuCheckedWithName(MENU_NAME_FORUM);

					Fragment forumFragment = getSelectedFragment(MENU_NAME_FORUM, bundle);
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container, forumFragment)
							.commit();

					Intent forumIntent = new Intent(this, ForumPostDetailActivity.class);
					forumIntent.putExtra("id_question", Integer.parseInt(intent.getStringExtra("targetId")));
					forumIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(forumIntent);
					break;

				case "FORUM_FORMATEUR":

					setMenuCheckedWithName(MENU_NAME_FORUM_FORMATEUR);

					Fragment forumFragFormateur = getSelectedFragment(MENU_NAME_FORUM_FORMATEUR, bundle);
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container, forumFragFormateur)
							.commit();

					// Same detail screen as the public forum; only the list placed beneath it
					// differs.
					Intent forumFormateurIntent = new Intent(this, ForumPostDetailActivity.class);
					forumFormateurIntent.putExtra("id_question", Integer.parseInt(intent.getStringExtra("targetId")));
					forumFormateurIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(forumFormateurIntent);
					break;

				case "MESSENGER_NEWMESSAGE":
					setMenuCheckedWithName(MENU_NAME_MESSENGER);
					// The conversation id is parsed to an int for the bundle and passed on as a
					// string to getAConversation.
					bundle.putInt("arg_selected_conversation",
							Integer.parseInt(intent.getStringExtra("targetId")));
					Fragment fragmentMsg = getSelectedFragment(
							MENU_NAME_MESSENGER, bundle);

					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container, fragmentMsg)
							.commit();

					// Opens the conversation either beside the list or as its own screen,
					// whichever getAConversation finds the layout supports.
					getAConversation("", intent.getStringExtra("targetId"), "", "");
					break;

				case "WALL_COMMENT":
				case "WALL_COMMENT_LIKE":
				case "WALL_LIKE":
				case "WALL_POST":
					Fragment homeFragment = getSelectedFragment(MENU_NAME_HOME, bundle);
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container, homeFragment, TAG_FRAGMENT_HOME)
							.commit();

					Intent wallIntent = new Intent(getApplicationContext(), CommentsActivity.class);
					// The post id is the part after the first colon: a targetId of a:b gives b,
					// and one with no colon has no index 1, so the call throws.
					wallIntent.putExtra("arg_post_id", intent.getExtras().getString("targetId").split(":")[1]);
					wallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(wallIntent);
					// The drawer highlights the wall row even though the home fragment fills the
					// container beneath the comments screen.
					setMenuCheckedWithName(MENU_NAME_WALL);

					break;

				case "WG_COMMENT":
				case "WG_COMMENT_LIKE":
				case "WG_LIKE":
				case "WG_POST":
					Fragment homeFragWG = getSelectedFragment(MENU_NAME_HOME, bundle);
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container, homeFragWG, TAG_FRAGMENT_HOME)
							.commit();

					Intent wallIntentWG = new Intent(getApplicationContext(), CommentsActivity.class);
					wallIntentWG.putExtra("arg_post_id", intent.getExtras().getString("targetId").split(":")[1]);
					wallIntentWG.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(wallIntentWG);
					setMenuCheckedWithName(MENU_NAME_WALL);
					break;

				case "":
				// Unknown or empty types fall back to the home chart fragment.
				default:
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container, ChartFragment.newInstance(),
									TAG_FRAGMENT_HOME)
							.commit();
					setMenuCheckedWithName(MENU_NAME_HOME);

					break;
			}

			// Runs after any routed type so the drawer never covers the target screen.
			if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {

				mDrawerLayout.closeDrawer(GravityCompat.START);
			}

		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		int resultCode = GoogleApiAvailability.getInstance()
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			// A resolvable problem shows the Play services dialog; an unresolvable one finishes
			// this activity; both return false.
			if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
				GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode,
						PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			} else {
				MyLogs.i("Ce peripherique n'est pas supporté.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Handle Firebase cloud messaging PUSH notification
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Notifications that arrive while this activity exists come in here instead of through
		// onCreate.
		super.onNewIntent(intent);

		if (intent != null && intent.getStringExtra("type") != null) {
			// PUSH notification received
			handleStartFromNotifications(intent);
		}
	}

	private void doBindDownloadService() {
		// Binding is skipped when the service could not be started.
		if (!mIsDownloadServiceStarted) {
			Log.e("MainActivity", "Bind download service FAILED! Cause: Download service is not started");

			return;
		}
		// Establish a mDownloadServiceConnection with the service.
		bindService(new Intent(MainActivity.this,
				DocumentDownloadService.class), mDownloadServiceConnection,
				Context.BIND_AUTO_CREATE);

		// The flag is set once bindService has been called, and doUnbindDownloadService relies on
		// it to avoid an unbind with no bind.
		mIsDownloadServiceBounded = true;
	}

	private void doUnbindDownloadService() {
		if (!mIsDownloadServiceStarted) {
			Log.e("MainActivity", "Unbind download service FAILED! Cause: Download service is not started");

			return;
		}
		// Unbinds only a connection this activity made, then clears the flag so a second stop does
		// not unbind again.
		if (mIsDownloadServiceBounded) {
			// Detach our existing mDownloadServiceConnection.
			unbindService(mDownloadServiceConnection);
			mIsDownloadServiceBounded = false;
		}
	}

	@Override
	public void onBackPressed() {
		// Fragments or other listeners registered with the base class get the first chance to
		// handle back.
		if (!isBackPressedConsumedByAnyListener()) {
			FragmentManager supportFragmentManager = getSupportFragmentManager();

			// When entries are on the back stack the default pop runs and the drawer highlight
			// goes back to group 0, which prepareMenuAndSubMenu makes Home.
			if (supportFragmentManager.getBackStackEntryCount() > 0) {
				super.onBackPressed();
				mExpandableList.setSelectedGroup(0);
				mMenuAdapter.setmLastGroupSelected(0);
				mMenuAdapter.notifyDataSetChanged();
			} else if (supportFragmentManager.getBackStackEntryCount() <= 1) {

				BlogWebViewFragment tempBlogFragment = (BlogWebViewFragment) supportFragmentManager.findFragmentByTag(TAG_FRAGMENT_BLOG);
				SuggestionFragment sugFragment = (SuggestionFragment) supportFragmentManager.findFragmentByTag(TAG_FRAGMENT_SUGGESTION);
				Fragment homeFragment = supportFragmentManager.findFragmentByTag(TAG_FRAGMENT_HOME);

				// Fragment home is already visible
				if ((homeFragment != null && homeFragment.isAdded()) || tempBlogFragment != null || sugFragment != null) {
					if (tempBlogFragment != null) {

						DrawerLayout drawer = findViewById(R.id.drawer_layout);
						if (drawer.isDrawerOpen(GravityCompat.START)) {
							drawer.closeDrawer(GravityCompat.START);
						} else {

							// The blog fragment can refuse the move home; in that case back does
							// nothing more.
							if (tempBlogFragment.allowToGohome()) {

								ChartFragment fragment = ChartFragment
										.newInstance();
								supportFragmentManager.beginTransaction()
										.replace(R.id.container, fragment,
												TAG_FRAGMENT_HOME)
										.commit();
								DrawerLayout drawerThird = findViewById(R.id.drawer_layout);

								mMenuAdapter.setmLastGroupSelected(0);
								mMenuAdapter.notifyDataSetChanged();

								if (drawerThird.isDrawerOpen(GravityCompat.START)) {
									drawerThird.closeDrawer(GravityCompat.START);
								}
							}
						}
					} else if (sugFragment != null) {

						DrawerLayout drawer = findViewById(R.id.drawer_layout);
						if (drawer.isDrawerOpen(GravityCompat.START)) {
							drawer.closeDrawer(GravityCompat.START);
						} else {

							// The suggestion fragment gets the same veto over the move home.
							if (sugFragment.allowToGoHome()) {

								ChartFragment fragment = ChartFragment
										.newInstance();
								supportFragmentManager.beginTransaction()
										.replace(R.id.container, fragment,
												TAG_FRAGMENT_HOME)
										.commit();
								DrawerLayout drawerThird = findViewById(R.id.drawer_layout);

								mMenuAdapter.setmLastGroupSelected(0);
								mMenuAdapter.notifyDataSetChanged();

								if (drawerThird.isDrawerOpen(GravityCompat.START)) {
									drawerThird.closeDrawer(GravityCompat.START);
								}
							}
						}
					} else {

						DrawerLayout drawer = findViewById(R.id.drawer_layout);
						if (drawer.isDrawerOpen(GravityCompat.START)) {
							drawer.closeDrawer(GravityCompat.START);
						} else {

							// On the home screen with the drawer closed, back asks for
							// confirmation before finishing instead of leaving at once.
							final Dialog dialog = new Dialog(this, R.style.DialogTheme);
							dialog.setContentView(R.layout.dialog_ask);

							Button yes = dialog.findViewById(R.id.yes);
							yes.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
									MainActivity.this.finish();
								}
							});

							Button non = dialog.findViewById(R.id.no);
							non.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dialog.dismiss();

								}
							});

							dialog.show();
						}
					}

				} else {
					// instanciate homefragment
					if (homeFragment == null) {
						homeFragment = ChartFragment.newInstance();
					}

					supportFragmentManager.beginTransaction()
							.replace(R.id.container, homeFragment,
									TAG_FRAGMENT_HOME).commit();
					DrawerLayout drawer = findViewById(R.id.drawer_layout);
					// Selection, highlight and title are all reset to Home, group 0, to match the
					// fragment just shown.
					mExpandableList.setSelectedGroup(0);
					mMenuAdapter.setmLastGroupSelected(0);
					mMenuAdapter.notifyDataSetChanged();

					if (drawer.isDrawerOpen(GravityCompat.START)) {
						drawer.closeDrawer(GravityCompat.START);
					}
					getSupportActionBar().setTitle(MENU_NAME_HOME);

				}
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Besides building the fragment, this sets the action bar title. Returns null for any name
	 * without a case. Only the blog case attaches bundle as arguments.
	 */
	public Fragment getSelectedFragment(String header, Bundle bundle) {
		Fragment fragment;
		switch (header) {
			case MENU_NAME_HOME:
				fragment = ChartFragment.newInstance();
				getSupportActionBar().setTitle(MENU_NAME_HOME);
				break;
			case MENU_NAME_MESSENGER:
				fragment = MessagerieFragment.newInstance();
				getSupportActionBar().setTitle(MENU_NAME_MESSENGER);
				break;
			case MENU_NAME_FORUM:
				// The forum cases write isDrawer and ressource_id into the caller's bundle, but
				// the fragment is built from newInstance arguments and the bundle is not attached.
				bundle.putBoolean("isDrawer", false);
				bundle.putString("ressource_id", "");
				fragment = ForumPostsListFragment.newInstance(false, "", false, "");
				getSupportActionBar().setTitle(MENU_NAME_FORUM);
				break;
			case MENU_NAME_FORUM_FORMATEUR:
				bundle.putBoolean("isDrawer", false);
				bundle.putString("ressource_id", "");
				// The third newInstance argument is true only for the trainer forum; both forum
				// cases set the same Forum title.
				fragment = ForumPostsListFragment.newInstance(false, "", true, "");
				getSupportActionBar().setTitle(MENU_NAME_FORUM);
				break;
			case MENU_NAME_LIVE:
				fragment = FragmentLiveView.newInstance(4);
				getSupportActionBar().setTitle("Catégories de live");
				break;
			case MENU_NAME_WALL:
				fragment = PostListFragmentContainer.newInstance();
				getSupportActionBar().setTitle(MENU_NAME_WALL);
				break;
			case MENU_NAME_COURSES:
				fragment = MatiereListFragment.newInstance();

				getSupportActionBar().setTitle("Vos matières");
				break;
			case MENU_NAME_EVALUATION:
				fragment = EvaluationListFragment.newInstance();
				getSupportActionBar().setTitle(MENU_NAME_EVALUATION);
				break;
			case MENU_NAME_PLANNING:
				fragment = NewPlanningFragment.newInstance();
				getSupportActionBar().setTitle(MENU_NAME_PLANNING);
				break;
			case MENU_NAME_BLOG:
				fragment = BlogWebViewFragment
						.newInstance(getResources().getString(R.string.full_url_blog_comnicia));
				getSupportActionBar().setTitle(MENU_NAME_BLOG);
				bundle.putString("url_blog",
						getResources().getString(R.string.full_url_blog_comnicia));
				fragment.setArguments(bundle);
				break;
			case MENU_NAME_ASSISTANCE:
				fragment = FragmentAssistance.Companion.newInstance();

				getSupportActionBar().setTitle(MENU_NAME_ASSISTANCE);
				break;
			case MENU_NAME_SUGGESTION:
				// The suggestion URL is a format string resource filled with the user's pseudo and
				// email.
				String sugUrl = getResources().getString(R.string.full_url_suggestion,
						UserLMS.getInstance(getApplicationContext()).mPseudo,
						UserLMS.getInstance(getApplicationContext()).mEmail);

				fragment = SuggestionFragment.newInstance(sugUrl);

				getSupportActionBar().setTitle("Suggestions");
				break;
			case MENU_NAME_CAMPUS:
				fragment = FragmentEventCampus.Companion.newInstance();
				getSupportActionBar().setTitle(MENU_NAME_CAMPUS);
				break;
			case MENU_NAME_DOWNLOAD_MANAGER:
				fragment = DownloadFragmentContainer.newInstance();

				getSupportActionBar().setTitle(MENU_NAME_DOWNLOAD_MANAGER);
				break;
			// Any label without a case returns null and sets no title.
			default:
				fragment = null;
				break;
		}

		return fragment;
	}

	public void replaceFragment(Fragment fragment) {
		// Home, blog and suggestion fragments are added under their tags so onBackPressed can find
		// them; every other fragment goes in untagged.
		if (fragment instanceof ChartFragment) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, fragment, TAG_FRAGMENT_HOME)
					.commitAllowingStateLoss();
		} else if (fragment instanceof BlogWebViewFragment) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, fragment, TAG_FRAGMENT_BLOG)
					.commitAllowingStateLoss();
		} else if (fragment instanceof SuggestionFragment) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, fragment, TAG_FRAGMENT_SUGGESTION)
					.commitAllowingStateLoss();
		} else {

			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, fragment)
					.commitAllowingStateLoss();
		}

	}

	@Override
	public void getAConversation(String url, String id, String pseudo, String nbMessage) {
		// Two-pane mode is detected only by whether the recycler_msg container exists in the
		// current layout.
		if (findViewById(R.id.recycler_msg) != null) {
			// Two-pane mode: show the messages next to the conversation list
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.recycler_msg,
							MessagesListFragment.newInstance(url, id, pseudo, nbMessage),
							"MessagesListFragment")
					.commit();
		} else {

			// The separate screen receives only id and url; pseudo and message count are used only
			// in two-pane mode.
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			bundle.putString("url", url);

			Intent it = new Intent(this, MessagesListActivity.class);
			it.putExtras(bundle);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == Activity.RESULT_OK) {
			// A successful result for request code 4242 opens the module detail screen when a
			// module_id is returned; without one nothing happens.
			if (requestCode == 4242) {
				Intent matiereDetail = new Intent(this, ModuleDetailActivity.class);

				String matiereId = intent.getStringExtra("module_id");

				if (matiereId != null) {
					matiereDetail.putExtra("module_id", matiereId);
					startActivity(matiereDetail);
				}
			} else if (requestCode == 5623) {
				// The result's MIME type field carries either cover or profile, and the data URI
				// carries the new picture address.
				if (intent.getType().equals("cover")) {
					mUserLMS.mCoverPicture = intent.getData().toString();
				} else if (intent.getType().equals("profile")) {
					mUserLMS.mProfilePicture = intent.getData().toString();

					ImageView navAvatarPix = mNavigationView.findViewById(R.id.nav_avatarPix);
					Glide.with(this)
						.load(StringUtils.getBigImageUrl(mUserLMS.mProfilePicture))
						.into(navAvatarPix);
				}
			}
		}
	}

	@Override
	public void userDataUpdated() {

		// Fills the drawer header from mUserLMS, wires profile clicks, then rebuilds the menu,
		// since the user's roles can change which rows exist.
		TextView navPseudo = (TextView) mNavigationView
				.findViewById(R.id.nav_userName);
				String fullUserName = String.format("%s %s",
						mUserLMS.mFirstName,
						mUserLMS.mLastName);

		navPseudo.setText(fullUserName);

		// The old listener is dropped here; a new one is set further down.
		navPseudo.setOnClickListener(null);

		ImageView navAvatarPix = (ImageView) mNavigationView
				.findViewById(R.id.nav_avatarPix);

		// The image request is made only while the activity is resumed; onResume loads the avatar
		// again anyway.
		if (isActive) {
			// Utilisation de Glide
			Glide.with(this)
				.load(StringUtils.getBigImageUrl(mUserLMS.mProfilePicture))
				.into(navAvatarPix);
		}

		String promoLabel = "";

		// Si l'utilisateur est connecter et qu'il possede des promotions on
		// les affiches dans le drawer
		if (!mUserLMS.mIsInterne && mUserLMS.mPromotions != null
				&& !mUserLMS.mPromotions.isEmpty()) {
			// Each promotion adds one entry followed by a blank line: parcours A with session S1
			// gives A - S1, and with an empty session just A; internal users or users without
			// promotions get an empty label.
			Iterator<Promotion> iterator = mUserLMS.mPromotions.iterator();

			while (iterator.hasNext()) {
				Promotion promo = iterator.next();

				if (!promo.mSession.isEmpty()) {
					promoLabel += promo.mParcoursName + " - " + promo.mSession
							+ "\n\n";
				} else {
					promoLabel += promo.mParcoursName + "\n\n";
				}
			}
		}

		TextView navPromo = (TextView) mNavigationView
				.findViewById(R.id.nav_promo);
		navPromo.setText(promoLabel);
		// The movement method lets a long promotion list scroll inside its TextView.
		navPromo.setMovementMethod(new ScrollingMovementMethod());

		// One intent is shared by both click listeners; the 5623 result is handled in
		// onActivityResult.
		final Intent profileIntent = new Intent(MainActivity.this,
				ProfileActivity.class);
		profileIntent.putExtra("arg_profileId",
				String.valueOf(mUserLMS.mId));

		navPseudo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.this.startActivityForResult(profileIntent, 5623);
			}
		});

		navAvatarPix.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.this.startActivityForResult(profileIntent, 5623);
			}
		});

		prepareMenuAndSubMenu();
		// The adapter is rebuilt on the new lists, keeping the current selection.
		ExpandableListAdapter previousAdapter = mMenuAdapter;
		// A new adapter is needed because prepareMenuAndSubMenu created new list objects; copying
		// the previous positions keeps the highlight across the rebuild.
		mMenuAdapter = new ExpandableListAdapter(this, mListDataHeader,
			listDataChild, mExpandableList);
		if (previousAdapter != null) {
			mMenuAdapter.setmLastGroupSelected(previousAdapter.getmLastGroupSelected());
			mMenuAdapter.setmLastChildSelected(previousAdapter.getmLastChildSelected());
		}
		// setting list adapter
		mExpandableList.setAdapter(mMenuAdapter);

		// Listeners are attached again for the rebuilt list; they reach the adapter through the
		// mMenuAdapter field, so they use the new one.
		handleClickOnExpandableList();

		setmMenuStateOpenCloseListener(this);
		mMenuAdapter.notifyDataSetChanged();

	}

	public static String stripAccents(String str) {

		// NFD decomposition splits each accented letter into a base letter plus combining marks,
		// which the regex then removes: Évènements becomes Evenements.
		str = Normalizer.normalize(str, Normalizer.Form.NFD);
		str = str.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
		return str;
	}

	@Override
	public void changeItemNavigation() {
		mMenuAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwarding the results is what lets the logs extractor call back the doorbell permission
		// callbacks set in the group click handler.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		mLogsExtractorForSupport.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public AppUpdateChecker getAppUpdateChecker() {
		// Built once per activity: a remote-config server source and a cache source feed a
		// repository, which feeds the use case the checker calls; onDestroy clears the field.
		if (mAppUpdateChecker == null) {
			FetchRemoteAppsVersionServerDataSourceImpl fetchRemoteAppsVersionServerDataSource =
				new FetchRemoteAppsVersionServerDataSourceImpl(FirebaseRemoteConfig.getInstance());
			FetchRemoteAppsVersionCacheDataSourceImpl fetchRemoteAppsVersionCacheDataSource =
				new FetchRemoteAppsVersionCacheDataSourceImpl(getApplicationContext());
			RemoteAppVersionRepositoryImpl remoteAppVersionRepository =
				new RemoteAppVersionRepositoryImpl(
					fetchRemoteAppsVersionServerDataSource,
					fetchRemoteAppsVersionCacheDataSource);
			FetchRemoteAppVersionUseCase fetchRemoteAppVersionUseCase =
				new FetchRemoteAppVersionUseCase(remoteAppVersionRepository);
			mAppUpdateChecker = new AppUpdateChecker(getApplicationContext(), fetchRemoteAppVersionUseCase);
		}

		return mAppUpdateChecker;
	}

	@Override
	public String getPageNameForAnalytics() {
		// Returns null as the analytics page name for this screen.
		return null;
	}

	@Override
	public void isConnected() {

	}

	@Override
	public void notConnected() {

	}

	@Override
	public void onAppUpdateAvailable(String actualVersion, String lastVersion) {
		// Same update dialog as the APP_UPDATE notification branch, built with the androidx dialog
		// builder; the store address comes from a string resource.
		new androidx.appcompat.app.AlertDialog.Builder(this).setTitle("Mise à jour")
				.setMessage("Une nouvelle version de l'application est disponible.")
				.setPositiveButton("Mettre à jour",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								String appPackageName = getString(R.string.playstore_url_app);
								Intent browserIntent = new Intent(Intent.ACTION_VIEW);
								browserIntent.setData(Uri.parse(appPackageName));
								startActivity(browserIntent);

								dialog.dismiss();

							}
						}).setNegativeButton("Fermer", null).show();
	}

}
