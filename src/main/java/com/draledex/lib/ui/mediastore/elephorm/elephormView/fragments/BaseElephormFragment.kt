/*
 * Supplies the shared behaviour for Elephorm fragments that drive an ElephormViewMvc. Subclasses
 * create mViewMvc in onCreateView and supply its listener and an id-to-position lookup. onStart
 * registers that listener and pushes the current config, and onStop unregisters it. Selection by
 * id runs the lookup in the background and applies it on the UI thread.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormView.fragments

import android.view.View
import com.draledex.lib.abstracts.MyAbstractFragment
import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper.ElephormViewConfig
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormView
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.elephormViewMvc.ElephormViewMvc
import com.studilib.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

abstract class BaseElephormFragment<ElephormViewMvcType : ElephormViewMvc<*, ViewMvcListener>, FragmentListener : ElephormView.Listener,
        ViewMvcListener : ElephormViewMvc.Listener> : MyAbstractFragment(), ElephormView<FragmentListener> {

    /**
     * Outward listener set through setListener; it may be null, so subclasses call it with ?.
     */
    protected var mListener: FragmentListener? = null
    /**
     * Null until the subclass creates it, so every use here is null-guarded.
     */
    protected var mViewMvc: ElephormViewMvcType? = null
    protected var mViewConfig: ElephormViewConfig = ElephormViewConfig()


    /**
     * The listener is registered before the config is applied, and the config is applied on every
     * start, which covers configs set before the view existed.
     */
    override fun onStart() {
        super.onStart()
        mViewMvc?.let {
            mViewMvc!!.registerListener(getMViewMvcListener())
        }
        setUpViewMvc()
    }

    /**
     * Unregisters the object that getMViewMvcListener returns at stop time.
     */
    override fun onStop() {
        mViewMvc?.let {
            mViewMvc!!.unregisterListener(getMViewMvcListener())
        }

        super.onStop()
    }

    override fun setListener(listener: FragmentListener?) {
        mListener = listener
    }

    override fun setViewConfiguration(viewConfig: ElephormViewConfig) {
        // Configs with equal hash codes count as unchanged and skip the re-setup.
        if (mViewConfig.hashCode() == viewConfig.hashCode()) return
        mViewConfig = viewConfig
        setUpViewMvc()
    }

    override fun getViewConfiguration(): ElephormViewConfig {
        return mViewConfig
    }

    /**
     * This does nothing while mViewMvc is null; the stored config is applied later from onStart.
     */
    protected fun setUpViewMvc() {
        mViewMvc?.let {
            mViewMvc!!.setViewConfig(mViewConfig)
        }
    }

    abstract fun bindDataToViewMvc()

    abstract fun getMViewMvcListener(): ViewMvcListener

    abstract fun setMViewMvcListener(viewMvcListener: ViewMvcListener)

    /**
     * Looks up the item position in the background, then selects it on the UI thread if found.
     */
    override fun selectItem(itemId: String) {

        doAsync {
            val itemPosition = getItemPositionById(itemId)

            // -1 is the not-found result of getItemPositionById, and in that case nothing is
            // selected.
            if (itemPosition != -1) {

                uiThread {
                    mViewMvc?.selectItem(itemPosition)
                }
            }
        }

    }

    abstract fun getItemPositionById(itemId: String): Int

    override fun unSelectCurrentItem() {
        mViewMvc?.let {
            mViewMvc!!.unSelectCurrentItem()
        }
    }

    override fun reset() {
        mViewMvc?.let {
            mViewMvc!!.reset()
        }
    }


    override fun getAllViews(v: View) {

    }

    /**
     * This is the fragment's own view, which is null before onCreateView or after onDestroyView.
     */
    override fun getRootView(): View? {
        return view
    }

    override fun getTitle(): String {
        return ""
    }

    override fun getPageNameForAnalytics(): String {
        return getString(R.string.GA_SCREEN_SERVICES_ELEPHORM)
    }

    override fun isConnected() {

    }

    override fun notConnected() {

    }
}
