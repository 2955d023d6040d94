/*
 * Shows one conversation's messages from the local content provider through a Loader, refreshes
 * them from the server on start, and lets the user reply with text and attachments. Each load
 * result feeds the MessageAdapter cursor, while a background thread turns the user table into
 * id-to-name and id-to-photo maps and then triggers a partial rebind of the rows. Attachments go
 * through UploadableControllerWithContainer, whose callbacks enable or disable sending and count
 * failed uploads. Sending serializes the text and the upload guuids to JSON, starts task 203 and
 * handles its result in update(). The adapter caches parsed attachments per row and one audio
 * player per audio attachment, and it lets only one player run at a time.
 */
package com.draledex.lib.ui.messagerie;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.draledex.lib.abstracts.MyAbstractUploadableFragment;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.ObservableTask.ObservableTaskMessagerie;
import com.draledex.lib.data.messagerie.AttachedDocument;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Conversation;
import com.draledex.lib.data.provider.Message;
import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.ui.common.uploadableController.UploadableControllerWithContainer;
import com.draledex.lib.ui.messagerie.entities.MessageEntity;
import com.draledex.lib.ui.profile.ProfileActivity;
import com.draledex.lib.utils.StringUtils;
import com.draledex.lib.utils.UtilDate;
import com.draledex.module_communication.uploaderManager.presentation.UploadFileValidity;
import com.draledex.module_features_base.helpers.FileHelper;
import com.draledex.module_presentation_base.components.audioReaderComponent.AudioReaderComponent;
import com.draledex.module_presentation_base.extensions.ConnectivityHelper;
import com.draledex.module_presentation_base.helpers.FileOpener;
import com.studilib.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import module_communication.loaderManager.tasks.LoaderTask;

/**
 * Loader callbacks deliver the message cursor, Observer receives the result of the send task, and
 * the upload listener reports the state of attachment uploads.
 */
public class MessagesListFragment extends MyAbstractUploadableFragment implements LoaderManager.LoaderCallbacks<Cursor>, Observer,
		UploadableControllerWithContainer.Listener {

	/**
	 * Argument keys. newInstance and onCreate write and read the same literal strings instead of
	 * these constants, so renaming a key means changing all three places.
	 */
	public static final String URL_IMG = "url";
	public static final String ID_CONVERSATION = "id";
	public static final String SUBJECT = "subject";
	public static final String USER_LIST = "user_list";

	/**
	 * Both maps are filled only as local maps on a worker thread and then assigned whole. Marking
	 * them volatile lets the main thread see the new maps once they are assigned. They start
	 * empty, so a name or photo lookup returns null until the first build finishes.
	 */
	private volatile HashMap<String, String> mMapUserIdNameUser = new HashMap<>();
	private volatile HashMap<String, String> mMapUserIdPhotoUser = new HashMap<>();

	private MessageAdapter mMessageAdapter = null;
	private RecyclerView mRecyclerViewMessage;
	private UploadableControllerWithContainer mUploadableController;
	private EditText mEditTextContentMessage;
	private View mContainerResponse;

	private ImageView mSend;
	private TextView mTextViewTitleOfConversation;
	private ProgressDialog mProgressDialog;
	/**
	 * Set from the arguments, or later from the cursor in onBindViewHolder when it is null or
	 * empty. It is also read on the worker thread that marks the conversation as read, which is
	 * why it is volatile.
	 */
	private volatile String mStringIdConversation;
	private String mSubject;
	private String mUserList;

	private TextView mTvUserList;

	/**
	 * Number of failed plus rejected uploads from the last upload run. When it is non-zero, a send
	 * first asks the user to retry or to send anyway. A successful send resets it to 0.
	 */
	private int mNotSentCount = 0;

	/**
	 * The image URL is stored under "url" but onCreate never keeps it. Only the id, subject and
	 * user list drive this fragment.
	 */
	public static MessagesListFragment newInstance(String stringUrl, String id, String subject, String userList) {
		MessagesListFragment fragment = new MessagesListFragment();
		Bundle args = new Bundle();
		args.putString("url", stringUrl);
		args.putString("id", id);
		args.putString("subject", subject);
		args.putString("user_list", userList);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controller is built here rather than in onCreateView so that it exists before
		// getAllViews binds its container. This lets the view be recreated while the same
		// controller is kept.
		mUploadableController = new UploadableControllerWithContainer(getActivity());
		mUploadableController.setListener(this);

		if (getArguments() != null) {
			getArguments().getString("url");
			mStringIdConversation = getArguments().getString("id");
			mSubject = getArguments().getString("subject");
			mUserList = getArguments().getString("user_list");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// State is written only when documents are attached, so a restore happens only when there
		// is something to restore.
		if (mUploadableController != null && !mUploadableController.getListUploadableDocuments().isEmpty()){
			mUploadableController.saveUploadInstance(outState);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected String getTitle() {
		return null;
	}

	@Override
	public String getPageNameForAnalytics() {
		return getResources().getString(R.string.GA_SCREEN_MESSAGE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		rootView = inflater.inflate(R.layout.messagerie_messages_list_fragment, container, false);
		getAllViews(rootView);
		if (mSubject != null) {
			mTextViewTitleOfConversation.setText(mSubject);
		}

		if (mUserList != null) {
			mTvUserList.setText(mUserList);
		}

		//Restore the uploadables from orientation change
		if (savedInstanceState != null){
			mUploadableController.resetView();
			mUploadableController.restoreUploadInstanceState(savedInstanceState);
		}

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mRecyclerViewMessage = view.findViewById(R.id.recycler_view_message);
		CustomLayoutManager mLayoutManager = new CustomLayoutManager(getActivity());
		// Stacking from the end makes the list open at its bottom, where the newest rows are.
		mLayoutManager.setStackFromEnd(true);
		mRecyclerViewMessage.setLayoutManager(mLayoutManager);

		// Uses loader id 7. Because that id is not -1, onCreateLoader uses the conversation id
		// from the arguments when one was given.
		initAndRetrieveMessagesFromDb();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back to the screen asks the server again.
		fetchConversationMessageFromServer();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pauses every running audio attachment so playback does not continue while the fragment
		// is stopped.
		if (mMessageAdapter != null) {
			mMessageAdapter.onStop();
		}
	}

	@Override
	public void isConnected() {

	}

	@Override
	public void notConnected() {

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public void onDestroy() {
		// The upload controller and the adapter's cursor and audio players are released before
		// super.onDestroy().
		if(mUploadableController != null){
			mUploadableController.destroy();
		}
		if (mMessageAdapter != null) {
			mMessageAdapter.clear();
		}
		super.onDestroy();
	}

	private void initAndRetrieveMessagesFromDb() {
		LoaderManager.getInstance(this).initLoader(7, null, this);
	}

	private void fetchConversationMessageFromServer() {
		// The server is asked only when a network is available and the user is logged in.
		// Otherwise the screen shows only what the database already holds.
		if (ConnectivityHelper.isConnectedToNetwork(mContext) && UserLMS.getInstance(mContext).isConnected()) {
			// Et lancer une requete asynchrone
			new ObservableTaskMessagerie(mContext, 201, null, null, null);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String convId;
		// The given conversation id is used only when it is non-empty and the loader id is not -1.
		// A loader id of -1 always falls back to the conversation of the last received message.
		// For example, id 7 with conversation "42" loads "42", while id 7 with a null conversation
		// uses whatever selectConvIdFromLastMessageReceived returns.
		if (mStringIdConversation != null && !mStringIdConversation.isEmpty() && -1 != id) {
			convId = mStringIdConversation;
		} else {
			convId = Message.Messages.selectConvIdFromLastMessageReceived();
			/**
			 * En cas d'absence de messages dans la table, je donne un id factice pour éviter que
			 * les messages ne s'affichent dans une conversation inconnue.
			 */
			if (convId == null) {
				convId = "-1";
			}
		}
		return Message.Messages.getCursorLoader(getActivity(), null, null, null, convId);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The user table is queried on every load, but updateUserMappers only rebuilds the maps
		// while one of them is still empty. Otherwise it just closes this cursor.
		final Cursor allUser = mContext.getContentResolver().query(User.Users.CONTENT_URI, null, null, null, null, null);
		updateUserMappers(allUser);

		// The title and the participant list come from the first row's conversation. They
		// overwrite the subject and user list taken from the arguments only when the cursor has at
		// least one row.
		if (data.moveToFirst()) {
			mTextViewTitleOfConversation.setText(Conversation.Conversations.getSubjectFromConversationId(data.getString(data.getColumnIndex(
					"msg_conv_id"))));
			mTvUserList.setText(Conversation.Conversations.getUsersFromConversationId(data.getString(data.getColumnIndex(
					"msg_conv_id"))));
		}

		// The first result creates the adapter, and its constructor hides the reply area when
		// there are no rows. Later results keep the same adapter, so its cached audio players
		// survive the reload.
		if (mMessageAdapter == null) {
			mMessageAdapter = new MessageAdapter(data);
			mRecyclerViewMessage.setAdapter(mMessageAdapter);
		} else {
			int prevCount = mMessageAdapter.getItemCount();
			// Only a change in row count triggers a full refresh and a scroll. For example, going
			// from 5 rows to 6 notifies the adapter and scrolls to position 5, the new last row. A
			// reload with the same count swaps the cursor without notifying.
			int countChanged = prevCount != data.getCount() ? 1 : 0;
			mMessageAdapter.swapCursor(data);
			if (mRecyclerViewMessage.getAdapter() != mMessageAdapter) {
				mRecyclerViewMessage.setAdapter(mMessageAdapter);
			}
			if (countChanged != 0) {
				mMessageAdapter.notifyDataSetChanged();
				mRecyclerViewMessage.scrollToPosition(data.getCount() - 1);
			}
		}

		// Then, mark the last message of the conversation as read
		Thread tUpdateIndicatorMessageUnreadForConversation = new Thread(new Runnable() {
			@Override
			public void run() {
				if (mStringIdConversation != null && !mStringIdConversation.isEmpty()) {
					Conversation.Conversations.setLastMessageRead(mContext, mStringIdConversation);
				}
			}
		});
		tUpdateIndicatorMessageUnreadForConversation.start();
	}

	private void updateUserMappers(Cursor allUser) {
		// Once both maps hold data they are not rebuilt. The cursor passed in still has to be
		// closed here, because the worker thread that would close it is never started.
		if(mMapUserIdNameUser.size() > 0 && mMapUserIdPhotoUser.size() > 0){
			if (allUser != null) {
				allUser.close();
			}
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (allUser != null && allUser.getCount() > 0) {
					final HashMap<String, String> mapUserIdNameUserLocal = new HashMap<>();
					final HashMap<String, String> mapUserIdPhotoUserLocal = new HashMap<>();


					// Each user row adds its pseudo and its image URL under the same _id key. A
					// duplicate _id keeps the last row's values.
					while (allUser.moveToNext()) {
						mapUserIdNameUserLocal.put(allUser.getString(allUser.getColumnIndex("_id")), allUser.getString
								(allUser.getColumnIndex("user_pseudo")));
						mapUserIdPhotoUserLocal.put(allUser.getString(allUser.getColumnIndex("_id")), allUser.getString
								(allUser.getColumnIndex("user_url_img")));
					}

					// The local maps are published in a single assignment each, so readers never
					// see a map that is only partly filled.
					mMapUserIdNameUser = mapUserIdNameUserLocal;
					mMapUserIdPhotoUser = mapUserIdPhotoUserLocal;

					allUser.close();
					// maj de l'ui
					// Handler to launch in UI Mode
					Handler mHandler = new Handler(Looper.getMainLooper());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// update ui code
							if (mMessageAdapter != null) {
								// The refresh starts at the first visible row because rows above
								// it are bound again when they scroll back in.
								int firstVisibleI = ((LinearLayoutManager) mRecyclerViewMessage.getLayoutManager()).findFirstVisibleItemPosition();
								mMessageAdapter.updateRecipientPhotoAndName(firstVisibleI);
							}
						}
					});
				} else if (allUser != null) {
					allUser.close();
				}
			}
		}).start();
	}

	@Override
	public void getAllViews(View rootView) {
		LinearLayout container = rootView.findViewById(R.id.ll_messagerie_new_message_container_attachments);
		// The attachment container is handed to the controller, which is also used by onCreateView
		// to restore uploads.
		mUploadableController.bindContainerView(container);

		mTextViewTitleOfConversation = rootView.findViewById(R.id.title);
		mEditTextContentMessage = rootView.findViewById(R.id.response_msg);
		mContainerResponse = rootView.findViewById(R.id.new_reply_container);
		mSend = rootView.findViewById(R.id.sendMyCom);
		ImageView imageViewAttach = rootView.findViewById(R.id.addAttachedDocument);
		ImageView imageViewPhoto = rootView.findViewById(R.id.takePhoto);

		mSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing true makes the send go through the failed-upload check first.
				sendMessage(true);
			}
		});

		mTvUserList = rootView.findViewById(R.id.message_list_user_list);

		imageViewAttach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDocumentIntent(false);
			}
		});

		imageViewPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCameraIntent();
			}
		});
	}

	private void sendMessage(final boolean shouldCheckAttachments) {
		final Context context = getContext();
		// A null context, meaning the fragment is detached, is treated the same as having no
		// network.
		boolean isNetworkAvailable = context != null && ConnectivityHelper.isConnectedToNetwork(context);
		if (!isNetworkAvailable) {
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.dialog_title_no_network))
					.setMessage(getString(R.string.dialog_message_no_network))
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();
		} else {
			String contentMsg = mEditTextContentMessage.getText().toString();
			if (contentMsg.isEmpty()) {
				new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.dialog_title_conversation_error_no_message_body))
						.setMessage(getString(R.string.dialog_message_conversation_error_no_message_body))
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			} else {
				// The "send anyway" button calls this method with false, so the check is skipped
				// and the dialog does not appear again.
				if (shouldCheckAttachments) {
					if (checkAndNotifyNotSentUploads()) {
						return;
					}
				}
				// The dialog cannot be cancelled by the user. Only update() closes it, once task
				// 203 reports back.
				mProgressDialog = new ProgressDialog(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
				mProgressDialog.setMessage(getString(R.string.sending));
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();

				List<String> guuidsAttached = new ArrayList<>();
				List<UploadableDocument> documents = mUploadableController.getListUploadableDocuments();

				// Only documents whose upload produced a guuid are attached. A document with an
				// empty guuid is logged and left out of the message.
				for (UploadableDocument document : documents) {
					String guuid = document.getGuuid();
					if(!guuid.equals("")) {
						guuidsAttached.add(document.getGuuid());
					} else {
						Log.e("MessagesListFragment", "sendMessage() - Upload guuid not found for taskId: "
								+ document.getTaskId() + " - file: " + document.getFilePath());
					}
				}
				// The body is the JSON form of MessageEntity, which holds the text and the list of
				// attachment guuids.
				MessageEntity messageEntity = new MessageEntity(contentMsg, guuidsAttached);
				Gson gson = new Gson();
				final String messageJson = gson.toJson(messageEntity);

				// Task code 203 is what update() checks for, and observing it is what later closes
				// the progress dialog.
				new ObservableTaskMessagerie(
						getActivity().getApplication(), 203, messageJson, mStringIdConversation, null)
						.addObserver(this);

				Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_SOCIAL), getString(R.string.GA_ACTION_MESSAGING),
						getString(R.string.GA_ACTION_RESPONSE));
			}
		}
	}

	@Override
	public void update(Observable observable, Object taskCode) {
		// Results that arrive after the fragment has left its activity are dropped, because
		// dialogs and toasts need an attached activity.
		if (getActivity() != null && isAdded()) {
			if (203 == (Integer) taskCode) {
				String strResultToast;
				String apiResponse = ((ObservableTaskMessagerie) observable).getmResult();
				// Failure is detected only by the response text starting with {"ERROR":. Any other
				// response counts as success.
				Boolean hasencounteredError = apiResponse.startsWith("{\"ERROR\":");

				// On failure the text and the attachments are kept, so the user can send again
				// without entering them a second time.
				if (hasencounteredError) {
					new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.dialog_title_conversation_send_message_failed))
							.setMessage(getString(R.string.dialog_message_conversation_send_message_failed))
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();

					mProgressDialog.cancel();
				} else { // Si pas d'erreur notifier à l'utilisateur
					strResultToast = getString(R.string.toast_message_conversation_send_message_success);
					// On success the attachment list, the failed-upload count and the text field
					// are all reset, ready for the next reply.
					mUploadableController.clear();
					mNotSentCount = 0;
					mEditTextContentMessage.setText("");
					mEditTextContentMessage.clearFocus();
					mProgressDialog.cancel();
					Toast.makeText(mContext, strResultToast, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Passing true disables the send button and dims it to alpha 130 out of 255. Passing false
	 * enables it and restores full opacity. It does nothing before the views exist.
	 */
	private void disableSendImage(boolean enabled) {
		if (mSend == null) {
			return;
		}
		if(enabled){
			mSend.setEnabled(false);
			mSend.setImageAlpha(130);
		}
		else {
			mSend.setEnabled(true);
			mSend.setImageAlpha(255);
		}
	}

	private boolean checkAndNotifyNotSentUploads() {
		// Returns true when a dialog was shown, which tells sendMessage to stop. Both buttons then
		// lead on, either to a retry or to sending without the failed files.
		if (mNotSentCount == 0) {
			return false;
		}

		AlertDialog alert = new AlertDialog.Builder(getContext())
				.setTitle(getString(R.string.dialog_title_upload_message_failed_tasks))
				.setMessage(getString(R.string.dialog_message_upload_message_failed_tasks))
				.setPositiveButton(getString(R.string.button_retry), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mUploadableController.retryFailedUploads();
						dialog.cancel();
					}
				})
				.setNegativeButton(getString(R.string.button_send_anyway), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendMessage(false);
						dialog.cancel();
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert).create();
		alert.show();

		// AlertDialog creates its buttons during show(), so the colours can only be applied after
		// that call.
		Button nButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
		nButton.setTextColor(getResources().getColor(R.color.dialogNegativeButtonText));

		Button pButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		pButton.setTextColor(getResources().getColor(R.color.dialogPositiveButtonText));
		return true;
	}

	/**
	 * PUBLIC INTERFACE METHODS
 	 */

	@Override
	public final void onNewDocumentReadyForUpload(File documentFile) {
		// A file that is already in the controller's list only triggers a toast and is not
		// uploaded again.
		if(mUploadableController.isAlreadyUploaded(documentFile)){
			Toast.makeText(mContext, mContext.getString(R.string.message_attachment_file_already_added), Toast.LENGTH_SHORT).show();
		}
		else{
			mUploadableController.uploadFile(documentFile);
		}
	}

	@Override
	public void onUploadManagerStart() {
		// Sending is blocked while uploads are running, so a message cannot leave before its
		// guuids exist.
		disableSendImage(true);
	}

	@Override
	public void onUploadManagerDone(int successfulUploadsCount, int failedUploadsCount, int rejectedUploadsCount, int allUploadsCount) {
		disableSendImage(false);
		// For example, 4 uploads with 1 failed and 1 rejected give a count of 2, so the next send
		// shows the retry or send-anyway dialog.
		mNotSentCount = failedUploadsCount + rejectedUploadsCount;
	}

	@Override
	public void onUploadRejected(String filename, UploadFileValidity.UploadRejectionCause uploadRejectionCause, UploadableDocument uploadableDocument) {
		String rejectionMessage = getString(R.string.dialog_message_conversation_upload_message_failed);
		// Causes other than the two size limits keep the generic failure message.
		switch(uploadRejectionCause){
			case MAX_SIZE_LIMIT:
				rejectionMessage = getString(R.string.dialog_message_upload_document_failed_max_size);
				break;
			case MIN_SIZE_LIMIT:
				rejectionMessage = getString(R.string.dialog_message_upload_document_failed_min_size);
				break;
		}

		new AlertDialog.Builder(getContext())
				.setTitle(getString(R.string.dialog_title_conversation_upload_message_failed))
				.setMessage(rejectionMessage)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}

	@Override
	public void onUploadCanceled(String title, UploadableDocument uploadableDocument) {

	}

	@Override
	public void onUploadFailed(String filename, LoaderTask.TaskFailureCause taskFailureCause, UploadableDocument uploadableDocument) {
	}

	@Override
	public void onUploadRemovedByUser(String filename, UploadableDocument uploadableDocument) {

	}

	/**
	 * Holds the views of one message row. mIdUser is set during the full bind and is read by the
	 * partial bind and by the profile click listeners.
	 */
	public static class MessageHolder extends RecyclerView.ViewHolder {
		final TextView mTextViewNameUser;
		final TextView mTextViewDate;
		final TextView mTextViewContentMessage;
		final ImageView mImageViewLeftPhoto;
		final ImageView mImageViewRightPhoto;
		final RelativeLayout mRlMessage;
		public final LinearLayout mLinearLayoutDocumentsContainer;
		String mIdUser;

		public MessageHolder(View itemView) {
			super(itemView);
			mTextViewNameUser = itemView.findViewById(R.id.tv_userName);
			mTextViewDate = itemView.findViewById(R.id.tv_date);
			mTextViewContentMessage = itemView.findViewById(R.id.tv_Content);
			mImageViewLeftPhoto = itemView.findViewById(R.id.im_fragment_message_item_photo_left);
			mImageViewRightPhoto = itemView.findViewById(R.id.im_fragment_message_item_photo_right);
			mRlMessage = itemView.findViewById(R.id.rl_message);
			mLinearLayoutDocumentsContainer = itemView.findViewById(R.id.ll_container_attached_documents_post);
			RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(itemView.getContext());
			((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
		}

	}

	/**
	 * Binds the message cursor to rows, using column indexes found once per cursor. It also
	 * manages attachment views and their audio players for each row.
	 */
	public class MessageAdapter extends RecyclerView.Adapter<MessageHolder> implements AudioReaderComponent.AudioComponentListener {

		/**
		 * Column indexes for the cursor columns that are used. A column missing from the cursor
		 * leaves its index at the Java default of 0.
		 */
		private Cursor mCursor;
		private int mPosID;
		private int mPosDate;
		private int mPosSenderID;
		private int mPosConvId;
		private int mPosContent;
		private int mPosPhotoUrl;
		private int mPosAttachedDoc;
		/**
		 * The first map is keyed by adapter position and is emptied whenever the cursor changes.
		 * The second maps audio attachments to their players so that a rebind reuses an existing
		 * player, and clear() releases those players.
		 */
		private final Map<Integer, ArrayList<Attachment>> mPositionToAttachmentsMap = new HashMap<>(0);
		private final Map<AudioAttachment, AudioReaderComponent> mAudioAttachmentToAudioComponent = new HashMap<>(0);

		/**
		 * One set of avatar options is shared by all rows. It uses the default user image while
		 * loading and when loading fails.
		 */
		private final RequestOptions requestOptions = new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.ic_user_default_big)
				.error(R.drawable.ic_user_default_big);

		public MessageAdapter(Cursor mCursor) {
			super();
			initCursor(mCursor);
			// An empty conversation hides the reply area. The visibility is decided only when the
			// adapter is created, not when the cursor is swapped later.
			if (mCursor.getCount() == 0) {
				mContainerResponse.setVisibility(View.GONE);
			} else {
				mContainerResponse.setVisibility(View.VISIBLE);
			}
		}

		private void initCursor(Cursor mCursor) {
			this.mCursor = mCursor;
			mCursor.moveToFirst();
			// Columns are matched by name, so the order of columns in the cursor does not matter.
			// Unknown columns are ignored.
			for (int i = 0; i < mCursor.getColumnCount(); i++) {
				switch (mCursor.getColumnName(i)) {
					case "msg_id":
						mPosID = i;
						break;
					case "msg_date":
						mPosDate = i;
						break;
					case "msg_sender_id":
						mPosSenderID = i;
						break;
					case "msg_conv_id":
						mPosConvId = i;
						break;
					case "msg_content":
						mPosContent = i;
						break;
					case "msg_url_photo_sender":
						mPosPhotoUrl = i;
						break;
					case "msg_attached_doc":
						mPosAttachedDoc = i;
						break;
				}
			}
		}

		@Override
		public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cellule_adapter_messagerie_message, parent, false);
			return new MessageHolder(v);
		}

		@Override
		public void onBindViewHolder(final MessageHolder holder, final int position, List<Object> payloads) {
			// An empty payload list means a full bind. A non-empty one, sent by
			// updateRecipientPhotoAndName, refreshes only the name and photo of other users.
			if (payloads.isEmpty()) {
				super.onBindViewHolder(holder, position, payloads);
			} else {
				if (mCursor == null) {
					return;
				}
				mCursor.moveToPosition(position);
				// Relies on mIdUser having been set by an earlier full bind of this holder. Rows
				// written by the current user are left unchanged here.
				if (Integer.parseInt(holder.mIdUser) != UserLMS.getInstance(mContext).mId) {
					holder.mTextViewNameUser.setText(mMapUserIdNameUser.get(mCursor.getString(mPosSenderID)));

					String urlPicture = mMapUserIdPhotoUser.get(mCursor.getString(mPosSenderID));
					// Without a photo URL the old avatar stays in place and no image request is
					// made.
					if(urlPicture == null){
						return;
					}

					Glide
							.with((Context) mContext)
							.load(StringUtils.getSmallImageUrl(urlPicture))
							.apply(requestOptions)
							.into(holder.mImageViewLeftPhoto);
				}
			}
		}

		@Override
		public void onBindViewHolder(final MessageHolder holder, final int position) {
			if (mCursor == null) {
				return;
			}
			final Cursor cursor = mCursor;

			mCursor.moveToPosition(position);
			// When no conversation id was given, the first bound row supplies it, so that marking
			// as read can work on later loads.
			if (mStringIdConversation == null || mStringIdConversation.isEmpty()) {
				mStringIdConversation = mCursor.getString(mPosConvId);
			}

			holder.mTextViewNameUser.setText(mMapUserIdNameUser.get(mCursor.getString(mPosSenderID)));
			// msg_date is stored as text and parsed as a long before formatting.
			holder.mTextViewDate.setText(UtilDate.getFormattedDate(Long.valueOf(mCursor.getString(mPosDate)), mContext));
			holder.mIdUser = mCursor.getString(mPosSenderID);

			// Own messages show the label "me" and the user's profile picture on the right. Other
			// users' messages show the mapped name and photo on the left.
			if (Integer.parseInt(holder.mIdUser) == UserLMS.getInstance(mContext).mId) {
				holder.mTextViewNameUser.setText(R.string.me);
				holder.mImageViewRightPhoto.setVisibility(View.VISIBLE);
				holder.mRlMessage.setBackgroundResource(R.drawable.bk_message_l);
				holder.mTextViewContentMessage.setText(mCursor.getString(mPosContent));
				holder.mImageViewLeftPhoto.setVisibility(View.GONE);

				Glide
						.with((Context) mContext)
						.load(StringUtils.getSmallImageUrl(UserLMS.getInstance(mContext).mProfilePicture))
						.apply(requestOptions)
						.into(holder.mImageViewRightPhoto);

				// The listener reads holder.mIdUser when clicked, so after the holder is recycled
				// it opens the profile of the row currently shown.
				holder.mImageViewRightPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ProfileActivity.class);
						intent.putExtra("arg_profileId", holder.mIdUser);
						intent.putExtra("arg_user", User.Users.getUserFromId(mContext, holder.mIdUser));
						startActivity(intent);
					}
				});

			} else {
				// Affichage des messages simple , le sender n'est pas l'utilisateur
				holder.mImageViewLeftPhoto.setVisibility(View.VISIBLE);

				holder.mRlMessage.setBackgroundResource(R.drawable.bk_message_l);
				holder.mTextViewContentMessage.setText(mCursor.getString(mPosContent));
				holder.mImageViewRightPhoto.setVisibility(View.GONE);

				String urlPicture = mMapUserIdPhotoUser.get(mCursor.getString(mPosSenderID));
				// A missing photo still starts a load with an empty URL, so the options'
				// placeholder or error image replaces any avatar left over from a recycled row.
				if(urlPicture == null){
					urlPicture = "";
				}

				Glide
						.with((Context) mContext)
						.load(StringUtils.getSmallImageUrl(urlPicture))
						.apply(requestOptions)
						.into(holder.mImageViewLeftPhoto);


				holder.mImageViewLeftPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ProfileActivity.class);
						intent.putExtra("arg_profileId", holder.mIdUser);
						intent.putExtra("arg_user", User.Users.getUserFromId(mContext, holder.mIdUser));
						startActivity(intent);
					}
				});
			}

			ArrayList<Attachment> attachedDocs;
			// The key is the adapter position. The list for a position is parsed from JSON only
			// while it is empty, and clear() and swapCursor() drop the cache together with the cursor.
			if (mPositionToAttachmentsMap.containsKey(position)) {
				attachedDocs = mPositionToAttachmentsMap.get(position);
			} else {
				attachedDocs = new ArrayList<>(0);
				mPositionToAttachmentsMap.put(position, attachedDocs);
			}

			handleAttachmentsView(mCursor, holder, attachedDocs);
		}

		@Override
		public int getItemCount() {
			if (mCursor != null) {
				return mCursor.getCount();
			}
			return 0;
		}

		/**
		 * Cached attachments belong to the old cursor's positions, so they are dropped along with
		 * it. Audio players are kept.
		 */
		public void swapCursor(Cursor data) {
			this.mCursor = data;
			mPositionToAttachmentsMap.clear();
		}

		public void updateRecipientPhotoAndName() {
			updateRecipientPhotoAndName(0);
		}

		public void updateRecipientPhotoAndName(int fromPos) {
			// The new Object() payload is what routes these rows to the partial bind instead of a
			// full rebind.
			notifyItemRangeChanged(fromPos, getItemCount() /*list size*/, new Object());
		}

		public void onStop() {
			// Passing null excludes no player, so every playing player is paused.
			pauseAllMediaPlayersExcept(null);
		}

		public void clear() {
			mCursor = null;
			mPositionToAttachmentsMap.clear();
			if (!mAudioAttachmentToAudioComponent.isEmpty()) {
				Collection<AudioReaderComponent> audioComponents = mAudioAttachmentToAudioComponent.values();
				clearAudioComponents(audioComponents);
				mAudioAttachmentToAudioComponent.clear();
			}
		}

		private void clearAudioComponents(Collection<AudioReaderComponent> audioComponents) {
			for (AudioReaderComponent audioComponent : audioComponents) {
				// The listener is removed before destroy, so a destroyed player cannot call back
				// into this adapter.
				audioComponent.setListener(null);
				audioComponent.destroy();
			}
		}

		private void handleAttachmentsView(Cursor item, MessageHolder holder, ArrayList<Attachment> attachedDocs) {
			// Holders are recycled, so views from the previous row are removed before this row's
			// attachments are added.
			holder.mLinearLayoutDocumentsContainer.removeAllViews();

			boolean isHaveAttachmentJSON = item.getString(mPosAttachedDoc) != null && !item.getString(mPosAttachedDoc).isEmpty();

			if (isHaveAttachmentJSON) {
				// JSON is parsed only while the cached list is empty, so rebinding the same row
				// does not parse it again.
				if (attachedDocs.isEmpty()) {
					fillAttachmentListFromCursor(item, attachedDocs, holder.getAdapterPosition());
				}

				final ViewGroup attachmentContainer = holder.mLinearLayoutDocumentsContainer;
				createAndAddAttachmentsView(attachmentContainer, attachedDocs);
			}
		}

		/**
		 * The column holds a JSON array of AttachedDocument. Each entry becomes an AudioAttachment
		 * when FileHelper classes its path as audio, and a plain Attachment otherwise. All entries
		 * are tagged with the row position. A value that is not a JSON array makes getAsJsonArray
		 * throw.
		 */
		private void fillAttachmentListFromCursor(Cursor item, ArrayList<Attachment> attachedDocs, int pos) {
			Gson gson = new GsonBuilder().create();
			JsonParser parser = new JsonParser();
			JsonArray array = parser.parse(item.getString(mPosAttachedDoc)).getAsJsonArray();

			for (JsonElement item2 : array) {
				AttachedDocument doc = gson.fromJson(item2, AttachedDocument.class);
				Attachment attachedDoc;
				if(FileHelper.isAudioFileType(new File(doc.urlPath))) {
					attachedDoc = new AudioAttachment(doc.name, doc.urlPath, pos);
				}
				else {
					attachedDoc = new Attachment(doc.name, doc.urlPath, pos);
				}
				attachedDocs.add(attachedDoc);
			}
		}

		private void createAndAddAttachmentsView(final ViewGroup containerView, final ArrayList<Attachment> attachedDocs) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			// The views are built on a later pass of the main looper, not during the bind itself.
			// By then the fragment may be detached, which is what the isAdded check below handles.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(!MessagesListFragment.this.isAdded()){
						Log.e("MessageAdapter", "createAndAddAttachmentsView() - Operation aborted. Cause: onGetLayoutInflater() " +
								"cannot be executed until the Fragment is attached to the FragmentManager");
						return;
					}

					LayoutInflater inflater = getLayoutInflater();
					for (Attachment attachedDoc : attachedDocs) {
						View attachedDocView;
						if (attachedDoc instanceof AudioAttachment) {
							// Get the audioComponent from the hash table
							AudioReaderComponent audioComponentToUse;
							// An attachment already in the map reuses its player and view, so
							// playback state survives rebinding and scrolling.
							if (mAudioAttachmentToAudioComponent.containsKey(attachedDoc)) {
								audioComponentToUse = mAudioAttachmentToAudioComponent.get(attachedDoc);
							} else {
								audioComponentToUse = new AudioReaderComponent(inflater);
								audioComponentToUse.initMediaPlayer(attachedDoc.getSourcePath());
								audioComponentToUse.setListener(MessageAdapter.this);

								// Add audioComponent to the hash table
								mAudioAttachmentToAudioComponent.put((AudioAttachment) attachedDoc, audioComponentToUse);
							}
							// Get the view
							attachedDocView = audioComponentToUse.getView();
						} else {
							// Non-audio files are split by FileHelper into images, shown with a
							// preview, and other files, shown as a download icon with the name.
							if (FileHelper.isImageFileType(new File(attachedDoc.getSourcePath()))) {
								attachedDocView = inflatePictureContainerView(inflater);
								initPictureContainerView(attachedDocView, attachedDoc);
							} else {
								// Manage generic files
								attachedDocView = inflateGenericContainerView(inflater);
								initGenericContainerView(attachedDocView, attachedDoc);
							}
						}

						// Make sure the attachedView is not attached to a container
						if (attachedDocView.getParent() != null) {
							((ViewGroup) attachedDocView.getParent()).removeView(attachedDocView);
						}

						containerView.addView(attachedDocView);
					}
				}
			});
		}

		private void initGenericContainerView(View view, Attachment attachedDoc) {
			ImageView ivPreview = view.findViewById(R.id.attached_document_icon);
			TextView tvAttachedDocumentName = view.findViewById(R.id.tv_attached_document_name);

			String fileName = attachedDoc.getName();

			ivPreview.setImageResource(R.drawable.ic_file_download);
			tvAttachedDocumentName.setText(fileName);
			tvAttachedDocumentName.setTextColor(ContextCompat.getColor(mContext, R.color.blue));

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The attachment URL is opened through FileOpener. An IOException is
						// reported with a "try later" toast.
						FileOpener.openURL(getContext(), attachedDoc.getSourcePath());
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(mContext, R.string.error_try_later, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		private void initPictureContainerView(View view, Attachment attachedDoc) {
			ImageView ivPreview = view.findViewById(R.id.iv_attached_image);

			// These preview options are local to this method and hide the adapter's avatar options
			// of the same name.
			RequestOptions requestOptions = new RequestOptions()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.img_preview_image)
					.error(R.drawable.img_no_image);

			Glide.with((Context) mContext).load(attachedDoc.getSourcePath())
					.apply(requestOptions)
					.into(ivPreview);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						FileOpener.openURL(getContext(), attachedDoc.getSourcePath());
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(mContext, R.string.error_try_later, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		private View inflateGenericContainerView(LayoutInflater inflater) {
			// The view is inflated with no parent, so the caller adds it to the row container
			// itself.
			return inflater.inflate(R.layout.attached_document_no_preview, null);
		}

		private View inflatePictureContainerView(LayoutInflater inflater) {
			return inflater.inflate(R.layout.attached_image_document, null);
		}

		private void pauseAllMediaPlayersExcept(AudioReaderComponent audioReaderComponent) {
			for (Map.Entry<AudioAttachment, AudioReaderComponent> entry : mAudioAttachmentToAudioComponent.entrySet()) {
				AudioReaderComponent crtAudioComponent = entry.getValue();
				AudioAttachment crtAudioAttachment = entry.getKey();

				// Pauses every playing player except the one passed in. Comparing by reference
				// means only that exact instance keeps playing.
				if(crtAudioComponent.isPlaying() && crtAudioComponent != audioReaderComponent){
					crtAudioComponent.pause();
				}
			}
		}

		@Override
		public void onMediaPlayerStart(AudioReaderComponent audioReaderComponent) {
			// When one attachment starts playing, all others are paused, so at most one plays at a
			// time.
			pauseAllMediaPlayersExcept(audioReaderComponent);
		}
	}
}
