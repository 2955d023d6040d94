/*
 * Shows the comments of one wall post in a list and lets the user add a comment with at most one
 * attachment, and like or unlike the post and its comments. The post comes from the hosting
 * activity through InterfaceWall in onAttach; when that is null, a task with code 410 fetches it
 * and update() parses the reply. Each user action starts an ObservableTaskWall with a request
 * code, this fragment observes it, and update() dispatches on that code to edit mPost in place and
 * refresh the adapter. Real-time events from the activity's comment listener apply other users'
 * likes, comments and deletions to the same mPost. The attachment controller reports upload runs
 * through its listener, and their failure count decides whether sending must first ask the user.
 */
package com.draledex.lib.ui.wall;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.abstracts.MyAbstractUploadableFragment;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.ObservableTask.ObservableTaskWall;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.data.wall.Comment;
import com.draledex.lib.data.wall.Post;
import com.draledex.lib.ui.common.uploadableController.UploadableControllerWithContainer;
import com.draledex.lib.ui.wall.adapter.CommentAdapter;
import com.draledex.lib.ui.wall.entities.CommentEntity;
import com.draledex.module_communication.uploaderManager.presentation.UploadFileValidity;
import com.draledex.module_presentation_base.extensions.ConnectivityHelper;
import com.draledex.module_presentation_base.helpers.AttachmentIntentHelper;
import com.studilib.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import module_communication.loaderManager.tasks.LoaderTask;

/**
 * Acts as observer of its own wall tasks and as callback target for the adapter's like buttons,
 * the activity's real-time listener and the attachment controller, so all of these paths end up
 * editing the same mPost and refreshing the same adapter.
 */
public class CommentsFragment extends MyAbstractUploadableFragment implements Observer, CommentAdapter.CommentAdapterInterface, MyAbstractActivity.SignalRCommentListener, UploadableControllerWithContainer.Listener, AttachmentIntentHelper.Listener {

	/**
	 * The hosting context must implement this, since onAttach casts it; getCommentsList gives the
	 * post already loaded, or null, and getPostId gives the id used to fetch the post in that null
	 * case.
	 */
	public interface InterfaceWall {
		Post getCommentsList();
		String getPostId();
	}
	
	private InterfaceWall mListener;

	private RecyclerView mRecyclerView;
	private ImageView mButtonSendAComment;
	/**
	 * Shared with the adapter, so in-place edits to its comment and liker lists show after a
	 * notify call; null until fetched when the host had no post.
	 */
	private Post 			mPost;
	private ProgressDialog 	mProgressDialog;
	private EditText 		mEditTextCommentBody;
	/**
	 * User id to user, used to render authors; replaced in onCreate by the map passed through
	 * newInstance.
	 */
	private HashMap<Integer, User> mUserMap 					= new HashMap<>();

	/**
	 * Analytics action label sent with every social event of this screen; set once in onCreate
	 * from resources.
	 */
	private String mTypeWall;

	private View 			mEmptyViewVisibility;
	private CommentAdapter  mAdapter;
	
	private UploadableControllerWithContainer mUploadableController;
	private View mAddAttachment;
	/**
	 * Attachments left unsent by the last upload run (failures plus added); a non-zero value makes
	 * sendComment ask before posting, and a successful comment resets it to zero.
	 */
	private int mNotSentCount = 0;

	/**
	 * Arguments carry the user map and wall type so they are rebuilt with the fragment after
	 * recreation; the map goes in as a Serializable.
	 */
	public static CommentsFragment newInstance(int pWallType, HashMap<Integer, User> pListUsers) {
		Bundle 				args 				= new Bundle();
		CommentsFragment 	fragment 			= new CommentsFragment();
		args.putSerializable("userMap", pListUsers);
		args.putInt("wallType", pWallType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
    	super.onAttach(context);
		// Throws ClassCastException if the host does not implement InterfaceWall. The post is read
		// here, before any view exists, so onViewCreated can choose between showing it and
		// fetching it.
		mListener = (InterfaceWall) context;
		mPost = mListener.getCommentsList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Built in onCreate, before onCreateView, because getAllViews binds its container and
		// state restore in onCreateView uses it.
		mUploadableController = new UploadableControllerWithContainer(getActivity());
		mUploadableController.setListener(this);

		// Unchecked cast back from the Serializable stored by newInstance; without those arguments
		// getArguments() is null here.
		mUserMap = (HashMap<Integer, User>) getArguments().getSerializable("userMap");
		getArguments().getInt("wallType");

		// Same label for every wall; the wallType argument does not feed into it.
		mTypeWall = getString(R.string.GA_ACTION_WALL);

		((MyAbstractActivity) getActivity()).setmSignalRCommentistener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View result = inflater.inflate(R.layout.wall_comments_fragment, container, false);
		getAllViews(result);

		// On recreation the controller's view is reset, then the uploads saved by
		// onSaveInstanceState are put back from the bundle.
		if (savedInstanceState != null) {
			mUploadableController.resetView();
			mUploadableController.restoreUploadInstanceState(savedInstanceState);
		}

		return result;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter holds the same mPost and mUserMap objects, so later edits to them reach it;
		// the host activity must be a CommentsActivity to supply the wall type.
		mRecyclerView.setAdapter(new CommentAdapter(mUserMap, mPost, ((CommentsActivity) getActivity()).mWallType, (MyAbstractActivity) getActivity(), this));
		// Shows the empty card in place of the list when the adapter has no rows.
		if (mRecyclerView.getAdapter().getItemCount() == 0) {
			mEmptyViewVisibility.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
		} else {
			mEmptyViewVisibility.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
		}
		//Charge le post selon ce qu'on a
		if (mPost != null)
		{
			// Scrolls to the position just past the last comment, so the end of the thread comes
			// into view.
			mRecyclerView.smoothScrollToPosition(mPost.mCommentList.size());
		}
		else
		{
			// No post from the host: the task with code 410 fetches it by id and update() hands
			// the reply to handleGetPostWithSuccess. The observer is added after construction, so
			// a result delivered before addObserver would not reach this fragment.
			ObservableTaskWall getPostWithMelandex = new ObservableTaskWall(mContext, 410, "",  mListener.getPostId(), null);
			getPostWithMelandex.addObserver(this);
		}
	}

	@Override
	public void onDestroy() {
		// Releases the controller and dismisses any send spinner so no dialog outlives the
		// fragment.
		if(mUploadableController != null) {
			mUploadableController.destroy();
		}
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		mProgressDialog = null;
		super.onDestroy();
	}

	/**
	 * Clears the real-time listener registered in onCreate, so events stop reaching this fragment
	 * once it leaves the activity.
	 */
	@Override
	public void onDetach() {
		((MyAbstractActivity) getActivity()).setmSignalRCommentistener(null);
		super.onDetach();
	} 

	@Override
	protected String getTitle() {

		return null;
	}
	
	@Override
	public String getPageNameForAnalytics() {
		return getResources().getString(R.string.GA_SCREEN_WALL_COMMENTS);
	}

	/**
	 * Methode to get views.
	 * @param pView
     */
	@Override
	public void getAllViews(View pView)
	{
        // Binds the list, attachment and send views and wires their clicks; the uploadable
        // controller must already exist because its container is bound here.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = pView.findViewById(R.id.recycler_view_comments_wall);
		// Lets the list skip re-measuring itself when rows change.
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(layoutManager);
		mAddAttachment = pView.findViewById(R.id.addAttachedDocument);
		mEmptyViewVisibility = pView.findViewById(R.id.card_visibility_cellule_adapter_empty_list);

		final LinearLayout container = pView.findViewById(R.id.ll_forum_new_question_container);
		mUploadableController.bindContainerView(container);

		mAddAttachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// One attachment per comment: a second pick only shows a toast, which matches
				// sendComment sending just the first guid.
				if(mUploadableController.getListUploadableDocuments().size() > 0) {
					Toast.makeText(getContext(), getString(R.string.message_attachment_several_files_not_allowed), Toast.LENGTH_SHORT).show();
				} else {
					startDocumentIntent(true);
				}
			}
		});

		pView.findViewById(R.id.takePhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mUploadableController.getListUploadableDocuments().size() > 0) {
					Toast.makeText(getContext(), getString(R.string.message_attachment_several_files_not_allowed), Toast.LENGTH_SHORT).show();
				} else
					startCameraIntent();
			}
		});

		mButtonSendAComment = pView.findViewById(R.id.sendMyCom);
		mButtonSendAComment.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) {
				// True makes sendComment check for failed uploads first; the send-anyway dialog
				// calls it with false to skip that check.
				sendComment(true);
			}
		});
		mEditTextCommentBody = pView.findViewById(R.id.myCom);
		// All three callbacks read the field's current text, not their arguments, so the button is
		// enabled exactly when the field is non-empty; spaces alone count as text.
		mEditTextCommentBody.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if("".equals(mEditTextCommentBody.getText().toString())){
					mButtonSendAComment.setEnabled(false);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if("".equals(mEditTextCommentBody.getText().toString())){
					mButtonSendAComment.setEnabled(false);
				} else {
					mButtonSendAComment.setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if("".equals(mEditTextCommentBody.getText().toString())){
					mButtonSendAComment.setEnabled(false);
				}else{
					mButtonSendAComment.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Checks, in order, a context and network, a loaded post, pending failed uploads and a
	 * non-empty body; only when all pass does it show a spinner and start the add task, whose
	 * result update() handles under code 404.
	 */
	private void sendComment(boolean checkForUploadFailed) {
		//Vérifie la connexion
		Context context = getContext();
		// A null context, as after detaching, is treated the same as having no network.
		if (context == null || !ConnectivityHelper.isConnectedToNetwork(context))
		{
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.dialog_title_no_network))
					.setMessage(getString(R.string.dialog_message_no_network))
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel(); // ou remove pour qu'il soit detruit
						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert).show();
		}
		else
		{
			if (mPost != null)
			{
				// When uploads failed, the helper shows a retry or send-anyway dialog and returns
				// true, so this call stops; send anyway re-enters with false.
				if(checkForUploadFailed && checkAndNotifyNotSentUploads()) {
					return;
				}

				//Récupere le message
				String body = mEditTextCommentBody.getText().toString();
				// Exact empty test only: a body of spaces passes and is sent.
				if (body.isEmpty())
				{
					new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.dialog_title_comments_error_no_message_body))
							.setMessage(getString(R.string.dialog_message_comments_error_no_message_body))
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel(); // ou remove pour qu'il soit detruit
								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert).show();
				}
				else
				{
					//Lance un spinner de chargement
					mProgressDialog = new ProgressDialog(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
				    // Not cancelable by the user; it stays until update() cancels it on success or
				    // error, or onDestroy dismisses it.
				    mProgressDialog.setMessage(getString(R.string.dialog_sending_message));
				    mProgressDialog.setCancelable(false);
				    mProgressDialog.show();

				    //Crée un Comment
					List<String> listGuuids = new ArrayList<>();
					List<UploadableDocument> listDocuments = mUploadableController.getListUploadableDocuments();

					// Collects the guid of each upload that has one; an upload with an empty guid
					// is logged and left out.
					for(UploadableDocument upDoc : listDocuments) {
						if(!upDoc.getGuuid().equals("")) {
							listGuuids.add(upDoc.getGuuid());
						}
						else
						{
							Log.e("CommentFragment", "sendMessage() - Upload guuid not found for taskId: " + upDoc.getTaskId() + " - file: " + upDoc.getFilePath());
						}
					}

					// Only the first guid is sent, or null when none exists. Example: uploads with
					// guids "" and g1 give listGuuids [g1], so g1 goes into the entity.
					String guuid = !listGuuids.isEmpty() ? listGuuids.get(0) : null;
					CommentEntity body_JSON = new CommentEntity(body, guuid);

					Gson 	gson 		= new Gson();
					// The JSON field names come from CommentEntity's fields through Gson's default
					// naming.
					String json = gson.toJson(body_JSON);

					//Lance L'add Comment
					ObservableTaskWall addComment = new ObservableTaskWall(
							mContext, 
							404, 
							json, 
							String.valueOf(mPost.mId),
							null);
					// Code 404 with the JSON body and the post id as text; update() matches 404 to
					// either show the failure dialog or add the returned comment.
					addComment.addObserver(this);
					
					//GA --
					Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_SOCIAL), mTypeWall, getString(R.string.GA_ACTION_COMMENTARY));
				}
			}
			else
			{
				// Reached when neither the host nor the fetch has supplied a post yet.
				new AlertDialog.Builder(getActivity())
						.setMessage(getString(R.string.dialog_message_wall_post_not_found))
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel(); // ou remove pour qu'il soit detruit
							}
						}).show();
			}
		}
	}
	
	/**
	 * Methode que remet à zéro l'EditText.
	 * @param pET L'edittext a remplir
	 */
	private void restoreEditText(EditText pET)
	{
		// Setting empty text fires the text watcher, which disables the send button again.
		pET.setText("");
		pET.setHint(getString(R.string.hint_editText_wall_comment));;
	}

	
	/**
	 * Fonction qui va s'executer lorsque le thread à fini.
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Task results can arrive after the fragment leaves its activity; they are dropped then,
		// so no dialog or view is touched.
		Context context = getActivity();
		if(context == null || !isAdded()) {
			return;
		}
		ObservableTaskWall obdTask = (ObservableTaskWall) o;
		// The task's raw reply; it counts as an error only when it starts with exactly the
		// ERROR-key prefix tested below, so any other text goes down the success branch.
		String result   = obdTask.getmResult();
		// The observer argument carries the request code the task was created with, which picks
		// the branch below.
		Integer task     = (Integer) arg;

		//ERREUR
		if (result.startsWith("{\"ERROR\":"))
		{
			//Désactive le Dialog
			if(mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}

			//Add Comment
			if (404 == task)
			{
				// Only code 404 tells the user; errors from like, unlike and fetch tasks pass
				// silently, leaving mPost and the list as they were.
				new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.dialog_title_wall_post_comment_failed))
						.setMessage(getString(R.string.dialog_message_wall_post_comment_failed))
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel(); // ou remove pour qu'il soit detruit
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert).show();
			}
		}		
		//SUCCESS
		else
		{
			//Add Comment
			if (404 == task)
			{
				// The reply body is the created comment, parsed and appended there.
				handleCommentWithSuccess(result);
			}
			//Like comment
			else if (405 == task)
			{
				// The task keeps the target id as text, parsed back here to find the comment in
				// mPost; the like is recorded locally only after the server accepted it, and
				// skipped when the comment is no longer listed.
				UserLMS myUser = UserLMS.getInstance(mContext);
				Comment comment = getCommentWithId(Integer.valueOf(obdTask.getmId()));

				//Ajoute à la liste
				if (comment != null) {
					comment.mLikers.add(myUser.mId);
					comment.mLiked = true;
				}

				updateAdapter();
			}
			else if (406 == task)
			{
				// Unlike: finds the comment the same way as for 405, then drops the current user's
				// id.
				Comment comment = getCommentWithId(Integer.valueOf(obdTask.getmId()));

				//Enlève
				comment.mLiked = false;
				// Passing the boxed Integer selects remove(Object), so on a list this drops the
				// matching id value rather than the element at that index.
				comment.mLikers.remove(UserLMS.getInstance(mContext).mId);

				updateAdapter();
			}
			//Like POST
			else if (402 == task)
			{				
				//Récupere la liste de likers
				UserLMS myUser = UserLMS.getInstance(mContext);
						
				//Ajoute le user
				mPost.mLikers.add(myUser.mId);
				mPost.mIsLiked = true;
				
				updateAdapter();
			}
			else if (403 == task)
			{
				UserLMS.getInstance(mContext);
				
				//Retire le like
				mPost.mIsLiked = false;
				// Same remove(Object) choice as for comments: the current user's id value is
				// removed from the post's likers.
				mPost.mLikers.remove(UserLMS.getInstance(mContext).mId);
				
				updateAdapter();
			}
			
			//get One POST
			else if (410 == task)
			{
				// Fetch of the single post started from onViewCreated when the host had none.
				handleGetPostWithSuccess(result);
			}
		}		
	}

	/**
	 * Expects an object with items holding a posts array and a users array; the first post becomes
	 * mPost and the users are merged into the adapter's map. Missing keys or an empty posts array
	 * throw.
	 */
	private void handleGetPostWithSuccess(String result) {
		JsonParser 	parser 		= new JsonParser();
		JsonObject object = parser.parse(result).getAsJsonObject();

		// TypeToken keeps the generic element type, so Gson builds Post objects rather than maps.
		Type 		mPostType	= new TypeToken<ArrayList<Post>>() {}.getType();
		Gson 		gson_post 	= new Gson();
		//Récupere les posts sans les users
		List<Post> listPost 	= gson_post.fromJson(object.get("items").getAsJsonObject().get("posts").getAsJsonArray(), mPostType);

		// Replaces the field, so the adapter's old reference stays stale until setPost below hands
		// it the new object.
		mPost = listPost.get(0);

		//Récupere les users et les ajoute dans la liste
		Type 		mUserType 	= new TypeToken<ArrayList<User>>() {}.getType();
		Gson 		gson_user 	= new Gson();
		List<User>  listNewUsers =  gson_user.fromJson(object.get("items").getAsJsonObject().get("users").getAsJsonArray(), mUserType);

		// Keyed by user id; when the reply lists an id twice, the later entry wins.
		HashMap<Integer, User> mapOfUser = new HashMap<>();
		//Ajout des users dans la liste de User du fragment
		for(User u : listNewUsers) {
			mapOfUser.put(u.mId, u);
		}

		((CommentAdapter) mRecyclerView.getAdapter()).updateUserMap(mapOfUser);
		((CommentAdapter) mRecyclerView.getAdapter()).setPost(mPost);
		updateAdapter();
		mRecyclerView.smoothScrollToPosition(mPost.mCommentList.size());
	}

	/**
	 * Closes the spinner, clears the text and attachment, then parses the reply as the new Comment
	 * and appends it through the adapter.
	 */
	private void handleCommentWithSuccess(String result) {
		//Désactive le Dialog
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
		//Remet l'editText à 0
		restoreEditText(mEditTextCommentBody);
		//Ajoute le commentaire
		Gson gson = new GsonBuilder().create();
		Comment comment = gson.fromJson(result, Comment.class);

		// Resets the attachment state for the next comment; zeroing mNotSentCount stops earlier
		// failures from blocking the next send.
		mAddAttachment.setVisibility(View.VISIBLE);
		mUploadableController.clear();
		mNotSentCount = 0;

		//Ajouter l'utilisateur dans la liste des Users
		HashMap<Integer, User> userHmap = new HashMap<Integer, User>();
		// The new comment's author is the current user, who may be missing from the map, so the
		// user is added before the comment so its row can be rendered.
		userHmap.put(UserLMS.getInstance(mContext).mId, User.Users.getUserFromUserLms(UserLMS.getInstance(mContext)));

		((CommentAdapter) mRecyclerView.getAdapter()).updateUserMap(userHmap);
		//Ajout de l'element
		((CommentAdapter) mRecyclerView.getAdapter()).addOneComment(comment);

		mRecyclerView.getAdapter().notifyDataSetChanged();
		mRecyclerView.getAdapter().notifyItemInserted(mRecyclerView.getAdapter().getItemCount() - 1);
		// A first comment swaps the empty card for the list.
		mEmptyViewVisibility.setVisibility(View.GONE);
		mRecyclerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Obtiens un objet de type ArrayList<User> en ne selectionnant les users dont les id sont dans le tableau de id
	 * @param array_of_liker Tableau de l'id des likers
	 * @return Les User
	 */
	private ArrayList<User> setListUserFromIds(List<Integer> array_of_liker)
	{
		ArrayList<User> result = new ArrayList<>();
		
		// Keeps input order and length: an id not in mUserMap adds null. Example: ids [3, 7] with
		// only 3 mapped give [user 3, null].
		for (Integer id : array_of_liker)
		{
			User user = mUserMap.get(id);
			result.add(user);
		}
		
		return result;
	}
	
	/**
	 * Supprime l'id de l'utilisateur pour le tableau des Users qui ont désactivé le like
	 * @param pList L'arrayList des likers
	 * @param pLiker_id L'id du liker à supprimer
	 */
	private void deleteUserWithIdFromLikers(List<User> pList, Integer pLiker_id)
	{
		// Breaks right after removing, so iteration stops before the changed list is read again
		// and only the first matching user is dropped.
		for (User user : pList)
		{
			if (user.mId == pLiker_id)
			{
				pList.remove(user);
				break;
			}
		}
	}
	/**
	 * Notifie l'adapter du changement et réinitialise la vue si besoin
	 */
	private void updateAdapter()
	{
		// Full refresh after any in-place change to mPost, then the empty card is toggled against
		// the new row count.
		mRecyclerView.getAdapter().notifyDataSetChanged();
		
		if (mRecyclerView.getAdapter().getItemCount() == 0) {
			mEmptyViewVisibility.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
		} else {
			mEmptyViewVisibility.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Linear scan of mPost's comments; returns null when no id matches, and needs mPost to be set.
	 */
	private Comment getCommentWithId(int CommentId)
	{
		for (Comment comment : mPost.mCommentList)
		{
			if (CommentId == comment.mId)
			{
				return comment;
			}
		}
		return null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves upload state only when attachments exist; onCreateView restores it when recreated.
		if(mUploadableController != null && !mUploadableController.getListUploadableDocuments().isEmpty()) {
			mUploadableController.saveUploadInstance(outState);
		}
	}

	/*
	************************************************************************************************
	* CommentAdapterInterface
	 */
	@Override
	public void likePost(String id) {
		// Each tap gets its own player, released in its completion callback so it does not stay
		// held after the sound.
		MediaPlayer mp = MediaPlayer.create(mContext, R.raw.like_sound);
		mp.start();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				
			}});
		
		//Ajoute le like
		ObservableTaskWall addLike = new ObservableTaskWall(mContext, 402, null, id, null);
		addLike.addObserver(this);
		
		//GA --
		Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_SOCIAL), mTypeWall, getString(R.string.GA_EVENT_LIKE));
	}
	
	@Override
	public void undoLikePost(String id)
	{
		MediaPlayer mp = MediaPlayer.create(mContext, R.raw.like_sound);
		mp.start();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				
			}});
		
		//Retire le like
		ObservableTaskWall unLike = new ObservableTaskWall(mContext, 403, null, id, null);
		unLike.addObserver(this);
		
		//GA --
		Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_SOCIAL), mTypeWall, getString(R.string.GA_EVENT_UNLIKE));
	}

	@Override
	public void likeComment(String id)
	{
		MediaPlayer mp = MediaPlayer.create(mContext, R.raw.like_sound);
		mp.start();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				
			}});
		
		//Ajoute le like
		ObservableTaskWall addLike = new ObservableTaskWall(mContext, 405, null, id, null);
		addLike.addObserver(this);
		
		//GA --
		Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_SOCIAL), mTypeWall, getString(R.string.GA_EVENT_LIKE));
	}

	@Override
	public void undoLikeComment(String id)
	{
		MediaPlayer mp = MediaPlayer.create(mContext, R.raw.like_sound);
		mp.start();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				
			}});
		//Retire le like
		ObservableTaskWall unLikeComment = new ObservableTaskWall(mContext, 406, null, id, null);
		unLikeComment.addObserver(this);
		
		//GA --
		Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_SOCIAL), mTypeWall, getString(R.string.GA_EVENT_UNLIKE));
	}
	/*
	 * FIN ***************************************************************************************
	 */

	/*
	************************************************************************************************
	* SignalRCommentListener
	 */

	@Override
	public void onPostLiked(String postId, User userWhoLiked) {
		//Vérification de l'id du poste, l'id de l'user qui a like et il est pas moi
		if(mPost != null && (String.valueOf(mPost.mId)).equals(postId) && userWhoLiked.mId != UserLMS.getInstance(mContext).mId.intValue()) {
			// The liker list changes at once on the caller's thread; only the refresh is posted to
			// the UI thread.
			mPost.mLikers.add(userWhoLiked.mId);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mRecyclerView.getAdapter().notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onPostUnliked(String postId, String userId) {
		//Vérification de l'id du poste, l'id de l'user qui a like et il est pas moi
		if(mPost != null && (String.valueOf(mPost.mId)).equals(postId)) {
			// Integer.valueOf throws NumberFormatException when the user id text is not a number.
			if(Integer.valueOf(userId).intValue() != UserLMS.getInstance(mContext).mId.intValue()) {
				// Matches by text form, removes the first match and breaks so iteration stops once
				// the list has changed.
				for (Integer stupidLiker : mPost.mLikers) {
					if (String.valueOf(stupidLiker).equals(userId)) {
						mPost.mLikers.remove(stupidLiker);
						break;
					}
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mRecyclerView.getAdapter().notifyDataSetChanged();
					}
				});
			}
		}
	}

	@Override
	public void onCommentPublished(String postId, final Comment commentPublished, final User userWhoPublished) {
		//Vérification de l'id du poste et que c'est pas moi qui ai publié
		if(mPost != null && (String.valueOf(mPost.mId)).equals(postId) && commentPublished.mUser != UserLMS.getInstance(mContext).mId.intValue()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The list add and the map put both run on the UI thread; any exception is
						// printed and the refresh still runs.
						mPost.mCommentList.add(commentPublished);
						mUserMap.put(commentPublished.mUser, userWhoPublished);
						//Ajoute l'utilisateur dans la liste des Users
						//Ajout de l'element
					}catch(Exception e) {
						e.printStackTrace();
					}
					mRecyclerView.getAdapter().notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onCommentLiked(String postId, String commentId, User userWhoLiked) {
		//Vérification de l'id du post et que le like n'a pas été fait par moi
		if(mPost != null && String.valueOf(mPost.mId).equals(postId) && UserLMS.getInstance(mContext).mId.intValue() != userWhoLiked.mId) {
			// Finds the comment by its id as text; the like is added inside the UI runnable, and
			// the loop stops at the first match.
			for(Comment comment : mPost.mCommentList) {
				if(String.valueOf(comment.mId).equals(commentId)) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							comment.mLikers.add(userWhoLiked.mId);
							mRecyclerView.getAdapter().notifyDataSetChanged();
						}
					});
					break;
				}
			}
		}
	}

	@Override
	public void onCommentUnliked(String postId, String commentId, String userWhoUnliked) {
		//Vérification du post Id et que ça n'a pas été enlevé par moi
		if(mPost != null && (String.valueOf(mPost.mId)).equals(postId) && UserLMS.getInstance(mContext).mId.intValue() != Integer.valueOf(userWhoUnliked).intValue()) {
			//Recherche du commentaire
			for(Comment comment : mPost.mCommentList) {
				//Si l'id du commentaire correspond
				if(String.valueOf(comment.mId).equals(commentId)) {
					// A removal is posted only when the user is really among the likers; the
					// return ends the whole search after that match.
					for(Integer userId : comment.mLikers) {
						if(userWhoUnliked.equals(String.valueOf(userId))) {
							getActivity().runOnUiThread(new Runnable() { 
								@Override
								public void run() {
									comment.mLikers.remove(userId);
									mRecyclerView.getAdapter().notifyDataSetChanged();
								}
							});
							return;
						}
					}
				}
			}
		}
	}

	@Override
	public void onCommentDeleted(String postId, String commentId) {
		//Vérification que l'id du post correspond
		if(mPost != null && String.valueOf(mPost.mId).equals(postId)) {
			// The removal runs later on the UI thread, after this loop has broken, so the list is
			// not changed while being iterated here.
			for(Comment comment : mPost.mCommentList) {
				if(String.valueOf(comment.mId).equals(commentId)) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mPost.mCommentList.remove(comment);
							mRecyclerView.getAdapter().notifyDataSetChanged();
						}
					});
					break;
				}
			}
		}
	}

	@Override
	public void onWorkgroupPostLiked(String workgroupId, String postId, User user) {
		// Workgroup events reuse the plain handlers; the workgroup id is ignored and only the post
		// id decides whether the event applies.
		onPostLiked(postId, user);
	}

	@Override
	public void onWorkgroupPostUnliked(String workgroupId, String postId, String userId) {
		onPostUnliked(postId, userId);
	}

	@Override
	public void onWorkgroupCommentPublished(String workgroupId, String postId, Comment comment, User user) {
		onCommentPublished(postId, comment, user);
	}

	@Override
	public void onWorkgroupCommentLiked(String workgroupId, String postId, String commentId, User user) {
		onCommentLiked(postId, commentId, user);
	}

	@Override
	public void onWorkgroupCommentUnliked(String workgroupId, String postId, String commentId, String userId) {
		onCommentUnliked(postId, commentId, userId);
	}

	@Override
	public void onWorkgroupCommentDeleted(String workgroupId, String postId, String commentId) {
		onCommentDeleted(postId, commentId);
	}

	/**
	 * Dims the icon to alpha 130 of 255 and disables it while uploads run, restoring both
	 * afterwards; the null check covers calls before the views exist.
	 */
	private void disableSendImage(boolean disable) {
		if(mButtonSendAComment == null) {
			return;
		}
		if(disable) {
			mButtonSendAComment.setEnabled(false);
			mButtonSendAComment.setImageAlpha(130);
		} else {
			mButtonSendAComment.setEnabled(true);
			mButtonSendAComment.setImageAlpha(255);
		}
	}

	/*
	************************************************************************************************
	* UploadableController
	 */
	private boolean checkAndNotifyNotSentUploads() {
		// Returns false when nothing is pending so the send goes on; otherwise shows a dialog and
		// returns true so the caller stops. Retry re-runs failed uploads, and send anyway calls
		// sendComment(false), which skips this check.
		if (mNotSentCount == 0) {
			return false;
		} else {
			AlertDialog sendMessageAnywayDialog
					=
					new AlertDialog.Builder(getContext())
							.setTitle(getString(R.string.dialog_title_upload_message_failed_tasks))
							.setMessage(getString(R.string.dialog_message_upload_message_failed_tasks))
							.setPositiveButton(getString(R.string.button_retry), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									mUploadableController.retryFailedUploads();
									dialog.cancel();
								}
							})
							.setNegativeButton(getString(R.string.button_send_anyway), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									sendComment(false);
									dialog.cancel();
								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert).create();

			// The buttons are recolored after show(), once the dialog's views exist.
			sendMessageAnywayDialog.show();
			sendMessageAnywayDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialogNegativeButtonText));
			sendMessageAnywayDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialogPositiveButtonText));
			return true;
		}
	}

	@Override
	public final void onNewDocumentReadyForUpload(File file) {
		// Re-picking a file already in the controller only shows a toast, and nothing is uploaded
		// twice.
		if(mUploadableController.isAlreadyUploaded(file)) {
			Toast.makeText(mContext, mContext.getString(R.string.message_attachment_file_already_added), Toast.LENGTH_SHORT).show();
		} else {
			mUploadableController.uploadFile(file);
		}
	}

	@Override
	public void onUploadRemovedByUser(String pRequestKey, UploadableDocument uploadableDocument) {
		//Nothing to do in this screen
	}

	@Override
	public void onUploadManagerStart() {
		disableSendImage(true);
	}

	@Override
	public void onUploadManagerDone(int successes, int failures, int added, int deleted) {
		disableSendImage(false);
		// Example: 1 failure and 1 added give mNotSentCount 2, so the next send asks first; 0 and
		// 0 let it through.
		mNotSentCount = failures + added;

	}

	@Override
	public void onUploadRejected(String key, UploadFileValidity.UploadRejectionCause cause, UploadableDocument doc) {
		String failedMessage = getString(R.string.dialog_message_wall_comment_upload_message_failed);
		// Any other cause keeps the general failure message set above.
		switch (cause) {
			case MAX_SIZE_LIMIT:
				failedMessage = getString(R.string.dialog_message_upload_document_failed_max_size);
				break;
			case MIN_SIZE_LIMIT:
				failedMessage = getString(R.string.dialog_message_upload_document_failed_min_size);
				break;
		}
		new AlertDialog.Builder(getContext())
				.setTitle(getString(R.string.dialog_title_wall_comment_upload_message_failed))
				.setMessage(failedMessage)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel(); // ou remove pour qu'il soit detruit
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Cancels, failures and connectivity changes need nothing here; failures reach the user
	 * through mNotSentCount set in onUploadManagerDone.
	 */
	@Override
	public void onUploadCanceled(String pRequestKey, UploadableDocument pFile) {
	}

	@Override
	public void onUploadFailed(String key, LoaderTask.TaskFailureCause error, UploadableDocument pFile) {
	}

	@Override
	public void isConnected() {
	}

	@Override
	public void notConnected() {
	}

	/*
	 * FIN ******************************************************************************************
	 */

}
