/*
 * Drives a drill-down of stacked panels for category, sub-category and courses inside a container
 * that a subclass supplies. Each bind call first removes every panel stacked after its own type.
 * It then reuses or builds the panel and its wrapping view group, binds the data, and either
 * attaches the panel as new or treats it as an update, keeping the parent panel's selection in
 * step. The maps keyed by ViewType and the ordered mViewList are shared state kept in step by
 * onAddView and removeViewFromLists, and the list order drives the size each panel gets in
 * resizeContainer. Removals can be delayed, and a per-type token lets a later bind cancel a
 * removal that is still pending.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.draledex.lib.data.services.elephorm.ElephormCategory
import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper.ElephormViewConfig
import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper.SizeViewType
import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper.ViewType
import com.draledex.lib.ui.mediastore.elephorm.elephormView.CategoryElephormView
import com.draledex.lib.ui.mediastore.elephorm.elephormView.CoursesElephormView
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormView
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormViewProvider
import com.draledex.lib.ui.mediastore.elephorm.elephormView.SubCategoryElephormView
import com.studilib.R

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Listens to all three panel kinds, so clicks inside the panels come back through the click
 * methods at the end of this class and are forwarded to both listeners.
 */
abstract class BaseElephormViewManager(
  protected val mContext: Context,
  private val mElephormViewProvider: ElephormViewProvider,
  private var mEventsListener: ViewManagerEvents? = null) :
        ElephormViewManager,
        SubCategoryElephormView.Listener,
        CoursesElephormView.Listener,
        CategoryElephormView.Listener {

  protected val mIsTablet = mContext.resources.getBoolean(R.bool.isTablet)
  /**
   * Zero or less removes panels at once; a positive value waits that many milliseconds off the
   * main thread before removing.
   */
  protected var mRemovingViewDelay: Long = 0

  protected val mViewTypeToElephormViewMapper: HashMap<ViewType, ElephormView<*>> = hashMapOf()
  protected val mViewTypeToTitle: HashMap<ViewType, String> = hashMapOf()
  protected val mViewTypeToViewGroupMapper: HashMap<ViewType, ViewGroup> = hashMapOf()
  /**
   * Order in which panels were attached, with the root first; the index here is what
   * getSizeViewTypeByIndex receives and what child and parent lookups rely on.
   */
  protected val mViewList: ArrayList<ViewType> = arrayListOf()
  /**
   * Initial capacity of 3, one entry per panel type in use.
   */
  protected val mViewTypeToSizeViewType: HashMap<ViewType, SizeViewType> = HashMap(3)
  /**
   * Per-type counter bumped on every bind and every scheduled delayed removal; a delayed removal
   * goes ahead only if the counter still holds the value taken when it was scheduled.
   */
  private val mRemovalTokens: HashMap<ViewType, Int> = hashMapOf()

  protected var mListener: ElephormViewManager.Listener? = null

  abstract val mContainer: ViewGroup

  override fun onResume() {}

  override fun onStart() {}

  override fun onStop() {}

  /**
   * Runs from onBackClicked when at most one panel is left; it drops the navigation listener and
   * all panels but keeps the removal tokens and the events listener.
   */
  protected open fun onDestroy() {
    mListener = null

    mContainer.removeAllViews()

    mViewTypeToElephormViewMapper.clear()
    mViewTypeToViewGroupMapper.clear()
    mViewTypeToTitle.clear()
    mViewList.clear()
    mViewTypeToSizeViewType.clear()
  }

  override fun setListener(listener: ElephormViewManager.Listener?) {
    mListener = listener
  }

  override fun setEventsListener(listener: ViewManagerEvents?) {
    mEventsListener = listener
  }

  override fun bindCategoryView(title: String, categoryList: List<ElephormCategory>) {
    val viewType = ViewType.CATEGORY

    // Binding the root panel clears every panel after it, so a fresh category list restarts the
    // drill-down.
    removeAllChildViewsOf(viewType)

    val view = getOrCreateViewGroupForView(viewType)

    val elephormView = getElephormView<CategoryElephormView>(viewType)

    doIfNotNull(mEventsListener) { listener ->
      listener.onBeforeBindingDataToView(mContainer, view, elephormView)
    }

    // toList hands the panel a new list, so later changes to the caller's list do not reach it.
    elephormView.bindData(categoryList.toList())
    elephormView.setListener(this)

    doIfNotNull(mEventsListener) { listener ->
      listener.onAfterDataBindToView(mContainer, view, elephormView)
    }

    // The root panel has no parent to select, so null and an empty id are passed.
    manageView(view, elephormView, viewType, title, null, "")
  }

  override fun setRemovingViewDelay(durationInMillis: Long) {
    mRemovingViewDelay = durationInMillis
  }

  override fun bindSubCategoryView(title: String, id: String, subCategoryList: List<ElephormCategory>) {
    val viewtype = ViewType.SUB_CATEGORY
    val parentView = ViewType.CATEGORY

    removeAllChildViewsOf(viewtype)

    val view = getOrCreateViewGroupForView(viewtype)
    // Null when no category panel is registered; manageView then skips the parent selection.
    val view2 = mViewTypeToElephormViewMapper[parentView]

    val elephormView = getElephormView<SubCategoryElephormView>(viewtype)

    doIfNotNull(mEventsListener) { listener ->
      listener.onBeforeBindingDataToView(mContainer, view, elephormView)
    }

    elephormView.bindData(title, id, subCategoryList.toList())
    elephormView.setListener(this)

    doIfNotNull(mEventsListener) { listener ->
      listener.onAfterDataBindToView(mContainer, view, elephormView)
    }

    // id is the item marked as selected in the category panel.
    manageView(view, elephormView, viewtype, title, view2, id)
  }

  override fun bindCoursesView(title: String, id: String) {
    val viewtype = ViewType.COURSES
    val parentView = ViewType.SUB_CATEGORY

    // With [CATEGORY, SUB_CATEGORY, COURSES] registered, nothing follows COURSES, so no panel is
    // removed here.
    removeAllChildViewsOf(viewtype)

    val view = getOrCreateViewGroupForView(viewtype)
    val view2 = mViewTypeToElephormViewMapper[parentView]

    val elephormView = getElephormView<CoursesElephormView>(viewtype)

    doIfNotNull(mEventsListener) { listener ->
      listener.onBeforeBindingDataToView(mContainer, view, elephormView)
    }

    elephormView.bindData(title, id)
    elephormView.setListener(this)

    doIfNotNull(mEventsListener) { listener ->
      listener.onAfterDataBindToView(mContainer, view, elephormView)
    }

    manageView(view, elephormView, viewtype, title, view2, id)
  }

  /**
   * Chooses between first attach and update by checking whether the panel's root view already sits
   * in viewGroup. A reused panel still attached there takes the update path.
   */
  private fun manageView(viewGroup: ViewGroup, view: ElephormView<*>, viewType: ElephormHelper.ViewType, title: String, parentView: ElephormView<*>?, parentItemId: String) {
    // The panel must expose a root view; a null here throws NullPointerException.
    val rootView = view.rootView!!
    val currentParent = rootView.parent

    if (viewGroup != currentParent) {
      doIfNotNull(mEventsListener) { listener ->
        listener.onBeforeAddingViewToViewGroup(mContainer, viewGroup, view)
      }

      viewGroup.addView(view.rootView!!)

      // Registration comes after addView, and onAddView resizes every panel for the new count.
      onAddView(viewGroup, view, viewType, title)

      doIfNotNull(mEventsListener) { listener ->
        listener.onAfterViewAddedToViewGroup(mContainer, viewGroup, view)
      }

      doIfNotNull(mEventsListener) { listener ->
        listener.onBeforeToUpdateView(mContainer, viewGroup, view)
      }

      doIfNotNull(parentView) { v ->
        v.selectItem(parentItemId)
      }

      doIfNotNull(mEventsListener) { listener ->
        listener.onAfterViewUpdated(mContainer, viewGroup, view)
      }
    } else {
      doIfNotNull(mEventsListener) { listener ->
        listener.onBeforeToUpdateView(mContainer, viewGroup, view)
      }

      onUpdateView(viewGroup, view, viewType, title)

      // Clearing first moves the parent's selection from the old item to parentItemId.
      doIfNotNull(parentView) { v ->
        v.unSelectCurrentItem()
      }

      doIfNotNull(parentView) { v ->
        v.selectItem(parentItemId)
      }

      doIfNotNull(mEventsListener) { listener ->
        listener.onAfterViewUpdated(mContainer, viewGroup, view)
      }
    }
  }

  /**
   * Recomputes each panel's size from its position and the current count. For example, with two
   * panels the subclass is asked for index 0 of 2 and index 1 of 2. The result is stored before
   * the config is applied.
   */
  private fun resizeContainer() {
    if (mViewList.isEmpty()) {
      return
    }

    for ((index, type) in mViewList.withIndex()) {
      // The !! relies on mViewList and both maps holding the same types, which onAddView and
      // removeViewFromLists maintain.
      val viewGroup = mViewTypeToViewGroupMapper[type]!!
      val view = mViewTypeToElephormViewMapper[type]!!

      val sizeViewType = getSizeViewTypeByIndex(index, mViewList.size)

      val config = getViewConfig(type, sizeViewType)

      doIfNotNull(mEventsListener) { listener ->
        listener.onBeforeResizingView(mContainer, viewGroup, view, sizeViewType)
      }

      mViewTypeToSizeViewType[type] = sizeViewType
      view.setViewConfiguration(config)

      onContainerChanged(viewGroup, sizeViewType)

      doIfNotNull(mEventsListener) { listener ->
        listener.onAfterViewResized(mContainer, viewGroup, view, sizeViewType)
      }
    }
  }

  protected abstract fun getSizeViewTypeByIndex(index: Int, count: Int): SizeViewType

  protected abstract fun getViewConfig(viewType: ViewType, sizeViewType: SizeViewType): ElephormViewConfig

  @Suppress("UNCHECKED_CAST")
  private fun <ElephormViewType : ElephormView<*>> getElephormView(viewType: ViewType): ElephormViewType {
    val view: ElephormView<*>?

    val item = mViewTypeToElephormViewMapper[viewType]

    if (item != null) {
      view = item
      // A reused panel is reset so the coming bind starts from empty state.
      view.reset()
    } else {
      view = mElephormViewProvider.buildView(viewType)
    }

    return view as ElephormViewType
  }

  private fun nextRemovalToken(viewType: ViewType): Int {
    // Starts at 1. For example, a bind sets 1, a scheduled removal takes 2, and a rebind before
    // the delay ends sets 3, so that removal is skipped.
    val token = (mRemovalTokens[viewType] ?: 0) + 1
    mRemovalTokens[viewType] = token
    return token
  }

  private fun getOrCreateViewGroupForView(viewType: ViewType): ViewGroup {
    // Bumping here cancels any delayed removal of this type still waiting, so rebinding a panel
    // that is about to go keeps it.
    nextRemovalToken(viewType)
    // The return inside let leaves the function with the existing group, so only a newly created
    // group is made visible and added to mContainer below.
    val viewGroup = mViewTypeToViewGroupMapper[viewType]?.let { return it }
            ?: CreateViewGroup()

    viewGroup.visibility = View.VISIBLE
    mContainer.addView(viewGroup)

    return viewGroup
  }

  protected abstract fun CreateViewGroup(): ViewGroup

  // Removes every view stacked after the given one, starting from the last
  private fun removeAllChildViewsOf(viewType: ViewType) {
    if (mViewList.isEmpty()) {
      return
    }

    // Works on a copy because removeView can shrink mViewList through onRemoveView while the loop
    // runs.
    val views = ArrayList(mViewList.toList())

    val targetIndex = views.indexOf(viewType)

    if (targetIndex == -1) {
      return
    }

    try {
      // For [CATEGORY, SUB_CATEGORY, COURSES] and target CATEGORY, index 2 is removed and then
      // index 1.
      for (i in views.size - 1 downTo (targetIndex + 1)) {
        removeView(views[i])
      }
    } finally {
      views.clear()
    }
  }

  /**
   * A closed panel leaves its parent without a selection. A closed sub-category reports the
   * category as unselected, closed courses report the sub-category, and a closed category reports
   * nothing.
   */
  private fun notifyViewClosed(viewType: ViewType) {
    when (viewType) {
      ViewType.SUB_CATEGORY -> {
        doIfNotNull(mListener) { listener ->
          listener.onCategoryUnselected()
        }
      }

      ViewType.COURSES -> {
        doIfNotNull(mListener) { listener ->
          listener.onSubCategoryUnselected()
        }
      }

      else -> {
      }
    }
  }

  /**
   * Does nothing when no group is registered for viewType.
   */
  private fun removeView(viewType: ViewType) {
    val viewGroup = mViewTypeToViewGroupMapper[viewType]
    val view = mViewTypeToElephormViewMapper[viewType]

    if (viewGroup != null) {
      doIfNotNull(mEventsListener) { listener ->
        listener.onBeforeRemovingView(mContainer, viewGroup, view)
      }

      if (mRemovingViewDelay > 0) {
        val token = nextRemovalToken(viewType)
        doAsync {
          // Waits off the main thread; uiThread then runs the removal on the main thread.
          Thread.sleep(mRemovingViewDelay)

          uiThread {
            // A bind of this type after the removal was scheduled keeps the view.
            if (mRemovalTokens[viewType] != token) return@uiThread
            // The parent is unselected before doRemoveView because that lookup needs viewType
            // still present in mViewList.
            unselectParentViewOf(viewType)
            doRemoveView(viewGroup, view, viewType)
          }
        }
      } else {
        unselectParentViewOf(viewType)
        doRemoveView(viewGroup, view, viewType)
      }
    }
  }

  /**
   * Resets the panel, detaches its group from mContainer and empties the group, then onRemoveView
   * updates the shared state.
   */
  private fun doRemoveView(viewGroup: ViewGroup, view: ElephormView<*>?, viewType: ViewType) {
    view?.reset()

    mContainer.removeView(viewGroup)
    viewGroup.removeAllViews()

    doIfNotNull(mEventsListener) { listener ->
      listener.onAfterViewRemoved(mContainer, viewGroup, view)
    }

    onRemoveView(viewType)
  }

  private fun onAddView(viewGroup: ViewGroup, elephormView: ElephormView<*>, viewType: ViewType, title: String) {
    mViewTypeToElephormViewMapper[viewType] = elephormView
    mViewTypeToViewGroupMapper[viewType] = viewGroup
    mViewTypeToTitle[viewType] = title

    // Appending puts the new panel last, so it gets the highest index when sizes are assigned.
    mViewList.add(viewType)
    resizeContainer()
    notifyViewTitleChanged()
  }

  protected abstract fun onContainerChanged(viewGroup: ViewGroup, sizeViewType: SizeViewType)

  /**
   * Only the title changes, so no resize is needed because the panel count stays the same.
   */
  private fun onUpdateView(viewGroup: ViewGroup, view: ElephormView<*>, viewType: ViewType, title: String) {
    mViewTypeToTitle[viewType] = title

    notifyViewTitleChanged()
  }

  private fun onRemoveView(viewType: ViewType) {
    removeViewFromLists(viewType)

    // The remaining panels are resized for the smaller count before the listeners hear of the
    // close.
    resizeContainer()
    notifyViewClosed(viewType)
    notifyViewTitleChanged()
  }

  private fun removeViewFromLists(viewType: ViewType) {
    mViewList.remove(viewType)
    mViewTypeToViewGroupMapper.remove(viewType)
    mViewTypeToElephormViewMapper.remove(viewType)
    mViewTypeToTitle.remove(viewType)
    mViewTypeToSizeViewType.remove(viewType)
  }

  private fun unselectParentViewOf(viewType: ViewType) {
    if (mViewList.isEmpty()) {
      return
    }

    // indexOf gives -1 for an unregistered type, which becomes -2 and returns below, as does the
    // first panel at index 0.
    val index = mViewList.indexOf(viewType) - 1
    if (index < 0) {
      return
    }

    val type = mViewList[index]

    val presenter = mViewTypeToElephormViewMapper[type]
    presenter?.unSelectCurrentItem()
  }

  protected abstract fun notifyViewTitleChanged()

  /**
   * Returns false when the back press is not consumed: with one panel or none, everything is torn
   * down and the caller handles back. Otherwise the last panel is removed, at once or after the
   * delay, and true is returned.
   */
  override fun onBackClicked(): Boolean {
    if (mViewList.size <= 1) {
      onDestroy()

      return false
    }

    mViewList.lastOrNull()?.let {
      removeView(it)
      return true
    }

    return false
  }

  override fun onCategoryClicked(position: Int) {
    doIfNotNull(mEventsListener) { listener ->
      val viewGroup = mViewTypeToViewGroupMapper[ViewType.SUB_CATEGORY]
      val elephormView = mViewTypeToElephormViewMapper[ViewType.SUB_CATEGORY]

      listener.onCategoryClicked(mContainer, viewGroup, elephormView)
    }

    doIfNotNull(mListener) { listener ->
      listener.onCategoryClicked(position)
    }
  }

  override fun onSubCategoryClicked(position: Int) {
    doIfNotNull(mEventsListener) { listener ->
      val viewGroup = mViewTypeToViewGroupMapper[ViewType.COURSES]
      val elephormView = mViewTypeToElephormViewMapper[ViewType.COURSES]

      listener.onSubCategoryClicked(mContainer, viewGroup, elephormView)
    }

    doIfNotNull(mListener) { listener ->
      listener.onSubCategoryClicked(position)
    }
  }

  override fun onCourseClicked(mEan13: String, position: Int) {
    doIfNotNull(mEventsListener) { listener ->
      listener.onCoursesClicked(mContainer)
    }

    doIfNotNull(mListener) { listener ->
      listener.onCourseClicked(mEan13)
    }
  }

  /**
   * A swipe back is only reported to the listeners; unlike onBackClicked, no panel is removed
   * here.
   */
  override fun onUserSwipedBack() {
    doIfNotNull(mEventsListener) { listener ->
      listener.onBackClicked(mContainer)
    }

    doIfNotNull(mListener) { listener ->
      listener.onSwipedBack()
    }
  }
}
