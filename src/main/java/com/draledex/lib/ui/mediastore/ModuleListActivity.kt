/*
 * Lists the modules of one matière in a RecyclerView. A cursor loader filtered by the id_matiere
 * extra supplies the rows. The loader callbacks copy each row into mModules and then notify the
 * adapter, which reads only that list. Tapping a row opens ModuleDetailActivity with the module's
 * database id.
 */
package com.draledex.lib.ui.mediastore

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.data.provider.Module
import com.draledex.lib.ui.mediastore.detail.ModuleDetailActivity
import com.studilib.R

/**
 * The modules of a matière (extra id_matiere, its database id; matiere_name titles the screen);
 * a tap opens the module's detail.
 */
class ModuleListActivity : MyAbstractActivity() {

    /**
     * The adapter's only data, rebuilt in full on each load.
     */
    private val mModules = ArrayList<Module>()
    private val mAdapter = Adapter()

    private val mModulesLoader = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> =
            Module.Modules.getModuleCursorLoaderFromParent(this@ModuleListActivity, null, null, null, intent.getStringExtra("id_matiere"), null)

        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
            mModules.clear()
            // The loader can deliver the same cursor again, for example after a configuration
            // change, with its position already past the end. Rewinding to -1 lets the loop below
            // start from the first row.
            data.moveToPosition(-1)
            while (data.moveToNext()) mModules.add(Module.Modules.getModuleFromCursor(data))
            mAdapter.notifyDataSetChanged()
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {
            mModules.clear()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mediastore_module_detail_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = intent.getStringExtra("matiere_name")
        findViewById<RecyclerView>(R.id.recycler_view_modules).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        // initLoader reuses an existing loader with this id, delivering its cursor again rather
        // than querying anew.
        LoaderManager.getInstance(this).initLoader(LOADER_MODULES, null, mModulesLoader)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the toolbar's up arrow is handled here. It closes the screen, and every other item
        // goes to the superclass.
        if (item.itemId != android.R.id.home) return super.onOptionsItemSelected(item)
        finish()
        return true
    }

    override fun getPageNameForAnalytics(): String = getString(R.string.GA_SCREEN_MODULE_LIST)

    /**
     * The connection and user-data hooks are left empty, so this screen does not react to them.
     */
    override fun isConnected() {}

    override fun notConnected() {}

    override fun userDataUpdated() {}

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Follows mModules, which is why each reload ends with notifyDataSetChanged.
         */
        override fun getItemCount() = mModules.size

        /**
         * The holder keeps no references, so each bind looks its views up by id.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.cellule_adapter_mediastore_module, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val module = mModules[position]
            holder.itemView.findViewById<TextView>(R.id.tv_module_title).text = module.mTitle
            holder.itemView.findViewById<TextView>(R.id.tv_module_info).text =
                getString(R.string.module_list_info, module.mProgress, module.mDuration)
            // A new listener is set on every bind, so a recycled row opens the module it now
            // shows, not the one it showed before.
            holder.itemView.setOnClickListener {
                startActivity(Intent(this@ModuleListActivity, ModuleDetailActivity::class.java)
                    .putExtra(ModuleDetailActivity.ARG_MODULE_ID, module.mDbId))
            }
        }
    }

    private companion object {
        /**
         * Identifies the module loader within this activity's LoaderManager.
         */
        const val LOADER_MODULES = 30
    }
}
