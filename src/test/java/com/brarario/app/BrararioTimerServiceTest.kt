/*
 * Drives BrararioTimerService directly through onStartCommand, with start, pause, resume and stop
 * intents and with a null intent, as the system sends when it restarts a sticky service. The tests
 * check the notification posted under the "fg-timer" id, its inflated custom view, the events JS
 * receives, and the service's self-stop and foreground state through Robolectric's shadow. Time
 * moves two ways: real sleeps let the wall-clock end time pass, and tick() runs the main-looper
 * work the service has scheduled.
 */
package com.brarario.app

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.view.View
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class BrararioTimerServiceTest {
    /**
     * The same id that TimerNotificationTest reads, so both test classes look at one shade entry.
     */
    private val id = "fg-timer".hashCode()
    /**
     * JUnit makes a new test instance for each test, so every test starts with a freshly created
     * service.
     */
    private val service: ServiceController<BrararioTimerService> =
        Robolectric.buildService(BrararioTimerService::class.java).create()

    /**
     * Returns the service's restart mode. A null action sends a null intent, and endInMs then must
     * stay null because the intent is dereferenced. endTimeMs is an absolute wall-clock time, now
     * plus endInMs. Only START also gets the fixed title, habit name and totalMs.
     */
    private fun command(action: String?, endInMs: Long? = null, totalMs: Long = 120_000): Int {
        val intent = action?.let { Intent(it) }
        if (endInMs != null) intent!!.putExtra("endTimeMs", System.currentTimeMillis() + endInMs)
        if (action == BrararioTimerService.ACTION_START) {
            intent!!.putExtra("title", "Focus").putExtra("habitName", "Read").putExtra("totalMs", totalMs)
        }
        return service.get().onStartCommand(intent, 0, 1)
    }

    @Test
    fun startRunsTheTimerInTheForegroundUntilItCompletes() {
        launchApp()
        val events = jsEvents()
        command(BrararioTimerService.ACTION_START, endInMs = 60_000)
        val shadow = shadowOf(service.get())
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE, service.get().foregroundServiceType)
        val n = posted(id)!!
        assertSame(n, shadow.lastForegroundNotification)
        assertEquals("brarario-fg-timer", n.channelId)
        assertEquals(listOf("⏸ Pause", "⏹ Stop"), n.actions.map { it.title.toString() })
        val view = inflate(n)
        assertEquals("Focus", view.text(R.id.notification_title))
        // Progress is out of 1000: 60 s left of a 120 s total gives 500, and the few ms spent
        // before posting can pull it toward 490.
        assertTrue(view.findViewById<ProgressBar>(R.id.notification_progress).progress in 490..500)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.notification_chronometer).visibility)

        // Starts again with a 20 ms end; the 40 ms sleep lets that end pass in wall-clock time
        // before tick runs the looper's update.
        command(BrararioTimerService.ACTION_START, endInMs = 20)
        Thread.sleep(40)
        tick(1000)
        val done = posted(id)!!
        assertEquals("brarario-timer-done-native", done.channelId)
        assertEquals("Focus — Timer Complete!", inflate(done).text(R.id.complete_title))
        // Completion leaves the foreground state but keeps the done notification in the shade,
        // detached instead of removed.
        assertTrue(shadow.isForegroundStopped)
        assertFalse("detached, not removed", shadow.notificationShouldRemoved)
        assertTrue(shadow.isStoppedBySelf)
        assertEquals(listOf("onTimerComplete"), events.map { it.first })
    }

    @Test
    fun pauseAndResumeIntents() {
        command(BrararioTimerService.ACTION_START, endInMs = 200_000)
        // The remaining time is shown in whole seconds: 65,900 ms is 65 s, shown as 1:05.
        command(BrararioTimerService.ACTION_PAUSE, endInMs = 65_900)
        val paused = posted(id)!!
        val pausedView = inflate(paused)
        assertEquals("1:05 remaining", pausedView.text(R.id.notification_body))
        assertEquals(View.GONE, pausedView.findViewById<View>(R.id.notification_chronometer).visibility)
        assertEquals("▶ Resume", paused.actions[0].title)
        tick(3000)
        // While paused, ticks post nothing new, so the same object is still in the shade.
        assertSame(paused, posted(id))

        // This RESUME carries no endTimeMs extra.
        command(BrararioTimerService.ACTION_RESUME)
        val resumedView = inflate(posted(id)!!)
        assertEquals(View.VISIBLE, resumedView.findViewById<View>(R.id.notification_chronometer).visibility)
        val progress = resumedView.findViewById<ProgressBar>(R.id.notification_progress).progress
        // 65,900 of 120,000 ms left is 549 of 1000; the lower bound allows for wall-clock time
        // passing between the calls.
        assertTrue("keeps the paused end time", progress in 540..549)
    }

    @Test
    fun preCompleteFiresOncePerRunAndAgainAfterResume() {
        launchApp()
        val events = jsEvents()
        command(BrararioTimerService.ACTION_START, endInMs = 3_500)
        tick(1000)
        tick(1000)
        // With 3.5 s left, two ticks yield a single onTimerPreComplete.
        assertEquals(listOf("onTimerPreComplete"), events.map { it.first })
        // Unlike the module's resume in TimerNotificationTest, which keeps the flag, this RESUME
        // lets the event fire again.
        command(BrararioTimerService.ACTION_RESUME, endInMs = 3_500)
        tick(1000)
        assertEquals(listOf("onTimerPreComplete", "onTimerPreComplete"), events.map { it.first })
    }

    @Test
    fun stopRemovesTheTimerAndClearsItsState() {
        command(BrararioTimerService.ACTION_START, endInMs = 60_000)
        // STOP answers START_NOT_STICKY, removes the notification and stops the service; later
        // ticks post nothing.
        assertEquals(Service.START_NOT_STICKY, command(BrararioTimerService.ACTION_STOP))
        assertNull(posted(id))
        assertTrue(shadowOf(service.get()).notificationShouldRemoved)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        tick(3000)
        assertNull(posted(id))

        // Once STOP has cleared the timer, a null-intent restart also answers START_NOT_STICKY.
        assertEquals("nothing left to restore", Service.START_NOT_STICKY, command(null))
    }

    @Test
    fun nullIntentRestartRestoresARunningTimer() {
        command(BrararioTimerService.ACTION_START, endInMs = 60_000)
        val before: Notification = posted(id)!!
        // While a timer runs, a null intent answers START_STICKY and posts a new foreground
        // notification with the same title, without stopping the service.
        assertEquals(Service.START_STICKY, command(null))
        assertEquals("Focus", inflate(shadowOf(service.get()).lastForegroundNotification).text(R.id.notification_title))
        assertTrue(before !== posted(id))
        assertFalse(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun restartAfterProcessDeathRestoresTheTimerAndCompletesIt() {
        command(BrararioTimerService.ACTION_START, endInMs = 20)
        // The restarted instance never saw the START intent, so the timer it restores must come
        // from state kept outside the destroyed instance.
        service.destroy()
        // The end time passes during the sleep, so the first tick after the restore completes the
        // timer.
        Thread.sleep(40)
        val restarted = Robolectric.buildService(BrararioTimerService::class.java).create().get()
        assertEquals(Service.START_STICKY, restarted.onStartCommand(null, 0, 1))
        assertEquals("Focus", inflate(shadowOf(restarted).lastForegroundNotification).text(R.id.notification_title))
        tick(1000)
        assertEquals("Focus — Timer Complete!", inflate(posted(id)!!).text(R.id.complete_title))
        assertTrue(shadowOf(restarted).isStoppedBySelf)
    }

    @Test
    fun unknownActionsAreIgnored() {
        // An unrecognised action still answers START_STICKY, but posts nothing and does not stop
        // the service.
        assertEquals(Service.START_STICKY, command("com.brarario.app.timer.OTHER"))
        assertNull(posted(id))
        assertFalse(shadowOf(service.get()).isStoppedBySelf)
    }
}
