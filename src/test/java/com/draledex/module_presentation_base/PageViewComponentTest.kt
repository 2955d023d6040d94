/*
 * Builds a minimal page-view stack: presenters made per page type by a factory, a
 * PageViewManagerImpl holding them, a ViewPagerAdapter, and a BasePageViewComponent over a real
 * ViewPager2. It then checks paging, back handling, state restore and the presenter lifecycle.
 * Presenters log binds and destroys and expose their registered listeners, so the tests can fire
 * page events as a page would and see which presenters exist. Both components in the first test
 * share one manager, so its count shows that destroy empties it.
 */
package com.draledex.module_presentation_base

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.draledex.module_features_base.observables.BaseObservable
import com.draledex.module_presentation_base.components.pageViewComponent.PageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageTypes
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewManagerImpl
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenterFactory
import com.draledex.module_presentation_base.components.pageViewComponent.adapters.ViewPagerAdapter
import com.draledex.module_presentation_base.components.pageViewComponent.component.BasePageViewComponent
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PageViewComponentTest {

    interface Events : PageEvents {
        fun onNext()
    }

    /**
     * The page type id is the ordinal, so FIRST, SECOND and THIRD map to ids 0, 1 and 2, matching
     * the pager positions asserted below.
     */
    enum class Pages : PageTypes {
        FIRST, SECOND, THIRD;

        override fun getId(): Int = ordinal
    }

    class PageView(inflater: LayoutInflater) : BaseObservableViewMvc<Events>(), PageViewMvc<Events> {
        init {
            setRootView(TextView(inflater.context))
        }
    }

    /**
     * registered exposes BaseObservable's listener set, which the manager fills with the listener
     * it holds; pageId is the type id the factory was asked for.
     */
    class Presenter(private val pageId: Int, private val log: MutableList<String>) : BaseObservable<Events>(), PageViewPresenter<String, Events> {
        val registered get() = listeners
        override fun initViewMvc(layoutInflater: LayoutInflater, container: ViewGroup): PageViewMvc<Events> = PageView(layoutInflater)
        override fun bindData(data: String) { log.add("bind $pageId $data") }
        override fun onAttached(dataObject: Any?) {}
        override fun onDetached() {}
        override fun destroy() { log.add("destroy $pageId") }
    }

    private val log = mutableListOf<String>()
    private val presenters = mutableListOf<Presenter>()
    private val factory = object : PageViewPresenterFactory<String, Events> {
        // Every created presenter is kept in creation order, so first() and last() give the
        // earliest and latest ones.
        override fun createPageViewPresenter(pageTypeId: Int) = Presenter(pageTypeId, log).also { presenters.add(it) }
        override fun getTypeCount() = Pages.values().size
    }

    class Adapter(inflater: LayoutInflater, manager: PageViewManagerImpl<String, Events>) : ViewPagerAdapter<String, Events>(inflater, manager)

    /**
     * mListenerAdapter turns a page's onNext into goToNextPage on the component.
     */
    class Component(activity: Activity, adapter: Adapter) : BasePageViewComponent<String, Events, Pages, BasePageViewComponent.Listener>(adapter) {
        override val mPager = ViewPager2(activity)
        val pager get() = mPager
        override val mListenerAdapter = object : Events {
            override fun onNext() = goToNextPage()
        }

        init {
            setRootView(mPager)
            activity.setContentView(mPager)
        }
    }

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val manager = PageViewManagerImpl(factory)

    private fun component() = Component(activity, Adapter(activity.layoutInflater, manager))

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun pagesMoveOnEventsAndBackStepsToTheFirstPage() {
        val component = component()
        component.initialize(Pages.FIRST, Pages.SECOND, Pages.THIRD)
        component.bindData("form")
        settle()
        assertEquals(3, component.pager.adapter!!.itemCount)

        // Firing onNext on a presenter's single listener is how a page asks to advance, here from
        // page 0 to page 1.
        presenters.first().registered.single().onNext()
        settle()
        assertEquals(1, component.pager.currentItem)
        // Firing from the last-created presenter also moves the pager, this time from 1 to 2.
        presenters.last().registered.single().onNext()
        settle()
        assertEquals(2, component.pager.currentItem)
        assertTrue(log.containsAll(listOf("bind 0 form", "bind 1 form", "bind 2 form")))

        // With allowedToQuit set, back steps one page down and returns true until page 0, where it
        // returns false. Without it, back is consumed even on the first page.
        assertTrue(component.onBackPressed(allowedToQuit = true))
        settle()
        assertEquals(1, component.pager.currentItem)
        assertTrue(component.onBackPressed(allowedToQuit = true))
        settle()
        assertEquals(0, component.pager.currentItem)
        assertFalse(component.onBackPressed(allowedToQuit = true))
        assertTrue(component.onBackPressed(allowedToQuit = false))

        // The pager is moved to page 2 without animation before saving, so the bundle records
        // position 2.
        val state = Bundle().also { component.pager.setCurrentItem(2, false); component.onSaveInstanceState(it) }
        component.destroy()
        assertTrue(log.containsAll(listOf("destroy 0", "destroy 1", "destroy 2")))
        // Destroying the component destroys every presenter and empties the shared manager.
        assertEquals(0, manager.count)

        val restored = component()
        // State is restored before initialize, and the new component opens on the saved page 2.
        restored.onRestoreInstanceState(state)
        restored.initialize(Pages.FIRST, Pages.SECOND, Pages.THIRD)
        settle()
        assertEquals(2, restored.pager.currentItem)
    }

    @Test
    fun managerKeepsOnePresenterPerPageTypeAndHandsItTheListener() {
        val events = object : Events { override fun onNext() {} }
        manager.setListener(events)
        // Initialising the same type twice reuses its presenter, so the count stays 1, and that
        // presenter holds exactly the listener set on the manager.
        manager.initPageView(Pages.SECOND.id, activity.layoutInflater, android.widget.FrameLayout(activity))
        manager.initPageView(Pages.SECOND.id, activity.layoutInflater, android.widget.FrameLayout(activity))
        assertEquals(1, manager.count)
        assertEquals(setOf(events), presenters.last().registered)

        // Clearing the manager's listener unregisters it from the presenter. Removing the page
        // then destroys only presenter 1 and leaves the manager empty.
        manager.setListener(null)
        assertTrue(presenters.last().registered.isEmpty())
        manager.onRemovedPage(Pages.SECOND.id)
        assertEquals(0, manager.count)
        assertEquals(listOf("destroy 1"), log)
    }
}
