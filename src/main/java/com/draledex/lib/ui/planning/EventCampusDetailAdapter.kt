package com.draledex.lib.ui.planning

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.ui.planning.holder.AttachedFilesHolder
import com.draledex.lib.ui.planning.holder.EventCampusDetailHolder
import com.draledex.lib.ui.planning.holder.ParticipantHolder
import com.studilib.R

/**
 * Adaptater permettant d'afficher une liste de participants ou de fichiers pour un évènement Studi
 * dans le détail de l'évènement.
 *
 * @param mEventList Liste des participants ou fichiers à afficher.
 * @param mLayoutId Layout à afficher. Peut être égal à R.layout.item_users_event_campus_detail pour les participants, ou R.layout.item_files_event_campus_detail pour les fichiers
 * @param mEventCampusDetailListener Listener permettant de savoir si l'utilisateur connecté est l'organisateur de l'évènement
 * @param mEventId ID de l'évènement, nécessaire à l'affichage du layout des participants.
 * @param mIsEventPassed Permet d'indiquer si l'évènement est passé (true) ou à venir (false), nécessaire à l'affichage du layout des participants.
 */
class EventCampusDetailAdapter(private val mEventList : ArrayList<*>,
                               private val mLayoutId : Int,
                               private val mEventCampusDetailListener : IEventCampusDetailListener? = null,
                               private val mEventId : Int? = null,
                               private val mIsEventPassed : Boolean? = false) : RecyclerView.Adapter<EventCampusDetailHolder>() {

    // Interface permettant de savoir si l'utilisateur connecté organise l'évènement
    interface IEventCampusDetailListener {
        fun isUserEventOwner(): Boolean // Renvoie true si l'utilisateur connecté est l'orgnaisateur de l'évènement
    }

    /**
     * Affiche l'élément dans la liste
     * @param holder
     * @param position
     */
    override fun onBindViewHolder(holder: EventCampusDetailHolder, position: Int) {
        // A null entry in mEventList throws here, so the list must hold only non-null items.
        val item = mEventList[position]!!
        holder.bindView(item)
    }

    /**
     * Création de la vue de la ligne
     * @param parent
     * @param viewType
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventCampusDetailHolder {
        // The holder kind depends only on mLayoutId: every layout other than the files one gets a
        // ParticipantHolder.
        val holder = if(mLayoutId == R.layout.item_files_event_campus_detail) {
            val v = LayoutInflater.from(parent.context).inflate(mLayoutId, parent, false)
            AttachedFilesHolder(v, parent.context)
        } else {
            // A missing listener, or one that does not return true, counts as not organizer.
            val isOrganizer = when(mEventCampusDetailListener?.isUserEventOwner()) {
                true -> true
                else -> false
            }

            val v = LayoutInflater.from(parent.context).inflate(mLayoutId, parent, false)
            // Participant layouts need mEventId and mIsEventPassed set. A null in either throws
            // NullPointerException when the first row is created.
            ParticipantHolder(v, parent.context, isOrganizer, mEventId!!, mIsEventPassed!!)
        }

        return holder
    }

    /**
     * Retourne le nombre d'éléments dans la liste
     */
    override fun getItemCount(): Int {
        return mEventList.size
    }
}
