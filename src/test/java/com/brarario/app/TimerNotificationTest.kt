/*
 * Tests the TimerNotification module as JS calls it through js(): start, pause, resume, cancel,
 * cancelAll and getPendingNavigation, along with the notification it posts and the events JS gets
 * back. Before each test the app is launched and an event list is attached. Time moves two ways:
 * real sleeps let the wall-clock end time pass, and tick() runs the main-looper loop, which
 * re-posts the notification each second while the timer runs. The loop stops on pause, cancel or
 * completion, which the tests detect by whether the posted object changes.
 */
package com.brarario.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.Chronometer
import android.widget.ProgressBar
import androidx.core.app.NotificationCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimerNotificationTest {
    private val id = "fg-timer".hashCode()
    private lateinit var events: MutableList<Pair<String, Any?>>

    @Before
    fun startApp() {
        launchApp()
        events = jsEvents()
    }

    /**
     * The end time is absolute wall-clock ms, and both numbers go as doubles, as JS numbers
     * arrive; start must resolve true.
     */
    private fun start(endInMs: Long, totalMs: Long, title: String = "Focus", habit: String = "Read") {
        val end = System.currentTimeMillis() + endInMs
        assertEquals(true, js("TimerNotification", "start", title, habit, end.toDouble(), totalMs.toDouble()).value)
    }

    private fun actions(n: Notification) = n.actions.map { it.title.toString() }
    private fun names() = events.map { it.first }

    @Test
    fun startPostsTheTimerAndCompletesIt() {
        start(endInMs = 60_000, totalMs = 120_000)
        val n = posted(id)!!
        assertEquals("brarario-fg-timer", n.channelId)
        assertTrue(n.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(listOf("⏸ Pause", "⏹ Stop"), actions(n))
        val view = inflate(n)
        assertEquals("Focus", view.text(R.id.notification_title))
        // While running, the body is hidden and the counting-down chronometer shows the time left.
        assertEquals(View.GONE, view.findViewById<View>(R.id.notification_body).visibility)
        val progress = view.findViewById<ProgressBar>(R.id.notification_progress)
        assertEquals(1000, progress.max)
        // 60 s left of 120 s gives 500 of the 1000 maximum; time spent before posting can pull it
        // toward 490.
        assertTrue(progress.progress in 490..500)
        val chrono = view.findViewById<Chronometer>(R.id.notification_chronometer)
        assertEquals(View.VISIBLE, chrono.visibility)
        assertTrue(chrono.isCountDown)

        tick(1000)
        // Each tick posts a new Notification object, so assertNotSame detects the refresh, and
        // assertSame below detects that it stopped.
        assertNotSame("re-posted every second", n, posted(id))

        // A new start with a 20 ms end; the 40 ms sleep lets that end pass before tick runs the
        // completing update.
        start(endInMs = 20, totalMs = 120_000)
        Thread.sleep(40)
        tick(1000)
        val done = posted(id)!!
        assertEquals("brarario-timer-done-native", done.channelId)
        // The done notification is on another channel and lacks the ongoing flag, so it can be
        // dismissed.
        assertEquals(0, done.flags and Notification.FLAG_ONGOING_EVENT)
        val doneView = inflate(done)
        assertEquals("Focus — Timer Complete!", doneView.text(R.id.complete_title))
        assertEquals("Your \"Read\" timer has finished.", doneView.text(R.id.complete_body))
        assertEquals(listOf("onTimerComplete"), names())
        tick(3000)
        assertSame("the loop ends at completion", done, posted(id))
    }

    @Test
    fun preCompleteFiresOnceInsideTheLastFiveSeconds() {
        // With 7.5 s left, one tick still leaves more than five seconds, so no event is sent.
        start(endInMs = 7_500, totalMs = 10_000)
        tick(1000)
        assertEquals(emptyList<String>(), names())
        // With 3.5 s left, two ticks send one event only.
        start(endInMs = 3_500, totalMs = 10_000)
        tick(1000)
        tick(1000)
        assertEquals(listOf("onTimerPreComplete"), names())
        // A resume with 3 s left sends nothing more: the flag survives resume, and only a new
        // start clears it.
        js("TimerNotification", "resume", (System.currentTimeMillis() + 3_000).toDouble())
        tick(1000)
        assertEquals("resume keeps the flag", listOf("onTimerPreComplete"), names())
        start(endInMs = 3_500, totalMs = 10_000)
        tick(1000)
        assertEquals("start resets it", listOf("onTimerPreComplete", "onTimerPreComplete"), names())
    }

    @Test
    fun pauseFreezesTheRemainingTimeAndResumeRunsAgain() {
        start(endInMs = 200_000, totalMs = 300_000)
        // 125,900 ms is shown in whole seconds, 125 s, as 2:05.
        js("TimerNotification", "pause", (System.currentTimeMillis() + 125_900).toDouble())
        val paused = posted(id)!!
        val view = inflate(paused)
        assertEquals("2:05 remaining", view.text(R.id.notification_body))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.notification_body).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.notification_chronometer).visibility)
        assertEquals(listOf("▶ Resume", "⏹ Stop"), actions(paused))
        tick(3000)
        assertSame("the loop is stopped", paused, posted(id))

        // Resume takes a fresh end time, brings back the chronometer and Pause, and restarts the
        // loop, as assertNotSame shows after one tick.
        js("TimerNotification", "resume", (System.currentTimeMillis() + 125_900).toDouble())
        val resumed = posted(id)!!
        assertEquals(View.VISIBLE, inflate(resumed).findViewById<View>(R.id.notification_chronometer).visibility)
        assertEquals(listOf("⏸ Pause", "⏹ Stop"), actions(resumed))
        tick(1000)
        assertNotSame(resumed, posted(id))
    }

    @Test
    fun progressAndPausedTextRules() {
        fun progressAfter(endInMs: Long, totalMs: Long): Int {
            start(endInMs, totalMs)
            return inflate(posted(id)!!).findViewById<ProgressBar>(R.id.notification_progress).progress
        }
        // A zero total gives 0, an end 90 s ahead of a 60 s total clamps to 1000, and an end 5 s
        // past gives 0.
        assertEquals("zero total", 0, progressAfter(30_000, 0))
        assertEquals("end beyond the total", 1000, progressAfter(90_000, 60_000))
        assertEquals("end passed", 0, progressAfter(-5_000, 60_000))

        // Pausing with an end already passed shows 0:00 rather than a negative time.
        js("TimerNotification", "pause", (System.currentTimeMillis() - 5_000).toDouble())
        assertEquals("0:00 remaining", inflate(posted(id)!!).text(R.id.notification_body))
    }

    @Test
    fun cancelRemovesTheTimerAndCancelAllEveryNotification() {
        start(endInMs = 60_000, totalMs = 120_000)
        assertEquals(true, js("TimerNotification", "cancel").value)
        assertNull(posted(id))
        tick(3000)
        assertNull("the loop is stopped", posted(id))
        // Resume after cancel still posts, but with an empty title, because cancel cleared the
        // stored title.
        js("TimerNotification", "resume", (System.currentTimeMillis() + 60_000).toDouble())
        assertEquals("state cleared", "", inflate(posted(id)!!).text(R.id.notification_title))

        val app = RuntimeEnvironment.getApplication()
        val nm = app.getSystemService(NotificationManager::class.java)
        // Notification 7 is posted outside the module on the same channel; cancelAll removes it as
        // well, and later ticks bring nothing back.
        nm.notify(7, NotificationCompat.Builder(app, "brarario-fg-timer").setSmallIcon(R.mipmap.ic_launcher).build())
        assertEquals(true, js("TimerNotification", "cancelAll").value)
        assertEquals(0, shadowOf(nm).size())
        tick(3000)
        assertEquals(0, shadowOf(nm).size())
    }

    @Test
    fun tapOpensTheAppWithPendingNavigationOnce() {
        start(endInMs = 60_000, totalMs = 120_000)
        // Tapping the notification starts an activity whose intent carries openTimer set to true.
        posted(id)!!.contentIntent.send()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue(opened.getBooleanExtra("openTimer", false))

        launchApp(opened)
        // Launched with that intent, getPendingNavigation answers true once; the flag is cleared
        // on reading, so the second call gives false.
        assertEquals(true, js("TimerNotification", "getPendingNavigation").value)
        assertEquals(false, js("TimerNotification", "getPendingNavigation").value)
    }

    @Test
    fun notificationButtonsReachJs() {
        start(endInMs = 60_000, totalMs = 120_000)
        // Pause and Stop are sent while running; after the pause, the first button is Resume.
        posted(id)!!.actions[0].actionIntent.send()
        posted(id)!!.actions[1].actionIntent.send()
        js("TimerNotification", "pause", (System.currentTimeMillis() + 60_000).toDouble())
        posted(id)!!.actions[0].actionIntent.send()
        tick(0)
        val app = RuntimeEnvironment.getApplication()
        // An unknown action sent to the receiver adds no event.
        app.sendBroadcast(Intent("com.brarario.app.ACTION_OTHER").setClass(app, NotificationActionReceiver::class.java))
        tick(0)

        assertEquals(listOf("onTimerNotificationAction"), names().distinct())
        // Each button reaches JS as onTimerNotificationAction, with a map whose action key names
        // the button.
        assertEquals(listOf("pause", "stop", "resume"), events.map { (it.second as Map<*, *>)["action"] })
    }
}
