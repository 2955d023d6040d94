/*
 * A sign-up form asks for first name, last name, email, phone and, on the demo form type, a
 * password, and posts them as a JSON request through an ObservableTask. Each field is checked when
 * it loses focus, and the result is stored in a per-field boolean flag. The send button's click
 * handler forces those focus-loss checks to run, then reads the flags together with the consent
 * checkbox before building the request. The fragment registers itself as the task's observer, and
 * update closes the progress dialog and shows a success or failure dialog based on the result
 * text.
 */
package com.draledex.lib.ui.connection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.utils.images.InputValidator;
import com.studilib.R;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * The five validity flags start false, so a field the user never focused and left counts as
 * invalid until its focus-loss listener has run at least once.
 */
public class MailSubscribeFragment extends MyAbstractFragment implements Observer {
    public static final String ARG_FORM_TYPE = "form_type";
    public static final int FORM_TYPE_DEMO = 0;
    private boolean mIsFirstNameValid = false;
    private boolean mIsLastNameValid = false;
    private boolean mIsEmailValid = false;
    private boolean mIsPhoneValid = false;
    private boolean mIsPwdValid = false;

    private TextInputEditText mTextViewUserFirstname;
    private TextInputEditText mTextViewUserLastname;
    private TextInputEditText mTextViewUserMail;
    private TextInputEditText mTextViewUserPass;
    private TextInputEditText mTextViewUserPhone;
    private View mButtonConnect;
    private TextView mTvRules;
    private CheckBox mConsentement;
    /**
     * Read once in onCreate, which runs before onCreateView, so getAllViews can rely on it when
     * deciding how to handle the password field.
     */
    private int mFormType;
    private ProgressDialog mProgressDialog;

    /**
     * The form type goes into the arguments Bundle rather than a field, so it is restored when the
     * system recreates the fragment.
     */
    public static MailSubscribeFragment newInstance(int form_type) {
        MailSubscribeFragment fragment = new MailSubscribeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FORM_TYPE, form_type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no default branch here: a fragment created without newInstance has no arguments
        // to read.
        mFormType = getArguments().getInt(ARG_FORM_TYPE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.connection_fragment_subscribe_with_mail, container, false);
        getAllViews(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public String getPageNameForAnalytics() {
        return getString(R.string.GA_SCREEN_PROSPECT);
    }

    @Override
    public void getAllViews(View rootView) {
        mConsentement = rootView.findViewById(R.id.checkBox_rgpd);
        mTvRules = rootView.findViewById(R.id.link_acces_to_rules);
        // The confidentiality string resource carries a format placeholder that receives the URL
        // resource, and the result is rendered as HTML; LinkMovementMethod lets taps on the
        // resulting link open it.
        String htmlString = String.format(getString(R.string.accept_confidentialite),
                getString(R.string.url_confidientiality_conditions));
        mTvRules.setText(Html.fromHtml(htmlString));
        mTvRules.setMovementMethod(LinkMovementMethod.getInstance());
        mTextViewUserFirstname = rootView.findViewById(R.id.userFirstname);
        mTextViewUserLastname = rootView.findViewById(R.id.userLastname);
        mTextViewUserMail = rootView.findViewById(R.id.userMail);
        mTextViewUserPass = rootView.findViewById(R.id.userPass);
        // Masks the typed characters.
        mTextViewUserPass.setTransformationMethod(new PasswordTransformationMethod());
        mTextViewUserPhone = rootView.findViewById(R.id.userPhone);
        mButtonConnect = rootView.findViewById(R.id.sendInfos);
        mButtonConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear focus
                mTextViewUserPhone.clearFocus();
                mTextViewUserFirstname.clearFocus();
                mTextViewUserLastname.clearFocus();
                mTextViewUserPass.clearFocus();
                mTextViewUserMail.clearFocus();
                // Taking focus away from whichever field holds it fires that field's focus-loss
                // listener first, so its flag reflects the current text before isFormValid reads
                // it.
                view.requestFocus();
                if (isFormValid()) {
                    mProgressDialog = new ProgressDialog(getActivity());
                    mProgressDialog.setMessage(getString(R.string.progress_dialog_message_sending));
                    mProgressDialog.show();
                    // The user cannot cancel the dialog; update dismisses it when the task reports
                    // back.
                    mProgressDialog.setCancelable(false);
                    JsonObject jsonTask = new JsonObject();
                    jsonTask.addProperty("nom", mTextViewUserLastname.getText().toString());
                    jsonTask.addProperty("prenom", mTextViewUserFirstname.getText().toString());
                    jsonTask.addProperty("tel", mTextViewUserPhone.getText().toString());
                    jsonTask.addProperty("email", mTextViewUserMail.getText().toString());
                    jsonTask.addProperty("password", mTextViewUserPass.getText().toString());
                    jsonTask.addProperty("url",getString(R.string.LMS_PROD_URL_DEMO));
                    jsonTask.addProperty("utm_source", "android");
                    // Joins the app name and version with an underscore, so a name "App" with
                    // version "2.1" gives "App_2.1".
                    jsonTask.addProperty("utm_campaign", getString(R.string.app_name) + "_" + getString(R.string.studi_app_version));
                    jsonTask.addProperty("utm_medium", "mobile");
                    // getCountry gives the default locale's region code, for example "FR" for a
                    // French-France locale, or an empty string when the locale has no region.
                    jsonTask.addProperty("pays", Locale.getDefault().getCountry());
                    jsonTask.addProperty("formulaire", "demande-demo-lms");
                    // The request body is the JSON text built above; this fragment is attached as
                    // observer so update receives the outcome.
                    ObservableTask task = new ObservableTask(mContext, 13, jsonTask.toString(), null);
                    task.addObserver(MailSubscribeFragment.this);
                }
            }
        });
        mTextViewUserFirstname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The flag is cleared before the check, so a field that was valid and has
                    // since been emptied becomes invalid again.
                    mIsFirstNameValid = false;
                    if (InputValidator.isNullOrEmpty(mTextViewUserFirstname.getText().toString())) {
                        mTextViewUserFirstname.setError(getString(R.string.obligatoire));
                    } else {
                        mIsFirstNameValid = true;
                    }
                }
            }
        });
        mTextViewUserLastname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mIsLastNameValid = false;
                    if (InputValidator.isNullOrEmpty(mTextViewUserLastname.getText().toString())) {
                        mTextViewUserLastname.setError(getString(R.string.obligatoire));
                    } else {
                        mIsLastNameValid = true;
                    }
                }
            }
        });
        mTextViewUserMail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // An empty address and a badly formed one get different error messages; only
                    // an address that passes both checks sets the flag.
                    String email = mTextViewUserMail.getText().toString();
                    mIsEmailValid = false;
                    if (InputValidator.isNullOrEmpty(email)) {
                        mTextViewUserMail.setError(getString(R.string.obligatoire));
                    } else if (!InputValidator.isValidEmail(email)) {
                        mTextViewUserMail.setError(getString(R.string.field_invalid_format));
                    } else {
                        mIsEmailValid = true;
                    }
                }
            }
        });
        // Only the demo form validates the password. Any other form type hides the field and marks
        // it valid, because it can never gain or lose focus and would otherwise block sending.
        if(mFormType == FORM_TYPE_DEMO) {
            mTextViewUserPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        mIsPwdValid = false;
                        String pwd = mTextViewUserPass.getText().toString();
                        // Reads the text again rather than reusing pwd; both hold the same value
                        // here.
                        if (InputValidator.isNullOrEmpty(mTextViewUserPass.getText().toString())) {
                            mTextViewUserPass.setError(getString(R.string.obligatoire));
                        } else if (!InputValidator.isValidPassword(pwd, false)) {
                            mTextViewUserPass.setError(getString(R.string.mot_de_passe_invalid_format));
                        } else{
                            mIsPwdValid = true;
                        }
                    }
                }
            });
        }else{
            mTextViewUserPass.setVisibility(View.GONE);
            mIsPwdValid = true;
        }
        mTextViewUserPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Spaces are removed before validating, so "06 12 34 56 78" is checked as
                    // "0612345678". The request still sends the text as typed, spaces included.
                    String phone = mTextViewUserPhone.getText().toString().replaceAll(" ", "");
                    mIsPhoneValid = false;
                    if (InputValidator.isNullOrEmpty(phone)) {
                        mTextViewUserPhone.setError(getString(R.string.obligatoire));
                    } else if (!InputValidator.isValidPhone(phone)) {
                        mTextViewUserPhone.setError(getString(R.string.field_invalid_format));
                    } else {
                        mIsPhoneValid = true;
                    }
                    // Moves focus off the phone field after every check, whatever the outcome, so
                    // the keyboard focus leaves the last field.
                    mButtonConnect.requestFocus();
                }
            }
        });
    }

    /**
     * The consent toast is shown whenever the box is unchecked, whatever the other fields hold.
     * The result is true only when email, first name, last name, password and phone passed their
     * focus-loss checks and consent is checked.
     */
    private boolean isFormValid() {
        if (!mConsentement.isChecked()) {
            Toast.makeText(mContext, R.string.accept_confidentiality_rules, Toast.LENGTH_LONG).show();
        }
        return mIsEmailValid && mIsFirstNameValid && mIsLastNameValid && mIsPwdValid && mIsPhoneValid && mConsentement.isChecked();
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected void isConnected() {

    }

    @Override
    protected void notConnected() {

    }

    @Override
    public void update(Observable o, Object arg) {

        // A form left behind while it was sending (the screen was turned) has nothing to show on.
        if (getActivity() == null) {
            return;
        }

        mProgressDialog.dismiss();

        // A result counts as a failure only when it begins with the exact text {"ERROR": and
        // anything else, including an empty string, counts as success.
        boolean isSuccess = !((ObservableTask) o).getmResult().startsWith("{\"ERROR\":");
        if (isSuccess) {
            // On success, the close button ends the whole host activity, not only the dialog;
            // getActivity is checked again because the fragment may have been detached while the
            // dialog was open.
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.dialog_title_subscription_success))
                    .setMessage(getString(R.string.dialog_message_subscription_success))
                    .setPositiveButton(getString(R.string.dialog_button_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }).show();
        } else {
            // On failure, only the dialog closes, leaving the filled form in place so the user can
            // correct it and send again.
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.dialog_title_subscription_failed))
                    .setMessage(getString(R.string.dialog_message_subscription_failed))
                    .setPositiveButton(getString(R.string.dialog_button_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
}
