package com.draledex.lib.ui.planning

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.abstracts.MyAbstractFragment
import com.draledex.lib.data.provider.User
import com.studilib.R

/**
 * Fragement permettant d'afficher la liste des participants d'un évènement
 */
class FragmentEventCampusParticipants : MyAbstractFragment() {

    private lateinit var mList: ArrayList<User>
    private lateinit var mAdapter: EventCampusDetailAdapter
    private lateinit var mRecycler : RecyclerView
    private var mEventId = 0
    private var mIsEventPassed = false

    companion object {
        /**
         * Création de la fragment
         */
        fun newInstance(eventId: Int, users: ArrayList<User>, isEventPassed : Boolean): FragmentEventCampusParticipants {
            val args = Bundle()
            // These keys are read back in onCreateView, so a rename must be made in both places.
            args.putSerializable("participants", users)
            args.putInt("eventId", eventId)
            args.putBoolean("eventPassed", isEventPassed)

            val fragment =
                FragmentEventCampusParticipants()
            fragment.arguments = args
            return fragment
        }
    }

    // IFragmentPopBackStack interface qui doit être implémentée par l'activité/fragment pour effectuer un popBackStack manuel
    interface IFragmentPopBackStack {
        fun onPopBackStack()
    }

    /**
     * Création de la vue à afficher
     * @param inflater
     * @param container
     * @param savedInstanceState
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        var view : View = inflater.inflate(R.layout.fragment_event_campus_participants, container, false)

        // Initialisation du RecyclerView
        mRecycler = view.findViewById(R.id.recycler_participants)
        mRecycler.layoutManager = LinearLayoutManager(mContext)

        // With no arguments, mList and mAdapter stay uninitialized and the RecyclerView gets no
        // adapter.
        arguments?.apply {
            mEventId = getInt("eventId", 0)
            mIsEventPassed = getBoolean("eventPassed")
            mList = getSerializable("participants") as ArrayList<User>
            // Boolean ordering puts users whose mIsInterne is false before those where it is true.
            // Each group is then ordered by pseudo ignoring case, so external "bob" comes before
            // external "Zoe", and both come before any internal user. The sorted copy replaces
            // mList, and the list in the arguments keeps its order.
            mList = ArrayList(mList.sortedWith(compareBy<User> { it.mIsInterne }.thenBy { it.mPseudo.toLowerCase() }))

            // No listener is passed, so every participant row is built with the organizer flag
            // false.
            mAdapter = EventCampusDetailAdapter(mList, R.layout.item_users_event_campus_detail, mEventId = mEventId, mIsEventPassed = mIsEventPassed)
            mRecycler.apply {
                adapter = mAdapter
            }
        }

        return view
    }

    /**
     * @param v
     */
    override fun getAllViews(v: View) {

    }

    /**
     * Retourne le titre du fragment
     */
    override fun getTitle(): String {
        return getString(R.string.participants)
    }

    /**
     * Retourne le nom de la page pour les analytics
     */
    override fun getPageNameForAnalytics(): String {
        return getString(R.string.participants)
    }

    /**
     * Lorsque le fragment est connecté
     */
    override fun isConnected() {

    }

    /**
     * Lorsque le fragment est déconnecté
     */
    override fun notConnected() {

    }

    /**
     * Permet d'effectuer le retour en arrière lorsque l'utiisateur clique sur le bouton retour de l'app
     * @param item
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if(id == android.R.id.home) {
            // The host activity must implement IFragmentPopBackStack. It is told only after the
            // back stack has been popped.
            activity!!.supportFragmentManager.popBackStack()
            (activity as IFragmentPopBackStack).onPopBackStack()
            return true
        }
        return false
    }
}
