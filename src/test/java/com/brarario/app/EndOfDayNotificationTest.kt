/*
 * Tests the EndOfDayNotification module and its two receivers against Robolectric's AlarmManager.
 * schedule stores the fire times and a midnight in shared preferences and arms alarms; a fired
 * alarm posts a countdown to midnight, and the midnight alarm removes it. Boot broadcasts re-arm
 * what is stored. Each test launches the app first, so js() has a React context, and records now
 * right after, so every time is an offset from the test's start.
 */
package com.brarario.app

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.os.SystemClock
import android.widget.Chronometer
import com.facebook.react.bridge.JavaOnlyArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class EndOfDayNotificationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarmManager = app.getSystemService(AlarmManager::class.java)
    private val alarms: ShadowAlarmManager = shadowOf(alarmManager)
    private val id = "end-of-day-warning".hashCode()
    private val hour = 3_600_000L
    private var now = 0L

    @Before
    fun startApp() {
        launchApp()
        now = System.currentTimeMillis()
    }

    /**
     * Passes the fire times as a JS array and midnight as a double, as JS numbers arrive, and
     * returns the value the promise resolved with.
     */
    private fun schedule(midnight: Long, vararg fireAt: Any?): Any? =
        js("EndOfDayNotification", "schedule", JavaOnlyArray.of(*fireAt), midnight.toDouble(), "Log today", "body").value

    /**
     * Sorted, so the order in which alarms were set does not matter.
     */
    private fun armed() = alarms.scheduledAlarms.map { it.triggerAtMs }.sorted()
    /**
     * single fails unless exactly one alarm is due at that time.
     */
    private fun fire(at: Long) = alarms.fireAlarm(alarms.scheduledAlarms.single { it.triggerAtMs == at })

    /** AlarmManager forgets every alarm on a reboot. */
    private fun reboot() = alarms.scheduledAlarms.toList().forEach { alarmManager.cancel(it.operation) }

    @Test
    fun scheduleStoresAndArmsFutureTimesWithTheMidnightDismiss() {
        val first = (now + hour).toDouble()
        val second = (now + 2 * hour).toDouble()
        // Of the six entries only the three numbers count; "noon", null and true are dropped. The
        // two future times are armed, plus the midnight alarm, while the past time is stored too,
        // in the given order, comma-joined.
        assertEquals(3, schedule(now + 3 * hour, first, "noon", null, second, (now - hour).toDouble(), true))
        assertEquals(listOf(now + hour, now + 2 * hour, now + 3 * hour), armed())
        val prefs = app.getSharedPreferences("brarario_end_of_day_alarms", 0)
        assertEquals("${now + hour},${now + 2 * hour},${now - hour}", prefs.getString("fire_times", null))
        assertEquals(now + 3 * hour, prefs.getLong("midnight_ms", 0))
    }

    @Test
    fun fireShowsTheCountdownToMidnightAndTheDismissRemovesIt() {
        val midnight = now + 3 * hour
        schedule(midnight, (now + hour).toDouble())
        fire(now + hour)
        // tick(0) runs what is already due on the main looper, so the receiver's work is done
        // before the shade is read.
        tick(0)
        val n = posted(id)!!
        assertEquals("brarario-end-of-day", n.channelId)
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
            app.getSystemService(NotificationManager::class.java).getNotificationChannel(n.channelId).importance)
        val view = inflate(n)
        assertEquals(" · Log today", view.text(R.id.end_of_day_title_suffix))
        val chrono = view.findViewById<Chronometer>(R.id.end_of_day_chronometer)
        assertTrue(chrono.isCountDown)
        val toMidnight = midnight - System.currentTimeMillis()
        // A countdown chronometer's base is on the elapsedRealtime clock, so it should equal
        // elapsedRealtime plus the time left to midnight, within a second.
        assertTrue(abs(chrono.base - SystemClock.elapsedRealtime() - toMidnight) < 1000)

        fire(midnight)
        tick(0)
        assertNull(posted(id))
    }

    @Test
    fun cancelAllDisarmsClearsAndRemoves() {
        schedule(now + 3 * hour, (now + hour).toDouble(), (now + 2 * hour).toDouble())
        fire(now + hour)
        tick(0)
        // cancelAll resolves true, disarms both the fire time still pending and the midnight
        // alarm, removes the notification and empties the preferences.
        assertEquals(true, js("EndOfDayNotification", "cancelAll").value)
        assertEquals(emptyList<Long>(), armed())
        assertNull(posted(id))
        assertTrue(app.getSharedPreferences("brarario_end_of_day_alarms", 0).all.isEmpty())

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        tick(0)
        assertEquals("nothing stored, nothing armed", emptyList<Long>(), armed())
    }

    @Test
    fun bootRearmsTheStoredFutureAlarms() {
        schedule(now + 3 * hour, (now + hour).toDouble(), (now + 2 * hour).toDouble())
        val expected = armed()
        // reboot() clears the alarms before each boot action, so every one of the three must
        // re-arm the same stored times on its own.
        for (action in listOf(Intent.ACTION_BOOT_COMPLETED, "android.intent.action.QUICKBOOT_POWERON",
                "com.htc.intent.action.QUICKBOOT_POWERON")) {
            reboot()
            app.sendBroadcast(Intent(action))
            tick(0)
            assertEquals(action, expected, armed())
        }
        reboot()
        // Addressed to the boot receiver by class so that it is delivered; the receiver arms
        // nothing for this action.
        app.sendBroadcast(Intent("android.intent.action.LOCKED_BOOT_COMPLETED").setClass(app, EndOfDayBootReceiver::class.java))
        tick(0)
        assertEquals("other actions are ignored", emptyList<Long>(), armed())
    }

    @Test
    fun slotRules() {
        // Ten fire times a minute apart: all ten are counted, but only the first seven are armed,
        // alongside the midnight alarm.
        val tenFires = (1..10).map { (now + it * 60_000L).toDouble() }.toTypedArray()
        assertEquals(10, schedule(now + hour, *tenFires))
        assertEquals("seven fires and the dismiss", (1..7).map { now + it * 60_000L } + (now + hour), armed())

        // A new schedule replaces the old one; with midnight 1 ms in the past, only the one future
        // fire time is armed.
        assertEquals(1, schedule(now - 1, (now + 60_000).toDouble()))
        assertEquals("replaced; no dismiss once midnight has passed", listOf(now + 60_000), armed())
    }

    @Test
    fun otherAlarmActionsAreIgnored() {
        // An unknown action sent straight to the alarm receiver posts nothing, even with a
        // midnight extra.
        app.sendBroadcast(Intent("com.brarario.app.OTHER").setClass(app, EndOfDayAlarmReceiver::class.java)
            .putExtra("midnight_ms", now + hour))
        tick(0)
        assertNull(posted(id))
    }
}
