/*
 * Builds the screen for starting a new messaging conversation, where the user picks recipients
 * from an autocomplete list, types a subject and a body, attaches documents and sends. A cursor
 * loader over messenger users fills the suggestion arrays and the id-to-user map. These are then
 * merged with official users read as JSON from shared preferences, and picking a suggestion adds
 * that user to the selected list and to a chip group. Upload controller callbacks toggle the send
 * menu item and record how many uploads failed or were cancelled. Sending checks the network,
 * recipients and body, serializes a request to JSON and runs an observable messaging task whose
 * result reaches update, which shows an error dialog or finishes the activity.
 */
package com.draledex.lib.ui.messagerie;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draledex.lib.abstracts.MyAbstractUploadableFragment;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.ObservableTask.ObservableTaskMessagerie;
import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.ui.common.uploadableController.UploadableControllerWithContainer;
import com.draledex.lib.ui.messagerie.entities.NewConversationBuilder;
import com.draledex.lib.ui.messagerie.entities.NewConversationEntity;
import com.draledex.lib.ui.widget.CustomAutoCompleteTextView;
import com.draledex.lib.utils.SharedPreferenceKeys;
import com.draledex.lib.utils.StringUtils;
import com.draledex.module_communication.uploaderManager.presentation.UploadFileValidity;
import com.draledex.module_presentation_base.extensions.ConnectivityHelper;
import com.draledex.module_presentation_base.extensions.KeyboardHelper;
import com.studilib.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import module_communication.loaderManager.tasks.LoaderTask;

/**
 * Serves as loader callback for the messenger-user cursor, observer of the send task and listener
 * of the upload controller, so all three feed results back into this one instance.
 */
public class NewConversationFragment extends MyAbstractUploadableFragment implements LoaderManager.LoaderCallbacks<Cursor>, Observer, UploadableControllerWithContainer.Listener {
    private static String TAG = "NewConversationFragment";


    /**
     * Owns the attached documents. It is created in onCreate, bound to the attachments container
     * in getAllViews, read for guuids when sending and destroyed in onDestroy, and its callbacks
     * come back to this fragment.
     */
    private UploadableControllerWithContainer mUploadableController;

    private EditText mEditTextMessageObject;
    private EditText mEditTextMessageContent;
    private RelativeLayout mFlAddContact;
    /**
     * Replaced in onLoadFinished whenever suggestions are rebuilt; the item click listener reads
     * its header count, filtered array and admin list to resolve the clicked user.
     */
    private ArrayAdapterCompletionContact mArrayAdapter;
    private CustomAutoCompleteTextView mAutoCompleteTextView;
    /**
     * Keyed by the user id as a decimal string. It is filled with messenger users from the cursor
     * and then with official users from preferences, so an official user with the same id replaces
     * the cursor entry.
     */
    private HashMap<String, User> mMapIdUser;
    private ChipGroup mContactChipGroup;
    /**
     * Holds only the pseudos, index-aligned with mContactSuggestion; the validator accepts typed
     * text only when it equals one of them exactly. It starts as a single empty string, so before
     * loading only empty text is valid.
     */
    private String[] mContactSuggestionCheckFoValidation = {""};
    // Entries are formatted as "pseudo;id"
    private String[] mContactSuggestion = {""};
    /**
     * Recipients in the order they were picked, mirrored by the chips in mContactChipGroup and
     * saved as a semicolon-joined id string in onSaveInstanceState.
     */
    private final ArrayList<User> mSelectedContact = new ArrayList<>();
    /**
     * Created on each send attempt that passes validation and cancelled in update when the task
     * reports the send mode.
     */
    private ProgressDialog mProgressDialog;
    /**
     * The id is kept in a static field, not in the arguments bundle, so it is shared by every
     * instance and outlives this one. A later newInstance call with a null or empty id clears it.
     */
    private static String mIdProfileFromQuickView;
    private MenuItem mSendButton;
    /**
     * Failed plus cancelled uploads from the last upload run. A non-zero value makes sendMessage
     * ask before sending, and a successful send resets it to zero.
     */
    private int mNotSentCount = 0;

    public NewConversationFragment() {
    }

    /**
     * The returned fragment carries an empty arguments bundle, so the id reaches the fragment only
     * through the static field.
     */
    public static NewConversationFragment newInstance(String idUserFromQuickView) {
        NewConversationFragment fragment = new NewConversationFragment();
        Bundle args = new Bundle();


        // An empty string is treated like null, clearing any id left by an earlier call.
        if (idUserFromQuickView != null && !idUserFromQuickView.isEmpty())
            mIdProfileFromQuickView = idUserFromQuickView;
        else
            mIdProfileFromQuickView = null;

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Created in onCreate because getAllViews, called from onCreateView, binds the attachments
        // container on it, and onCreate always runs first.
        mUploadableController = new UploadableControllerWithContainer(requireActivity());
        mUploadableController.setListener(this);

        // Must exist before onLoadFinished, which calls isEmpty and clear on it.
        mMapIdUser = new HashMap<>();
    }

    @Override
    public void onDestroy() {
        if (mUploadableController != null) {
            mUploadableController.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.new_conversation_fragment_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.messagerie_new_conversation_fragment, container, false);

        // Runs before the adapter and validator setup below because it assigns
        // mAutoCompleteTextView, mFlAddContact and the other views they use.
        getAllViews(view);


        // The contact panel starts hidden; the autocomplete focus listener shows it on focus and
        // hides it again on blur.
        mFlAddContact.setVisibility(View.GONE);

        // A placeholder adapter with no official users over the initial one-element suggestion
        // array; onLoadFinished replaces it once the cursor arrives.
        mArrayAdapter = new ArrayAdapterCompletionContact(getActivity(),
                R.layout.cellule_adapter_messagerie_completion_contact,
                new ArrayList<>(), mContactSuggestion
        );

        // A threshold of 0 lets the dropdown open with nothing typed, which the click and focus
        // listeners rely on when they call showDropDown.
        mAutoCompleteTextView.setThreshold(0);
        mAutoCompleteTextView.setAdapter(mArrayAdapter);
        mAutoCompleteTextView.setOnClickListener(l -> mAutoCompleteTextView.showDropDown());
        // When the field validates, for instance on losing focus, text that matches no known
        // pseudo is replaced by the empty string from fixText.
        mAutoCompleteTextView.setValidator(new AutoCompleteTextView.Validator() {
            @Override
            public boolean isValid(CharSequence text) {
                boolean valid = false;
                // Linear scan that stops at the first exact, case-sensitive match: with pseudos
                // "Ana" and "Bo", the text "Bo" is valid while "bo" is not.
                for (int i = 0; i < mContactSuggestionCheckFoValidation.length && !valid; i++) {
                    if (mContactSuggestionCheckFoValidation[i].equals(text.toString())) {
                        valid = true;
                    }
                }
                return valid;
            }

            @Override
            public CharSequence fixText(CharSequence invalidText) {
                return "";
            }
        });

        // On recreation the controller view is reset before saved uploads are restored, and both
        // happen after getAllViews has bound the container.
        if (savedInstanceState != null) {
            mUploadableController.resetView();
            mUploadableController.restoreUploadInstanceState(savedInstanceState);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Upload state is written only when at least one document is attached.
        if (mUploadableController != null && !mUploadableController.getListUploadableDocuments().isEmpty()) {
            mUploadableController.saveUploadInstance(outState);
        }
        // Ids are joined with a trailing semicolon, so users 12 and 40 give "12;40;".
        // onViewCreated splits this on ";", and with no selection an empty string is stored.
        StringBuilder idUserSelected = new StringBuilder();
        for (User contact : mSelectedContact) {
            idUserSelected.append(contact.mId).append(";");
        }
        outState.putString("listIdContactSelected", idUserSelected.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getPageNameForAnalytics() {
        return getResources().getString(R.string.GA_SCREEN_NEW_CONVERSATION);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Rebuilds the selection and its chips from the saved ids. String.split drops the trailing
        // empty token, and ids that no longer resolve to a user with a pseudo are skipped.
        if (savedInstanceState != null && savedInstanceState.getString("listIdContactSelected") != null) {
            for (String userId : savedInstanceState.getString("listIdContactSelected").split(";")) {
                User user = User.Users.getUserFromId(mContext, userId);
                if (user != null && user.mPseudo != null) {
                    mSelectedContact.add(user);
                    addChipToGroup(user);
                }
            }

        }
        // Loader id 8 names this query within the fragment's LoaderManager. After recreation
        // initLoader reuses the existing loader with that id, and its last cursor is delivered
        // again to onLoadFinished.
        LoaderManager.getInstance(this).initLoader(8, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Only users whose messenger flag column equals "1" become suggestions.
        String selection = "user_from_messenger=?";
        String[] selectionArgs = {"1"};

        return User.Users.getCursorLoader(getActivity(), null, selection, selectionArgs);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // Once suggestions are loaded, a cursor whose row count equals the current suggestion array
        // length is ignored. A reload with the same number of rows therefore keeps the old
        // suggestions, map and adapter.
        if (!mMapIdUser.isEmpty() && data.getCount() == mContactSuggestion.length) {
            return;
        }
        // Both arrays are sized to the row count and filled at the same index, so position i in
        // each refers to the same user.
        mMapIdUser.clear();
        mContactSuggestion = new String[data.getCount()];
        mContactSuggestionCheckFoValidation = new String[data.getCount()];
        // Rewinds first because a redelivered cursor may already have been read; moveToNext from
        // -1 then visits every row.
        data.moveToPosition(-1);
        int i = 0;
        while (data.moveToNext()) {
            User temp = User.Users.getUserFromCursor(data, mContext);

            mMapIdUser.put(String.valueOf(temp.mId), temp);
            // The "pseudo;id" format is what the item click listener and getView split on ";" to
            // recover the id.
            mContactSuggestion[i] = temp.mPseudo + ";" + temp.mId;
            mContactSuggestionCheckFoValidation[i] = temp.mPseudo;

            ++i;
        }


        // Official users become the adapter's header rows, shown before the messenger suggestions;
        // they stay empty when preferences hold nothing usable.
        List<User> listUserSuggestion = new ArrayList<>();

        Gson gson = new Gson();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        String jsonText = preferences.getString(SharedPreferenceKeys.KEY_SHARED_PREF_SAVE_USERS_OFFICIAL, "");
        // A missing value, an empty string or the literal text null all mean no official users.
        if (jsonText != null && !jsonText.isEmpty() && !"null".equals(jsonText)) {
            Type listType = new TypeToken<List<User>>() {
            }.getType();

            // A null result from Gson falls back to an empty list below, so the adapter always
            // gets a non-null list.
            listUserSuggestion = gson.fromJson(jsonText, listType);

            if (listUserSuggestion != null) {
                for (User item : listUserSuggestion) {
                    mMapIdUser.put(String.valueOf(item.mId), item);
                }
            } else {
                listUserSuggestion = new ArrayList<>();
            }
        }


        // A new adapter is built because the header count and the suggestion array are fixed when
        // an adapter is constructed.
        mArrayAdapter = new ArrayAdapterCompletionContact(getActivity(),
                R.layout.cellule_adapter_messagerie_completion_contact,
                listUserSuggestion, mContactSuggestion
        );

        mAutoCompleteTextView.setAdapter(mArrayAdapter);


        // When the screen was opened for a known profile, that user is preselected. The loop
        // returns early if the id is already selected, for example after saved state restored it.
        if (mIdProfileFromQuickView != null && mMapIdUser.get(mIdProfileFromQuickView) != null) {
            User newContact = mMapIdUser.get(mIdProfileFromQuickView);
            if (newContact != null) {
                for (User contact : mSelectedContact) {
                    if (contact.mId == newContact.mId) return;
                }
                mSelectedContact.add(newContact);

                mFlAddContact.setVisibility(View.GONE);

                addChipToGroup(newContact);

                mFlAddContact.setVisibility(View.GONE);
                // If the field had focus, clearing it runs the focus listener, which also hides
                // the panel and empties the field.
                mAutoCompleteTextView.clearFocus();
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.new_post, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The send item is looked up each time the menu is prepared, and its enabled state follows
        // whether uploads are still running.
        mSendButton = menu.findItem(R.id.action_send);
        disableSendButton(mUploadableController.isUploading());
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_send) {
            sendMessage(true);

        } else if (id == R.id.action_attachments) {
            startDocumentIntent(false);
        } else if (id == R.id.action_new_photo) {
            startCameraIntent();
        }
        // Returns false for every item, including the three handled ones.
        return false;
    }

    @Override
    public void getAllViews(View view) {
        LinearLayout llAttachedDocumentsContainer = view.findViewById(R.id.ll_new_conversation_attached_documents_container);
        mUploadableController.bindContainerView(llAttachedDocumentsContainer);

        mEditTextMessageObject = view.findViewById(R.id.et_new_conversation_object);

        ImageView ivAddContact = view.findViewById(R.id.iv_add_contact);
        // Requesting focus runs the autocomplete focus listener, which opens the dropdown, shows
        // the contact panel and brings up the keyboard.
        ivAddContact.setOnClickListener(l -> {
            mAutoCompleteTextView.requestFocus();
        });

        mContactChipGroup = view.findViewById(R.id.iv_added_contact_chipgroup);

        mFlAddContact = view.findViewById(R.id.fl_add_contact);

        mEditTextMessageContent = view.findViewById(R.id.et_new_conversation_content);

        mAutoCompleteTextView = view.findViewById(R.id.et_new_conversation_receiver);
        mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User newContact = null;
                // Official users come first, followed by the messenger contacts
                if (position >= mArrayAdapter.mPositionSecondHeader) {
                    // Positions at or past the header count index the filtered array, and the id
                    // after the semicolon is the map key. For example, with 2 official users,
                    // position 3 reads mOrigin[1].
                    newContact = mMapIdUser.get(mArrayAdapter.mOrigin[position - mArrayAdapter.mPositionSecondHeader].split(";")[1]);
                } else if (mArrayAdapter.mAdminList.size() > position) {
                    for (User admin : mArrayAdapter.mAdminList) {
                        if (admin.mId == mArrayAdapter.mAdminList.get(position).mId) {
                            newContact = mMapIdUser.get(String.valueOf(mArrayAdapter.mAdminList.get(position).mId));
                        }
                    }
                }
                mFlAddContact.setVisibility(View.GONE);
                // contains relies on User.equals; a missing lookup or an already chosen user adds
                // nothing, though the panel is hidden either way.
                if (newContact == null || mSelectedContact.contains(newContact)) return;
                mSelectedContact.add(newContact);
                addChipToGroup(newContact);
            }
        });

        mAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {


                // Gaining focus opens the dropdown, shows the panel, clears the text and shows the
                // keyboard. Losing focus closes the dropdown and panel and clears the text, so a
                // half-typed name never stays in the field.
                if (hasFocus) {
                    mAutoCompleteTextView.showDropDown();
                    mFlAddContact.setVisibility(View.VISIBLE);
                    mAutoCompleteTextView.setText("");
                    KeyboardHelper.showKeyboard(getActivity(), mAutoCompleteTextView);
                } else {
                    mAutoCompleteTextView.dismissDropDown();
                    mFlAddContact.setVisibility(View.GONE);
                    mAutoCompleteTextView.setText("");
                }
            }
        });

        ImageView iv_close_contact_list = view.findViewById(R.id.iv_close_contact_list);
        iv_close_contact_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing works only by clearing focus, which leaves the hiding to the focus
                // listener.
                mAutoCompleteTextView.clearFocus();
            }
        });
    }

    private void addChipToGroup(User user) {
        final Chip chip = new Chip(requireContext());
        // The default avatar is set first so the chip has an icon until Glide delivers the profile
        // picture.
        chip.setChipIcon(resourceToCircularDrawable(R.drawable.ic_user_default_big));
        chip.setCloseIconVisible(true);
        chip.setTextSize(12);
        chip.setText(formatFullName(user.mPseudo));
        chip.setClickable(true);
        chip.setCheckable(false);

        mContactChipGroup.addView(chip);
        // Removes this chip view and the first entry in mSelectedContact equal to the user. The
        // loop breaks right after removing, so the list is not changed while iteration continues.
        chip.setOnCloseIconClickListener(view -> {
            mContactChipGroup.removeView(view);
            for (User userOnList : mSelectedContact) {
                if (user.equals(userOnList)) {
                    mSelectedContact.remove(userOnList);
                    break;
                }
            }
        });

        // The image is cached on disk in every form and cropped to a circle, and it replaces the
        // chip icon only when loading succeeds.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(mContext)
                .load(StringUtils.getSmallImageUrl(user.mUrlProfileImg))
                .apply(requestOptions)
                .apply(RequestOptions.circleCropTransform())
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        chip.setChipIcon(resource);
                    }
                });
    }

    private Drawable resourceToCircularDrawable(int id) {
        // Decodes the resource into a bitmap and wraps it as a circular drawable, matching the
        // circle crop of the loaded avatars.
        Bitmap src = BitmapFactory.decodeResource(getResources(), id);
        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), src);
        dr.setCircular(true);
        return dr;
    }

    private String formatFullName(String name) {
        // Requires a non-null name, since toLowerCase runs before capitalizeName's null check. The
        // name is lower-cased and trimmed, then capitalized per space-separated part and then per
        // hyphen-separated part, so "jean-paul DUPONT" becomes "Jean-paul Dupont" and then
        // "Jean-Paul Dupont".
        return capitalizeName(capitalizeName(name.toLowerCase().trim(), " "), "-");

    }

    private String capitalizeName(String name, String delimitor) {
        String res = "";
        if (name == null) return "";
        if (name.trim().isEmpty()) return "";
        // A name without the delimiter is returned with only its first letter capitalised.
        if (!name.contains(delimitor)) return capitalize(name);

        // split takes a regular expression; space and hyphen have no special meaning there. Inner
        // repeated delimiters give empty parts that are kept, so "a  b" keeps its double space.
        // Trailing delimiters are dropped by split, so "ann-" becomes "Ann".
        String[] splitName = name.split(delimitor);

        for (int i = 0; i < splitName.length; i++) {
            splitName[i] = capitalize(splitName[i]);
            res += splitName[i];
            if (i < splitName.length - 1) res += delimitor;
        }
        return res;
    }

    private String capitalize(String name) {
        if (name == null) return "";
        if (name.isEmpty()) return name;
        // Upper-cases only the first character; the rest keeps its existing case.
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /**
     * checkUploads is true from the menu and false from the send-anyway button, so the second call
     * skips the failed-upload prompt.
     */
    private void sendMessage(boolean checkUploads) {
        Context context = getContext();
        // A missing context counts as having no network.
        boolean connected = context != null && ConnectivityHelper.isConnectedToNetwork(context);
        if (!connected) {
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
            return;
        }

        // Checks run in order: network, recipients, body, then failed uploads. Each failure shows
        // one dialog and returns before the progress dialog appears.
        if (mSelectedContact.isEmpty()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.dialog_title_conversation_error_no_recipient))
                    .setMessage(getString(R.string.dialog_message_conversation_error_no_recipient))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            return;
        }

        String messageContent = mEditTextMessageContent.getText().toString();
        // Only the body is required, and a body of spaces alone is not empty; an empty subject
        // later gets a default text instead.
        if (messageContent.isEmpty()) {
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
            return;
        }

        // Returns when the failed-upload prompt was shown. Its buttons either retry the uploads or
        // call this method again with checkUploads false.
        if (checkUploads && checkAndNotifyNotSentUploads()) {
            return;
        }

        // Not cancelable, so only update closes it when the task reports the send mode.
        mProgressDialog = new ProgressDialog(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.sending));
        mProgressDialog.show();


        String messageObject = mEditTextMessageObject.getText().toString();
        if (messageObject.isEmpty()) {
            messageObject = getString(R.string.object_edittext_new_conversation_no_object);
        }

        List<Integer> userIds = new ArrayList<>();
        for (User user : mSelectedContact) {
            userIds.add(user.mId);
        }

        List<String> guuids = new ArrayList<>();
        // Only documents with a non-empty guuid are sent; others are logged and left out, so the
        // message can carry fewer attachments than are shown.
        for (UploadableDocument document : mUploadableController.getListUploadableDocuments()) {
            if (!document.getGuuid().equals("")) {
                guuids.add(document.getGuuid());
            } else {
                Log.e(TAG, "sendMessage() - Upload guuid not found for taskId: " + document.getTaskId() + " - file: " + document.getFilePath());
            }
        }

        // The request body is this entity serialized by Gson: subject, message text, recipient ids
        // and attachment guuids.
        NewConversationEntity newConversationEntity = new NewConversationBuilder()
                .subject(messageObject).message(messageContent)
                .usersId(userIds)
                .guuids(guuids)
                .build();

        Gson gson = new Gson();
        String jsonString = gson.toJson(newConversationEntity);


        // 202: send-message mode of the messaging task
        ObservableTaskMessagerie task = new ObservableTaskMessagerie(
                getActivity().getApplication(),
                202,
                jsonString,
                null,
                null
        );
        // Registers this fragment so update receives the task's notifications.
        task.addObserver(this);

        // Logged when a send is started, before its result is known.
        Send_Ga_Timing.sendEvent(mContext,
                getString(R.string.GA_CATEGORY_SOCIAL),
                getString(R.string.GA_ACTION_MESSAGING),
                getString(R.string.GA_EVENT_NEW_MESSAGE)
        );
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications are ignored once the fragment is no longer attached to an activity.
        if (getActivity() == null || !isAdded() || getActivity() == null) return;

        // The notification payload must be an Integer holding the task mode.
        int mode = ((Integer) data).intValue();

        if (202 == mode) {
            mProgressDialog.cancel();

            ObservableTaskMessagerie myObservable = (ObservableTaskMessagerie) observable;
            // A result counts as an error only when it is longer than 9 characters and its first 9
            // are {"ERROR":. Any other result, including an empty one, is treated as success.
            if (9 < myObservable.getmResult().length() && "{\"ERROR\":".equals(myObservable.getmResult().substring(0, 9))) {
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
            } else {
                // On success the attachments are cleared and the failure count reset before the
                // host activity is closed.
                mUploadableController.clear();
                mNotSentCount = 0;

                Toast.makeText(mContext, getString(R.string.toast_message_conversation_send_message_success), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    private void disableSendButton(boolean disable) {
        // Upload callbacks can arrive before the menu is prepared; then nothing changes here, and
        // onPrepareOptionsMenu applies the state later.
        if (mSendButton == null) return;

        if (disable) {
            mSendButton.setEnabled(false);
            // Alpha 130 of 255 dims the icon to about half opacity.
            mSendButton.getIcon().setAlpha(130);
        } else {
            mSendButton.setEnabled(true);
            mSendButton.getIcon().setAlpha(255);
        }
    }

    private boolean checkAndNotifyNotSentUploads() {
        // Returns true only when it showed the dialog, which tells sendMessage to stop.
        if (mNotSentCount == 0) {
            return false;
        }


        final AlertDialog dialog = new AlertDialog.Builder(getContext())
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
                        sendMessage(false);
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create();

        // AlertDialog buttons exist only after show, so their colors are set afterwards.
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialogNegativeButtonText));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialogPositiveButtonText));

        return true;
    }

    @Override
    public final void onNewDocumentReadyForUpload(File documentFile) {
        // A file that is already attached gets a toast instead of a second upload.
        if (mUploadableController.isAlreadyUploaded(documentFile)) {
            Toast.makeText(mContext, mContext.getString(R.string.message_attachment_file_already_added), Toast.LENGTH_SHORT).show();
            return;
        }

        mUploadableController.uploadFile(documentFile);
    }

    @Override
    public void onUploadManagerStart() {
        disableSendButton(true);
    }

    @Override
    public void onUploadManagerDone(int countSuccess, int countFailed, int countCanceled, int countInvalid) {
        disableSendButton(false);
        // Cancelled uploads count like failed ones, but invalid ones do not, so rejected files
        // never trigger the send prompt.
        mNotSentCount = countFailed + countCanceled;
    }

    @Override
    public void onUploadCanceled(String taskId, UploadableDocument failedDoc) {
    }

    @Override
    public void onUploadRemovedByUser(String taskId, UploadableDocument document) {
    }

    @Override
    public void onUploadFailed(String taskId, LoaderTask.TaskFailureCause cause, UploadableDocument failedDoc) {
    }

    @Override
    public void onUploadRejected(String taskId, UploadFileValidity.UploadRejectionCause cause, UploadableDocument failedDoc) {
        // Rejection causes other than the two size limits keep this generic message.
        String msgError = getString(R.string.dialog_message_conversation_upload_message_failed);

        switch (cause) {
            case MAX_SIZE_LIMIT:
                msgError = getString(R.string.dialog_message_upload_document_failed_max_size);
                break;
            case MIN_SIZE_LIMIT:
                msgError = getString(R.string.dialog_message_upload_document_failed_min_size);
                break;
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.dialog_title_conversation_upload_message_failed))
                .setMessage(msgError)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    @Override
    public void isConnected() {

    }

    @Override
    public void notConnected() {

    }

    /**
     * Adapter with two sections: positions below mPositionSecondHeader are official users from
     * mAdminList, and the rest index mOrigin, the filtered "pseudo;id" strings. Filtering narrows
     * only the second section, and the header rows are always counted.
     */
    public class ArrayAdapterCompletionContact extends ArrayAdapter<String> implements Filterable {
        private final ItemFilter mFilter;
        /**
         * Number of header rows, fixed at construction from the admin list size.
         */
        private final int mPositionSecondHeader;
        /**
         * Unfiltered suggestions that every filter pass starts from, while mOrigin is replaced by
         * each result.
         */
        private final String[] mFullList;
        private String[] mOrigin;
        private final List<User> mAdminList;



        public ArrayAdapterCompletionContact(final Context context, final int resource, List<User> adminList, final String[] objects) {
            // The superclass gets the array too, but getCount, getItem and getView are overridden
            // to read mOrigin and mAdminList instead.
            super(context, resource, objects);
            mPositionSecondHeader = adminList.size();
            mFullList = objects;
            mOrigin = objects;
            mAdminList = adminList;
            mFilter = new ItemFilter();
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view;
            final ViewHolder holder;
            // A recycled row is reused through its ViewHolder tag. Both branches below set the
            // status image, color, background, typeface and text, so nothing carries over from an
            // earlier position.
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.cellule_adapter_messagerie_completion_contact, null);
                holder = new ViewHolder();
                holder.name = view.findViewById(R.id.tv_cell_completion_contact);
                holder.mConnectionStatus = view.findViewById(R.id.connection_status);
                view.setTag(holder);

            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();

            }
            String[] temp;
            // temp[0] is the pseudo and temp[1] the id string, built the same way for both
            // sections.
            if (position < mPositionSecondHeader) {
                temp = new String[2];
                temp[0] = mAdminList.get(position).mPseudo;
                temp[1] = String.valueOf(mAdminList.get(position).mId);
            } else {
                temp = mOrigin[position - mPositionSecondHeader].split(";");
            }
            boolean isConnected = false;
            // Without an id part, or with a non-numeric one (userId stays -1), the row shows as
            // disconnected.
            if (temp.length > 1) {
                int userId = -1;
                try {
                    userId = Integer.parseInt(temp[1]);
                } catch (NumberFormatException e) {
                }


                FragmentActivity activity = getActivity();
                // This cast requires the host activity to be a NewConversationActivity, whose
                // service is bound asynchronously: until then everybody shows as disconnected.
                if (userId > 0 && activity != null && ((NewConversationActivity) activity).mSignalRService != null
                        && ((NewConversationActivity) activity).mSignalRService.getService().isUserConnected(userId)) {
                    isConnected = true;
                }

            }
            if (isConnected) {
                holder.mConnectionStatus.setImageResource(
                        R.drawable.ic_state_connected
                );
            } else {
                holder.mConnectionStatus.setImageResource(
                        R.drawable.ic_state_disconnected
                );
            }

            if (position < mPositionSecondHeader) {
                holder.name.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryColor));
                holder.name.setTypeface(null, Typeface.BOLD);
                int backgroundColor = getContext().getResources().getColor(R.color.soft_grey);
                holder.name.setBackgroundColor(backgroundColor);
                holder.name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // Header rows are bold on grey with the literal text {fa-star} appended, and the
                // pseudo is shown as stored, not passed through formatFullName.
                holder.name.setText(temp[0] + "  {fa-star} ");
            } else {
                holder.name.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                int backgroundColor = getContext().getResources().getColor(R.color.white);
                holder.name.setBackgroundColor(backgroundColor);
                holder.name.setTypeface(null, Typeface.NORMAL);
                holder.name.setText(formatFullName(temp[0]));
            }
            return view;
        }

        @Override
        public int getCount() {
            // For example, 2 official users and 5 matching suggestions give 7 rows, with positions
            // 0 and 1 as headers.
            return mOrigin.length + mPositionSecondHeader;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        @Override
        public String getItem(int position) {

            String[] temp;

            if (position < mPositionSecondHeader) {
                temp = new String[2];
                temp[0] = mAdminList.get(position).mPseudo;
                temp[1] = String.valueOf(mAdminList.get(position).mId);
            } else {
                temp = mOrigin[position - mPositionSecondHeader].split(";");
            }

            // Returns only the pseudo, which AutoCompleteTextView puts into the field when a row
            // is picked and which the validator then checks.
            return temp[0];
        }

        private class ViewHolder {
            int id;
            TextView name;
            ImageView mConnectionStatus;
        }

        class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Matching is a case-insensitive prefix test on the whole "pseudo;id" string or on
                // its second space-separated word, so "du" matches "jean dupont;7". The contains
                // check keeps a single copy when both tests match.
                if (constraint != null && constraint.length() != 0) {
                    String filterString = constraint.toString().toLowerCase();
                    ArrayList<String> filterList = new ArrayList<>(mFullList.length);
                    for (String myString : mFullList) {
                        if (myString.toLowerCase().startsWith(filterString)) {
                            filterList.add(myString);


                        }
                        if (1 < myString.split(" ").length && myString.split(" ")[1].toLowerCase().startsWith(filterString) && !filterList.contains(myString)) {
                            filterList.add(myString);
                        }
                    }
                    results.values = filterList;
                    results.count = filterList.size();
                } else {
                    // An empty or null constraint restores the full list.
                    ArrayList<String> list = new ArrayList<>(mFullList.length);
                    Collections.addAll(list, mFullList);
                    results.values = list;
                    results.count = list.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Results replace only mOrigin; mFullList stays intact for later filters, and the
                // header rows are unaffected.
                mOrigin = new String[results.count];

                for (int i = 0; i < results.count; i++) {
                    mOrigin[i] = (String) ((ArrayList<String>) results.values).get(i);

                }

                ArrayAdapterCompletionContact.this.notifyDataSetChanged();
            }
        }

    }


}
