/*
 * Drives the video library screens with Robolectric against the test rule's backend. Each test
 * signs in, opens the content box for facility fac-1 and follows taps from it into category lists,
 * an aggregator, the filter sheet, a video, the events by day and an event. Navigation is checked
 * by reading the intent a screen started, asserting on it, and then launching that same intent as
 * the next activity. Helpers lay the window out at a fixed size, collect every TextView in the
 * view tree and poll until a given text appears, advancing the main looper by hand where labels
 * are set late. The database singletons are cleared before each test so no channel cached by an
 * earlier test is reused.
 */
package com.solnotor.lorlalia.vod

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.filter.VodsFilterBottomSheet
import androidx.fragment.app.DialogFragment
import backend.PaymentsState
import backend.VodState
import backend.paymentsState
import backend.vod
import com.google.android.material.tabs.TabLayout
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.fninefitnesstraining.vod.R as VodR
import com.solnotor.lorlalia.vod.data.local.database.VodDatabase
import com.solnotor.lorlalia.vod.data.local.database.VodDownloadDatabase
import com.solnotor.lorlalia.vod.features.VodContentBoxActivity
import com.solnotor.lorlalia.vod.features.aggregator.AggregatorActivity
import com.solnotor.lorlalia.vod.features.event.VodEventActivity
import com.solnotor.lorlalia.vod.features.event.VodEventsActivity
import com.solnotor.lorlalia.vod.features.shared.ContentBoxView
import com.solnotor.lorlalia.vod.features.vod.VodActivity
import com.solnotor.lorlalia.vod.features.vod.VodBookmarkedActivity
import com.solnotor.lorlalia.vod.features.vod.VodsActivity
import config.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowToast
import android.os.Looper
import java.time.Duration
import java.util.Date
import testing.AppTestRule

/** The video library screens from the content box of a facility of the stand-in. */
@RunWith(RobolectricTestRunner::class)
class VodScreensTest {
    /**
     * The rule supplies the context, the backend, sign-in, activity launching, the started-intent
     * lookup and the polling waitFor that every helper here goes through.
     */
    @get:Rule
    val app = AppTestRule()

    /**
     * Set before each test from the rule's sign-in and used to read this user's bookmarks and
     * reminders back from the backend.
     */
    private lateinit var userId: String

    /**
     * Runs before each test. The database reset has to come before any screen is launched, or a
     * screen could reuse a database opened by an earlier test.
     */
    @Before
    fun signIn() {
        // Clears the static INSTANCE field of both database classes by reflection so each test
        // opens a fresh database; the null receiver in set(null, null) is what writing a static
        // field takes.
        listOf(VodDatabase::class.java, VodDownloadDatabase::class.java).forEach {
            it.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        userId = app.signIn("anna@example.com", "secret1")
        // Selects fac-1 with no name, the same facility id the content box is launched with.
        Constants.setCurrentFacility("fac-1", null)
    }

    /** Lets the screens' delayed work (button labels set 300 ms later) run. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

    /**
     * Forces a measure and layout pass at exactly 1080 by 4000 pixels so list rows are bound and
     * their texts can be read; the tall window lets a RecyclerView bind rows that a phone-sized
     * one would leave unbound.
     */
    private fun layout(activity: Activity) = activity.window.decorView.run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    /**
     * Walks the tree depth first and returns every TextView in child order, hidden ones included;
     * Buttons and EditTexts count as TextViews, and nothing below a TextView is searched since it
     * is not a ViewGroup.
     */
    private fun textViews(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lays the screen out until a view shows [text], and gives that view. */
    private fun find(activity: Activity, text: String, root: View = activity.window.decorView): TextView = try {
        // Each poll lays the window out again before searching, so rows bound since the last poll
        // are seen; the match is on the exact text, and the first view in tree order wins.
        app.waitFor { layout(activity); textViews(root).firstOrNull { it.text.toString() == text } }
    } catch (e: AssertionError) {
        // When the wait gives up, the error lists every text present and marks those not shown,
        // which tells a missing view from a hidden one.
        throw AssertionError("No \"$text\" in " + textViews(root).map { it.text.toString() + (if (it.isShown) "" else "(hidden)") })
    }

    /**
     * Launches the content box for fac-1 and returns only once the channel has loaded into it.
     */
    private fun openContentBox(): VodContentBoxActivity {
        val box = app.launch(VodContentBoxActivity::class.java,
            Intent(app.context, VodContentBoxActivity::class.java).putExtra("facilityId", "fac-1"))
        // The layout is visible before loading hides it, so the wait is for the channel's content shown in it.
        app.waitFor { box.findViewById<View>(R.id.contentBoxLayout).takeIf {
            it.visibility == View.VISIBLE && box.findViewById<ContentBoxView>(R.id.contentBox).aggregators.isNotEmpty() } }
        return box
    }

    /**
     * Checks the channel's rows, then follows a category, the categories' See all and the filter
     * sheet, each started from the same box.
     */
    @Test
    fun browseTheChannelOpenACategoryAnAggregatorAndTheFilters() {
        val box = openContentBox()
        val content = box.findViewById<ContentBoxView>(R.id.contentBox)
        // The rows are compared by label and in the order the box holds its aggregators.
        assertEquals(listOf("New videos", "Categories", "Live classes"), content.aggregators.map { it.label })
        // The HIIT video sits in the first row; it is also the video later expected to be absent
        // from the yoga and filtered lists.
        find(box, "Power HIIT")

        (find(box, "Yoga").parent as View).performClick()
        // The tap went to the clickable parent of the label; nextStarted reads the intent it
        // started without launching it, so its target and category id can be asserted first.
        val category = app.nextStarted(box)
        assertEquals(VodsActivity::class.java.name, category.component?.className)
        assertEquals("cat-yoga", category.getStringExtra("id"))
        // The intent is launched by hand to check the list it opens: a yoga video is present and
        // the HIIT video is not.
        val categoryList = app.launch(VodsActivity::class.java, category)
        find(categoryList, "Deep Stretch")
        assertTrue(textViews(categoryList.window.decorView).none { it.text == "Power HIIT" })

        // "See all" of the categories' row opens their aggregator.
        box.findViewById<View>(R.id.categorySeeAll).performClick()
        // The See all tap started the aggregator screen; launching that intent shows the HIIT
        // entry among its categories.
        val aggregator = app.launch(AggregatorActivity::class.java, app.nextStarted(box))
        find(aggregator, "HIIT")

        // The filter sheet: choose a trainer and apply; the section's list shows only that trainer's videos.
        box.findViewById<View>(R.id.filter).performClick()
        // The sheet lives in the box's own fragment manager, tagged with its class name.
        val sheet = app.waitFor { box.supportFragmentManager.findFragmentByTag(VodsFilterBottomSheet::class.java.name) as? VodsFilterBottomSheet }
        // The trainer names appear only once the sheet's content view is visible, so the wait is
        // on that view.
        val sheetView = app.waitFor { sheet.view?.takeIf { it.findViewById<View>(VodR.id.content)?.visibility == View.VISIBLE } }
        app.waitFor { textViews(sheetView).firstOrNull { it.text == "Giulia" } }!!.performClick()
        sheetView.findViewById<View>(VodR.id.filter_bt).performClick()
        // Applying the filter starts a new list screen instead of filtering in place, and its
        // filter extra is a string that contains the trainer chosen.
        val filtered = app.nextStarted(box)
        assertTrue(filtered.getStringExtra("filter")!!.contains("Giulia"))
        val list = app.launch(VodsActivity::class.java, filtered)
        // Both of that trainer's videos are listed and the HIIT video is not.
        find(list, "Morning Flow")
        find(list, "Deep Stretch")
        assertTrue(textViews(list.window.decorView).none { it.text == "Power HIIT" })
    }

    /**
     * Here the sheet belongs to the category fragment and filters that screen's own list in place;
     * no new screen is started.
     */
    @Test
    fun filterACategoryByTrainerAndDuration() {
        val box = openContentBox()
        (find(box, "Yoga").parent as View).performClick()
        val list = app.launch(VodsActivity::class.java, app.nextStarted(box))
        find(list, "Deep Stretch")
        // single fails unless the screen holds exactly one VodsCategoryFragment, whose child
        // fragment manager holds the sheet.
        val fragment = list.supportFragmentManager.fragments.single { it is vod.category.VodsCategoryFragment }
        list.findViewById<View>(R.id.filter).performClick()
        val sheet = app.waitFor { fragment.childFragmentManager.findFragmentByTag(VodsFilterBottomSheet::class.java.name) as? VodsFilterBottomSheet }
        val sheetView = app.waitFor { sheet.view?.takeIf { it.findViewById<View>(VodR.id.content)?.visibility == View.VISIBLE } }
        app.waitFor { textViews(sheetView).firstOrNull { it.text == "Giulia" } }!!.performClick()
        // The duration option is matched by its leading 20, the minutes on its label.
        app.waitFor { textViews(sheetView).firstOrNull { it.text.startsWith("20") } }!!.performClick()
        sheetView.findViewById<View>(VodR.id.filter_bt).performClick()
        // The list is asked again with the filter: only Giulia's 20-minute yoga video is left.
        find(list, "Morning Flow")
        assertTrue(textViews(list.window.decorView).none { it.text == "Deep Stretch" })
    }

    /**
     * Bookmarks a video, finds it in the bookmarked list, removes the bookmark, then taps Start
     * without any product that gives access.
     */
    @Test
    fun bookmarkAVideoSeeItInTheListAndStopAtThePurchaseGate() {
        val box = openContentBox()
        (find(box, "Power HIIT").parent.parent as View).performClick()
        // The card's title is two levels below its clickable view, hence parent.parent above.
        val opened = app.nextStarted(box)
        assertEquals(VodActivity::class.java.name, opened.component?.className)
        val video = app.launch(VodActivity::class.java, opened)
        find(video, "Short and intense")

        val bookmark = video.findViewById<View>(VodR.id.vod_bookmark_wrapper)
        val wrapper = bookmark as com.solnotor.lorlalia.ui.iconloading.IconLoadingWrapperView
        // The wrapper's module is null until the screen has bound the bookmark icon, so the first
        // tap waits for it.
        app.waitFor { wrapper.module }
        bookmark.performClick()
        // The tap is checked at the backend: the user's bookmark set must become exactly vod-2.
        app.waitFor { app.backend.vod.bookmarksOf(userId).takeIf { it == setOf("vod-2") } }
        // Launched with no extras, the bookmarked screen lists the user's bookmarks from the
        // backend.
        val bookmarked = app.launch(VodBookmarkedActivity::class.java)
        find(bookmarked, "Power HIIT")

        // Waits for the bookmarked icon and the idle state, so the second tap comes after the
        // first request has finished.
        app.waitFor { wrapper.takeIf { it.module?.drawableRes == VodR.drawable.ic_revo_bookmarked && it.state == "state_idle" } }
        find(video, "Bookmark").performClick()
        // If the bookmark stays, the error reports the wrapper's state, whether its icon reads
        // bookmarked and the latest toast.
        try { app.waitFor { app.backend.vod.bookmarksOf(userId).takeIf { it.isEmpty() } } } catch (e: AssertionError) {
            throw AssertionError("state ${wrapper.state} bookmarked ${wrapper.module?.drawableRes == VodR.drawable.ic_revo_bookmarked} ${ShadowToast.getTextOfLatestToast()}")
        }
        // Back to the state it opened with: the screen reports no bookmark change.
        app.waitFor { shadowOf(video).resultCode.takeIf { it == Activity.RESULT_CANCELED } }

        // Start: the user holds nothing that gives access, so the products to buy are offered and no player opens.
        video.findViewById<View>(VodR.id.event_action).performClick()
        // The purchase dialog is found by tag, and no started activity shows that no player
        // opened.
        app.waitFor { video.supportFragmentManager.findFragmentByTag("ProductPurchasableDialogFragment") }
        assertNull(shadowOf(video).nextStartedActivity)
    }

    @Test
    fun aVideoPaidWithCreditsAsksToSpendACreditOfTheProductByItsName() {
        // Test code: a paid 10-class pack, which covers the yoga videos with its credits.
        app.backend.paymentsState.purchases["pur-pack"] = PaymentsState.Purchase("pur-pack", userId, "prod-pack10", "active", true, "pay-pack", null, null, 10)
        val box = openContentBox()
        (find(box, "Morning Flow").parent.parent as View).performClick()
        // Launches the video screen from the intent the card's tap started.
        val video = app.launch(VodActivity::class.java, app.nextStarted(box))
        find(video, "A gentle yoga flow")
        video.findViewById<View>(VodR.id.event_action).performClick()
        // The upselling sheet appears instead of the player; its title names the product and its
        // message the one credit it uses.
        val sheet = app.waitFor { video.supportFragmentManager.findFragmentByTag("UpsellingCheckBottomSheetDialogFragment")?.view }
        assertEquals("10-class pack", sheet.findViewById<TextView>(R.id.upselling_title).text.toString())
        assertEquals("This uses 1 credit of your product.", sheet.findViewById<TextView>(R.id.upselling_message).text.toString())
        // Cancelled, the sheet leaves the button reading Start; so on a live class under way, which the pack covers too.
        (video.supportFragmentManager.findFragmentByTag("UpsellingCheckBottomSheetDialogFragment") as DialogFragment).dialog!!.cancel()
        // After the cancel the button's label is still Start.
        assertEquals("Start", video.findViewById<TextView>(VodR.id.event_action).text.toString())
        // Moves the live event's planned start one minute into the past so that the class is under
        // way when its screen opens.
        app.backend.vod.events.getValue("ev-1")["plannedStart"] = VodState.utc(Date(System.currentTimeMillis() - 60_000))
        val event = app.launch(VodEventActivity::class.java, Intent(app.context, VodEventActivity::class.java).putExtra("eventId", "ev-1"))
        val action = event.findViewById<TextView>(VodR.id.event_action)
        // The event screen sets its label after a delay, so each poll advances the looper before
        // checking for Start.
        app.waitFor { later(); action.takeIf { it.text == "Start" } }.performClick()
        // The same upselling sheet opens for the event; cancelling its dialog must leave the label
        // at Start.
        app.waitFor { (event.supportFragmentManager.findFragmentByTag("UpsellingCheckBottomSheetDialogFragment") as? DialogFragment)?.dialog }.cancel()
        assertEquals("Start", action.text.toString())
    }

    /**
     * Books a reminder for a live class, fires its alarm, checks the notification it posts, then
     * removes the reminder.
     */
    @Test
    fun eventsByDayReminderAndItsNotification() {
        // The shadow AlarmManager reports exact alarms as allowed for this test.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val box = openContentBox()
        find(box, "Live classes")
        // The live classes row's icon opens the events screen, checked before it is launched.
        box.findViewById<View>(R.id.aggregator_icon).performClick()
        val opened0 = app.nextStarted(box)
        assertEquals(VodEventsActivity::class.java.name, opened0.component?.className)
        val events = app.launch(VodEventsActivity::class.java, opened0)
        val tabs = events.findViewById<TabLayout>(VodR.id.tabs)
        // Waits for all seven tabs to exist before selecting the second one, which holds the class
        // used below.
        app.waitFor { tabs.tabCount.takeIf { it == 7 } }
        tabs.getTabAt(1)!!.select()
        val live = find(events, "Giulia")
        // The event's name is its program type.
        find(events, "Yoga class")
        // Climbs from the trainer's label to the view whose parent is the RecyclerView, that is,
        // the row itself, which takes the click.
        val row = generateSequence(live as View) { it.parent as? View }.first { it.parent is RecyclerView }
        row.performClick()
        val opened = app.nextStarted(events)
        assertEquals("ev-1", opened.getStringExtra("eventId"))

        val event = app.launch(VodEventActivity::class.java, opened)
        val action = event.findViewById<TextView>(VodR.id.event_action)
        // The layout's button already reads "Book": the wait is for the event bound to it (its tap handler set).
        app.waitFor { later(); action.takeIf { it.hasOnClickListeners() && it.text == event.getString(R.string.class_book) } }
        // The Book label's color is kept to check at the end that removing the reminder restores
        // it.
        val bookColor = action.currentTextColor
        action.performClick()
        // The reminder is stored at the backend for this user and an alarm is scheduled, after
        // which the label turns to the unbook text.
        app.waitFor { app.backend.vod.remindersOf(userId).takeIf { "ev-1" in it } }
        val alarms = shadowOf(event.getSystemService(AlarmManager::class.java))
        // nextScheduledAlarm gives the earliest pending alarm, or null when none is left, as
        // checked after unbooking.
        val alarm = app.waitFor { alarms.nextScheduledAlarm }
        app.waitFor { later(); action.takeIf { it.text == event.getString(R.string.class_unbook) } }

        // The alarm fires: its notification opens the event.
        alarm.operation!!.send()
        val notifications = shadowOf(app.context.getSystemService(NotificationManager::class.java))
        // singleOrNull keeps the wait going while no notification, or more than one, is posted.
        val posted = app.waitFor { notifications.allNotifications.singleOrNull() }
        // It is dated at the class's start, when the alarm was set to ring.
        assertEquals(alarm.triggerAtTime, posted.`when`)
        // savedIntent is the intent wrapped in the notification's PendingIntent, the one a tap
        // would start.
        val tapped = shadowOf(posted.contentIntent).savedIntent
        assertEquals(VodEventActivity::class.java.name, tapped.component?.className)
        assertEquals("ev-1", tapped.getStringExtra("eventId"))

        // A second tap on the same button removes the reminder and cancels its alarm.
        action.performClick()
        app.waitFor { app.backend.vod.remindersOf(userId).takeIf { it.isEmpty() } }
        app.waitFor { later(); action.takeIf { it.text == event.getString(R.string.class_book) } }
        assertNull(alarms.nextScheduledAlarm)
        assertEquals(bookColor, action.currentTextColor)
    }

    /**
     * The first opening loads the channel while the backend runs; with the backend stopped, a
     * second opening must still show all three rows.
     */
    @Test
    fun theChannelIsShownFromTheDatabaseWhenTheServiceIsDown() {
        openContentBox()
        app.backend.stop()
        // openContentBox returns only once the aggregators are not empty, so reaching the
        // assertion already shows the stored channel.
        val offline = openContentBox()
        assertEquals(3, offline.findViewById<ContentBoxView>(R.id.contentBox).aggregators.size)
    }
}
