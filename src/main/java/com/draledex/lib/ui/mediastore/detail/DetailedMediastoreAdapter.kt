package com.draledex.lib.ui.mediastore.detail

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.data.provider.Resource
import com.draledex.lib.data.provider.Theme
import com.draledex.lib.services.downloads.DocumentDownloadService
import com.draledex.lib.ui.mediastore.detail.holder.ClosedThemeHolder
import com.draledex.lib.ui.mediastore.detail.holder.ResourceHolder
import com.draledex.lib.ui.mediastore.detail.holder.SectionTypeHolder
import com.draledex.lib.ui.mediastore.detail.holder.ThemeHolder
import com.studilib.R

import java.util.ArrayList

/**
 * A Class for representing an existing adapter of a subject's mediastore this class
 */
internal class DetailedMediastoreAdapter
    (
        dataset: ArrayList<Any>,
        private val mContext: Context,
        private val mInflater: LayoutInflater
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mDownloadService: DocumentDownloadService? = null

    private var mData: ArrayList<Any> = dataset
    // Share the DocumentDownloadService Reference with all Holders
    private val mConnection = object : ServiceConnection {
        // The context given to the adapter must implement IDownloadServiceListener, or this cast
        // throws. The listener runs only after mDownloadService is set, so it can already read the
        // service.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as DocumentDownloadService.DocumentDownloadServiceBinder
            this@DetailedMediastoreAdapter.mDownloadService = binder.service

            (mContext as IDownloadServiceListener).onInitDownloadService()
        }

        // Holders created after this point receive null.
        override fun onServiceDisconnected(className: ComponentName) {
            this@DetailedMediastoreAdapter.mDownloadService = null
        }
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            // viewType is always a Category ordinal from getItemViewType, so reordering Category
            // stays consistent on both sides.
            viewType == Category.THEME_TYPE.ordinal -> {
                val view = mInflater.inflate(R.layout.cellule_adapter_mediastore_theme_detail, parent, false)
                ThemeHolder(view, mContext)
            }
            viewType == Category.RESOURCE_TYPE.ordinal -> {
                val view = mInflater.inflate(R.layout.cellule_adapter_mediastore_resource_cp, parent, false)
                // The service reference is copied at creation, so holders built before
                // onServiceConnected keep null. The context must be an AppCompatActivity.
                ResourceHolder(view, (mContext as AppCompatActivity), mDownloadService)
            }
            viewType == Category.SECTION_TYPE.ordinal -> {
                val view = mInflater.inflate(R.layout.cellule_adapter_mediastore_resources_header, parent, false)
                SectionTypeHolder(view)
            }
            viewType == Category.CLOSED_THEME_TYPE.ordinal -> {
                val view = mInflater.inflate(R.layout.cellule_adapter_mediastore_theme_closed, parent, false)
                ClosedThemeHolder(view, mContext)
            }
            else -> throw RuntimeException("DetailedMediastoreAdapter - onCreateViewHolder(): Unknown Category type: $viewType type index")

        }
    }


    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * @param position ==> order in the list, starts from 0
     * @param holder   ==> The Custom ViewHolder that will render Subject data
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Associate the item's view, depending on its type, with the holder
        if (mData[position] is Theme) {
            // These branches must follow the same type tests as getItemViewType, so each cast
            // meets the holder type created for that position.
            val vh = holder as ThemeHolder
            vh.bindView(mData[position] as Theme)
        } else if (mData[position] is EmptyTheme) {
            val vh = holder  as ClosedThemeHolder
            vh.bindView(mData[position] as EmptyTheme)
        } else if (mData[position] is Resource) {
            val vh = holder as ResourceHolder
            vh.bindView(mData[position] as Resource)
        } else {
            // Any item that is not a Theme, EmptyTheme or Resource is cast to String, and other
            // types throw here.
            val vh = holder as SectionTypeHolder
            vh.bindView(mData[position] as String)
        }
    }

    // Used to know the current position's type
    override fun getItemViewType(position: Int): Int {
        // Every unmatched type falls back to SECTION_TYPE.
        return when (mData[position]) {
            is Theme -> Category.THEME_TYPE.ordinal
            is EmptyTheme -> Category.CLOSED_THEME_TYPE.ordinal
            is Resource -> Category.RESOURCE_TYPE.ordinal
            else -> Category.SECTION_TYPE.ordinal
        }
    }

    internal enum class Category {
        THEME_TYPE,
        CLOSED_THEME_TYPE,
        SECTION_TYPE,
        RESOURCE_TYPE
    }


    /** Change currently used dataset
     * @param data  new data to set up
     */
    internal fun setData(data: ArrayList<Any>) {
        // No change notification is sent here, so the list only redraws once the adapter is
        // notified.
        mData = data
    }

    internal fun doBindDownloadService() {
        // Connect the current Activity to his DownloadService
        val serviceIntent = Intent(mContext, DocumentDownloadService::class.java)
        // Binding is asynchronous, so mDownloadService stays null until onServiceConnected runs.
        mContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE)
    }

    // Android's unbindService throws IllegalArgumentException for a connection that is not bound,
    // so call this only after doBindDownloadService.
    internal fun doUnbindDownloadService() {
        // Disconnect the current Activity to his DownloadService
        mContext.unbindService(mConnection)
    }

    // Implemented by the context passed to the adapter.
    interface IDownloadServiceListener {
        fun onInitDownloadService()
    }

}
