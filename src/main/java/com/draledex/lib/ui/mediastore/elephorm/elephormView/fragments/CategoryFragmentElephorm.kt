/*
 * Shows a list of Elephorm categories by their titles and reports item clicks and right swipes to
 * its listener. The categories come either from the fragment arguments, set by newInstance and
 * read in onCreate, or from bindData. Positions in the view match indexes in mCategoryList,
 * because titles are bound in list order.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormView.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.draledex.lib.data.services.elephorm.ElephormCategory
import com.draledex.lib.ui.mediastore.elephorm.elephormView.CategoryElephormView
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.elephormViewMvc.CategoryElephormViewMvc
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CategoryFragmentElephorm : BaseElephormFragment<CategoryElephormViewMvc, CategoryElephormView.Listener,
        CategoryElephormViewMvc.Listener>(), CategoryElephormView {


    /**
     * Index i here is item position i in the view, and both the click positions and
     * getItemPositionById rely on this.
     */
    val mCategoryList: ArrayList<ElephormCategory> = ArrayList(0)


    companion object {
        private const val LIST_CATEGORY = "list_category"

        // The list is stored as a parcelable list under LIST_CATEGORY, so onCreate can read it
        // back after the fragment is recreated.
        fun newInstance(categoryList: List<ElephormCategory>): CategoryFragmentElephorm {

            val fragment = CategoryFragmentElephorm()

            val args = Bundle().apply {
                putParcelableArrayList(LIST_CATEGORY, categoryList as ArrayList<ElephormCategory>)
            }

            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! means that any arguments bundle must contain LIST_CATEGORY.
        arguments?.let {
            val listArgs: ArrayList<ElephormCategory> = it.getParcelableArrayList(LIST_CATEGORY)!!
            mCategoryList.addAll(listArgs.toList())
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Created here so that onStart in the base class finds it and registers the listener.
        mViewMvc = CategoryElephormViewMvc(inflater, container)
        return mViewMvc?.rootView
    }


    /**
     * Titles are collected on a background thread and bound on the UI thread. An empty list skips
     * binding, so the view keeps whatever it showed before.
     */
    override fun bindDataToViewMvc() {

        doAsync {
            val arr = ArrayList<String>(0)

            for (category in mCategoryList) {
                arr.add(category.mTitle)
            }

            uiThread {
                if (arr.isNotEmpty()) {
                    mViewMvc?.bindData(arr)
                }
            }
        }

    }

    /**
     * Turns view events into listener calls: a click at position 2 becomes onCategoryClicked(2),
     * and a right swipe becomes onUserSwipedBack.
     */
    private var mViewMvcListener: CategoryElephormViewMvc.Listener = object : CategoryElephormViewMvc.Listener {
        override fun onItemClicked(position: Int) {
            mListener?.onCategoryClicked(position)
        }

        override fun onUserSwipeRight() {
            mListener?.onUserSwipedBack()
        }

    }

    override fun getMViewMvcListener(): CategoryElephormViewMvc.Listener {

        return mViewMvcListener

    }

    override fun setMViewMvcListener(viewMvcListener: CategoryElephormViewMvc.Listener) {
        mViewMvcListener = viewMvcListener
    }

    /**
     * Replaces the whole list rather than appending to it.
     */
    override fun bindData(mListCategory: List<ElephormCategory>) {
        mCategoryList.clear()
        mCategoryList.addAll(mListCategory)
        bindDataToViewMvc()
    }

    /**
     * Because the listener is cleared, setListener must be called again before events reach
     * anyone.
     */
    override fun reset() {
        super.reset()
        mCategoryList.clear()
        mListener = null
    }

    /**
     * Linear scan over mCategoryList: for ids [a, b, c], "b" gives 1 and "z" gives -1.
     */
    override fun getItemPositionById(itemId: String): Int {

        var index = 0

        for (category in mCategoryList) {

            if(category.mId == itemId) {
                return index
            }

            index++

        }

        return -1
    }
}
