/*
 * Builds a help screen whose contact rows come from a background request. onCreateView starts an
 * ObservableTask of type 25, and its result arrives in update. There Gson parses it into
 * SchoolInfoInit, and handleServices adds one row for each non-empty contact email, plus a
 * technical-support row. Every row and the FAQ view use this fragment as their click listener, and
 * onClick routes each click by the view's integer tag. The support path asks for permissions
 * through LogsExtractorForSupport, which receives the results forwarded by
 * onRequestPermissionsResult. The doorbell upload listener drives the progress dialog only between
 * onStart and onStop.
 */
package com.draledex.lib.ui.assistance

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.draledex.lib.abstracts.MyAbstractFragment
import com.draledex.lib.analytics.Send_Ga_Timing
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.data.SchoolInfoInit
import com.draledex.lib.data.provider.User
import com.draledex.lib.ui.doorbell.DoorbellOpener
import com.draledex.lib.ui.doorbell.logsExtractor.LogsExtractorForSupport
import com.draledex.lib.ui.messagerie.NewConversationActivity
import com.draledex.lib.utils.SharedPreferenceKeys
import com.draledex.module_presentation_base.components.CircleProgressDialog
import com.draledex.module_presentation_base.helpers.FileOpener
import com.draledex.module_presentation_base.helpers.PermissionHelper
import com.studilib.R

import java.io.IOException
import java.util.Observable
import java.util.Observer

class FragmentAssistance : MyAbstractFragment(), Observer, View.OnClickListener {

    private lateinit var mFaqLayout: View
    private lateinit var mLayoutHelper: LinearLayout
    private lateinit var mNoAnswerPhone: TextView
    /**
     * Set only in handleServices; the email rows read it on click and exist only once it is set.
     */
    private lateinit var mSchoolInfo: SchoolInfoInit

    private lateinit var mLogsExtractorForSupport: LogsExtractorForSupport
    private lateinit var mDoorbellOpener : DoorbellOpener
    private lateinit var mCircleProgressDialog: CircleProgressDialog

    /**
     * Connectivity changes are ignored; nothing on this screen is reloaded.
     */
    override fun isConnected() {

    }

    override fun notConnected() {

    }

    companion object {
        /**
         * The arguments bundle is empty; the fragment needs no parameters.
         */
        fun newInstance(): FragmentAssistance {
            val bundle = Bundle()
            val fragment = FragmentAssistance()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_assistance, container, false)

        mLayoutHelper = rootView.findViewById(R.id.layout_helper)
        mNoAnswerPhone = rootView.findViewById(R.id.tv_no_answer_found)

        mFaqLayout = rootView.findViewById(R.id.faq_layout)
        // Kept apart from the service tags 0 to 3 so that onClick can route this view to the FAQ.
        mFaqLayout.tag = 4242
        mFaqLayout.setOnClickListener(this)

        // Request type 25: school information
        ObservableTask(mContext, 25, "", "").addObserver(this)

        mLogsExtractorForSupport = LogsExtractorForSupport(this)

        mDoorbellOpener = DoorbellOpener(requireActivity())

        // Progress dialog for the doorbell
        mCircleProgressDialog = CircleProgressDialog(requireContext(), false)

        return rootView
    }

    override fun onStart() {
        super.onStart()

        // Attached here and cleared in onStop, so upload callbacks that arrive while the fragment
        // is stopped never show the dialog.
        mDoorbellOpener.uploadListener = object : DoorbellOpener.Listener {
            override fun onUploadStart() {
                mCircleProgressDialog.setMessage(getString(R.string.please_wait))
                mCircleProgressDialog.show()
            }
            override fun onUploadTerminated(isSuccessful: Boolean) {
                mCircleProgressDialog.dismiss()
            }
        }
    }

    override fun onStop() {
        super.onStop()

        mDoorbellOpener.uploadListener = null
        // Also dismisses a dialog left open by an upload that is still running.
        mCircleProgressDialog.dismiss()
    }

    override fun getTitle(): String? {
        return resources.getString(R.string.GA_SCREEN_ASSISTANCE)
    }

    override fun getPageNameForAnalytics(): String {
        return resources.getString(R.string.GA_SCREEN_ASSISTANCE)
    }

    private fun handleServices(schoolInfo: SchoolInfoInit) {
        // selectableItemBackground resolves to a drawable resource id, which createNewService
        // applies as each row's pressed-state background.
        val inflater = LayoutInflater.from(mContext)!!
        mSchoolInfo = schoolInfo
        val outValue = TypedValue()
        mContext.theme.resolveAttribute(
            android.R.attr.selectableItemBackground,
            outValue,
            true)

        val telephone = schoolInfo.telephone
        // With no number, the label keeps its layout text and has no click action.
        if (telephone != null) {
            mNoAnswerPhone.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The dial action and the label below are only set up when a number is
                    // present.
                    callStudiNumber(telephone)
                }
            })
            mNoAnswerPhone.text = String.format(mContext.getString(R.string.no_answer_description), formatNumber(telephone))
        }

        // This email only decides whether the row appears; tag 0 opens an in-app conversation
        // instead of an email.
        if (schoolInfo.emailPedagogie != null && schoolInfo.emailPedagogie!!.isNotEmpty()) {
            val view1 = createNewService(inflater, outValue, R.drawable.menu_icon_email, R.string.education_service, R.string.education_desc, 0)
            mLayoutHelper.addView(view1)
        }

        if (schoolInfo.emailAdv != null && schoolInfo.emailAdv!!.isNotEmpty()) {
            val view2 = createNewService(inflater, outValue, R.drawable.menu_icon_email, R.string.funding , R.string.desc_contact_formation_prise_en_charge, 1)
            mLayoutHelper.addView(view2)
        }
        if (schoolInfo.emailCompta != null && schoolInfo.emailCompta!!.isNotEmpty()){
            val view3 = createNewService(inflater, outValue, R.drawable.menu_icon_email, R.string.question_payment , R.string.question_payment_desc , 2)
            mLayoutHelper.addView(view3)
        }

        // The support row is added whatever the school info holds.
        val view4 = createNewService(inflater, outValue, R.drawable.ic_menu_alert, R.string.description_contact_pb_technique, R.string.fa_question_contacter_le_support_technique ,3)
        mLayoutHelper.addView(view4)
    }

    /**
     * Inflates with attachToRoot false, so the caller adds the view; the tag given here picks the
     * action in onClick.
     */
    private fun createNewService(inf: LayoutInflater, outValue: TypedValue, idDrawable: Int, idTitle: Int, idDesc: Int, tag: Int): View {
        val layout = inf.inflate(R.layout.item_assistance, mLayoutHelper, false)
        layout.tag = tag
        layout.setBackgroundResource(outValue.resourceId)
        layout.setOnClickListener(this)

        val imageView = layout.findViewById<ImageView>(R.id.ic_type_assistance)
        val titleView = layout.findViewById<TextView>(R.id.tv_name)
        val descView = layout.findViewById<TextView>(R.id.tv_desc)

        imageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), idDrawable))
        titleView.setText(idTitle)
        descView.setText(idDesc)

        return layout

    }

    /**
     * A null view or an unknown tag does nothing.
     */
    override fun onClick(cView: View?) {
        when (cView?.tag) {
            0 -> sendMessageToPeda()
            1 -> sendEmailTo(mSchoolInfo.emailAdv!!)
            2 -> sendEmailTo(mSchoolInfo.emailCompta!!)
            3 -> ExtractLogAndOpenDoorbell()
            4242 -> openFaqBrowser()
        }
    }

    private fun ExtractLogAndOpenDoorbell(){
        // The dialog is showing while an upload runs, so this blocks a second extraction during
        // one.
        if (mCircleProgressDialog.isShowing){
            return
        }

        // Only onPermissionGranted attaches a log file; a system denial opens the doorbell dialog
        // with null.
        mLogsExtractorForSupport.requestUserPermission(object : PermissionHelper.PermissionCallback {

            override fun onPermissionGranted() {
                val fileLog = mLogsExtractorForSupport.extractFileLog()
                mDoorbellOpener.showDialog(fileLog)
            }

            // Asks again with the same callback, so the user is prompted until access is fully
            // granted or the system refuses.
            override fun onIndividualPermissionGranted(grantedPermission: Array<String>) {
                Log.e("FragmentAssistance", "Doorbell - onIndividualPermissionGranted: Some permission(s) still missing. Log extraction FAILED")
                mLogsExtractorForSupport.requestUserPermission(this)
            }

            override fun onPermissionDenied() {
                Log.e("FragmentAssistance", "Doorbell - onPermissionDenied: Log extraction FAILED")
                mLogsExtractorForSupport.requestUserPermission(this)
            }

            override fun onPermissionDeniedBySystem() {
                Log.e("FragmentAssistance", "Doorbell - onPermissionDeniedBySystem: Log extraction FAILED")
                mDoorbellOpener.showDialog(null)
            }

        })
    }

    private fun sendEmailTo(address: String) {
        Send_Ga_Timing.sendEvent(mContext, mContext.getString(R.string.GA_CATEGORY_SOCIAL), mContext.getString(R.string.GA_ACTION_MESSAGING), mContext.getString(R.string.GA_ACTION_MAIL_ASSISTANCE))

        // SENDTO with a mailto URI limits the chooser to apps that handle email addresses.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null))
        startActivity(Intent.createChooser(intent, getString(R.string.send_email_with)))
    }

    private fun sendMessageToPeda() {
        Send_Ga_Timing.sendEvent(mContext, mContext.getString(R.string.GA_CATEGORY_SOCIAL), mContext.getString(R.string.GA_ACTION_MESSAGING), mContext.getString(R.string.GA_EVENT_OPEN_ASSISTANCE))
        val intent = Intent(activity, NewConversationActivity::class.java)
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext)
        // The "" default, an empty value and the literal "null" all mean no stored contact, and
        // then nothing is started.
        val userPedaStr = defaultSharedPreferences.getString(SharedPreferenceKeys.KEY_SHARED_PREF_SAVE_USER_PEDAGO,"")
        if (userPedaStr != null && userPedaStr.isNotEmpty() && userPedaStr != "null"){
            val tempUserPeda = Gson().fromJson(userPedaStr, User::class.java)
            // The stored contact's mId is passed as "ProfileId" to the conversation screen.
            intent.putExtra("ProfileId", tempUserPeda.mId)
            startActivity(intent)
        }
    }

    private fun callStudiNumber(number: String) {
        // ACTION_DIAL only fills in the number in the dialer; the user still places the call.
        val callIntent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null))
        startActivity(callIntent)
    }

    private fun formatNumber(numberStr: String): String {
        val sb = StringBuffer()
        for (i in numberStr.indices) {
            sb.append(numberStr[i])
            // Adds a space after every odd index except the last, giving pairs of digits.
            // "0123456789" becomes "01 23 45 67 89". At i = 0, (i - 1) % 2 is -1 in Kotlin, so no
            // space goes there. "12345" becomes "12 34 5".
            if ((i - 1) % 2 == 0 && i < numberStr.length - 1) {
                sb.append(" ")
            }
        }
        return sb.toString()
    }

    private fun openFaqBrowser(){
        try {
            // An IOException is only printed, so a failure leaves the user on this screen.
            FileOpener.openURL(requireActivity(), "https://faq.learning.example")
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun update(observable: Observable, o: Any) {
        // The result can arrive after the fragment is detached, when mContext and the views can no
        // longer be used.
        if (!isAdded) {
            return
        }

        val obs = observable as ObservableTask
        // Results that start with the error prefix are dropped, leaving only the FAQ view and the
        // label's layout text.
        if (!obs.getmResult().startsWith("{\"ERROR\":\"")) {
            val schoolInfo = Gson().fromJson(obs.getmResult(), SchoolInfoInit::class.java)
            handleServices(schoolInfo)
        }
    }

    override fun getAllViews(v: View) {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forwarded so the extractor can resolve the PermissionCallback passed in
        // ExtractLogAndOpenDoorbell.
        mLogsExtractorForSupport.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
