/*
 * Fragment that gets a category name, id and sub-category list through its arguments bundle,
 * restores them in onCreate, and shows the sub-category titles in a SubCategoryElephormViewMvc
 * built in onCreateView. bindData replaces the stored state and rebinds. Titles are collected on a
 * background thread and passed to the view on the UI thread. Item clicks and right swipes from the
 * view go to mListener as sub-category clicks and back swipes. reset clears the state and drops
 * the listener.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormView.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.draledex.lib.data.services.elephorm.ElephormCategory
import com.draledex.lib.ui.mediastore.elephorm.elephormView.SubCategoryElephormView
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.elephormViewMvc.SubCategoryElephormViewMvc

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SubCategoryFragmentElephorm :
    BaseElephormFragment<SubCategoryElephormViewMvc, SubCategoryElephormView.Listener, SubCategoryElephormViewMvc.Listener>(),
    SubCategoryElephormView {

    companion object  {
        private const val NAME_CATEGORY = "name_category"
        private const val ID_CATEGORY = "id_category"
        private const val LIST_SUB_CATEGORY = "list_sub_category"
        /**
         * The list is copied into an ArrayList because putParcelableArrayList only accepts that
         * type, which also requires ElephormCategory to be Parcelable.
         */
        fun newInstance(name: String, id: String, subCategoryList: List<ElephormCategory>) : SubCategoryFragmentElephorm{
            val subCategoryFragment = SubCategoryFragmentElephorm()
            val bundle = Bundle()
            bundle.putString(NAME_CATEGORY, name)
            bundle.putString(ID_CATEGORY, id)
            bundle.putParcelableArrayList(LIST_SUB_CATEGORY, ArrayList(subCategoryList))
            subCategoryFragment.arguments = bundle
            return subCategoryFragment
        }
    }
    /**
     * Filled in place and never reassigned; bindData and reset clear it before use.
     */
    val mSubCategoryList = ArrayList<ElephormCategory>(0)
    private var mCategoryId: String = ""
    private var mCategoryName: String = ""

    private var mViewMvcListener: SubCategoryElephormViewMvc.Listener = object : SubCategoryElephormViewMvc.Listener {
        override fun onItemClicked(position: Int) {
            mListener?.onSubCategoryClicked(position)
        }

        override fun onUserSwipeRight() {
            mListener?.onUserSwipedBack()
        }
    }

    override fun getMViewMvcListener(): SubCategoryElephormViewMvc.Listener = mViewMvcListener

    override fun setMViewMvcListener(viewMvcListener: SubCategoryElephormViewMvc.Listener) {
        mViewMvcListener = viewMvcListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = this.arguments
        if(arguments != null){
            //assign vars and arrays
            mCategoryId = arguments.getString(ID_CATEGORY, "")
            mCategoryName = arguments.getString(NAME_CATEGORY, "")
            // The !! throws if arguments exist but hold no sub-category list, so callers should
            // build the fragment through newInstance.
            val args = arguments.getParcelableArrayList<ElephormCategory>(LIST_SUB_CATEGORY)!!
            mSubCategoryList.addAll(args.toList())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mViewMvc = SubCategoryElephormViewMvc(inflater, container)
        return mViewMvc?.rootView
    }

    override fun bindData(title: String, id: String, list: List<ElephormCategory>) {
        mCategoryName = title
        mCategoryId = id
        mSubCategoryList.clear()
        mSubCategoryList.addAll(list)
        bindDataToViewMvc()
    }

    override fun bindDataToViewMvc() {
        // The snapshot lets the background loop read its own copy while bindData or reset clear
        // and refill mSubCategoryList on the UI thread.
        val items = ArrayList(mSubCategoryList)
        doAsync {
            val list = ArrayList<String>(0)
            for (item in items){
                list.add(item.mTitle)
            }
            uiThread {
                // With no titles the view is not rebound, so it keeps whatever it showed before.
                if (list.isNotEmpty()){
                    // If the view has not been created yet or was dropped, mViewMvc is null and
                    // the titles are discarded.
                    mViewMvc?.bindData(list)
                }
            }
        }
    }


    override fun reset() {
        super.reset()
        mSubCategoryList.clear()
        mCategoryId = ""
        mCategoryName = ""
        // Clearing the listener makes the click and swipe callbacks above do nothing until a new
        // listener is set.
        mListener = null
    }

    /**
     * Linear search that returns the index of the first entry whose mId matches, or -1. For ids
     * [a, b, c], "c" gives 2 and "d" gives -1.
     */
    override fun getItemPositionById(itemId: String): Int {
        mSubCategoryList.forEachIndexed { index, elephormCategory ->
            if (elephormCategory.mId == itemId) return index
        }
        return -1
    }
}
