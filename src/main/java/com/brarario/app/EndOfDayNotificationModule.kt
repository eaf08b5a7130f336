package com.brarario.app

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableType

/**
 * React Native module named "EndOfDayNotification": schedule persists and then arms the alarms;
 * cancelAll cancels them, clears the prefs and removes the notification.
 */
class EndOfDayNotificationModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        const val TAG = "BrararioEndOfDay"

        // Pre-registered alarm slots — fire times beyond the available
        // slots are dropped. The last slot is reserved for the midnight
        // DISMISS alarm (clears the notification at midnight).
        const val MAX_SLOTS = 8
        /**
         * Must stay MAX_SLOTS - 1. Regular fires use slots 0 to 6, so at most seven fire times are
         * armed.
         */
        const val DISMISS_SLOT = 7

        // SharedPreferences keys for persisting scheduled fire times across
        // process death + device reboot (AlarmManager registrations don't
        // survive reboot, so EndOfDayBootReceiver reads from these on
        // boot and re-arms the alarms without needing JS).
        const val PREFS_NAME = "brarario_end_of_day_alarms"
        const val PREF_FIRE_TIMES = "fire_times"
        const val PREF_MIDNIGHT_MS = "midnight_ms"
        const val PREF_TITLE_SUFFIX = "title_suffix"
        const val PREF_BODY = "body"

        /** Builds the PendingIntent for a given slot. Shared by
         * rescheduleFromPrefs and cancelAll to keep the flags/extras in sync. */
        fun pendingIntentFor(
            context: Context,
            slotIndex: Int,
            midnightMs: Long,
            titleSuffix: String,
            body: String,
            mutableForCancel: Boolean = false,
        ): PendingIntent {
            val intent = Intent(context, EndOfDayAlarmReceiver::class.java).apply {
                action = EndOfDayAlarmReceiver.ACTION_FIRE
                putExtra(EndOfDayAlarmReceiver.EXTRA_MIDNIGHT_MS, midnightMs)
                putExtra(EndOfDayAlarmReceiver.EXTRA_TITLE_SUFFIX, titleSuffix)
                putExtra(EndOfDayAlarmReceiver.EXTRA_BODY, body)
                // Distinguish the midnight dismiss from regular fires so the
                // receiver can skip heads-up rendering and just clear the
                // notification.
                if (slotIndex == DISMISS_SLOT) {
                    putExtra(EndOfDayAlarmReceiver.EXTRA_IS_DISMISS, true)
                }
            }
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            // The slot number is the request code, so each slot has its own PendingIntent. Extras
            // play no part in matching, so reusing a slot updates it in place and
            // FLAG_UPDATE_CURRENT replaces its extras.
            return PendingIntent.getBroadcast(context, slotIndex, intent, flags)
        }

        /** Re-arms every persisted End-of-Day alarm. Called on schedule() and
         * from EndOfDayBootReceiver. Skips fire times already in the past.
         * Safe to call any number of times — every slot is cancelled first. */
        fun rescheduleFromPrefs(context: Context) {
            val prefs = prefs(context)
            val fireTimesCsv = prefs.getString(PREF_FIRE_TIMES, null)
            // 0 means no schedule is stored.
            val midnightMs = prefs.getLong(PREF_MIDNIGHT_MS, 0L)
            // This default matches the receiver's own fallback title.
            val titleSuffix = prefs.getString(PREF_TITLE_SUFFIX, "Almost midnight!") ?: "Almost midnight!"
            val body = prefs.getString(PREF_BODY, "") ?: ""

            if (fireTimesCsv == null || midnightMs == 0L) {
                Log.d(TAG, "rescheduleFromPrefs: nothing stored, skipping")
                return
            }

            val now = System.currentTimeMillis()
            val alarmManager =
                context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // Unparsable and past entries are dropped. "100,abc,5000" with now=1000 gives [5000].
            val fireTimes = fireTimesCsv.split(',')
                .mapNotNull { it.toLongOrNull() }
                .filter { it > now }

            // Cancel every slot (including the dismiss slot) first so re-registration
            // is a clean overwrite (no leaks if the new list is shorter than
            // the old one).
            for (i in 0 until MAX_SLOTS) {
                // Cancelling matches on request code and action, not extras, so the values passed
                // here need not match the ones first registered.
                alarmManager.cancel(pendingIntentFor(context, i, midnightMs, titleSuffix, body, mutableForCancel = true))
            }

            // Regular fire slots — first (MAX_SLOTS - 1) entries, reserving
            // the last slot for the midnight dismiss.
            fireTimes.take(MAX_SLOTS - 1).forEachIndexed { i, fireAtMs ->
                val pi = pendingIntentFor(context, i, midnightMs, titleSuffix, body)
                scheduleExact(alarmManager, fireAtMs, pi)
                Log.d(TAG, "rescheduleFromPrefs: slot=$i fireAtMs=$fireAtMs (in ${fireAtMs - now}ms)")
            }

            // Midnight dismiss slot — clears the notification once the day
            // rolls over so the End-of-Day card doesn't linger.
            if (midnightMs > now) {
                val dismissPi = pendingIntentFor(context, DISMISS_SLOT, midnightMs, titleSuffix, body)
                scheduleExact(alarmManager, midnightMs, dismissPi)
                Log.d(TAG, "rescheduleFromPrefs: midnight DISMISS slot=$DISMISS_SLOT fireAtMs=$midnightMs (in ${midnightMs - now}ms)")
            }
        }

        /**
         * RTC_WAKEUP takes a wall-clock time and wakes the device when it fires.
         */
        private fun scheduleExact(am: AlarmManager, triggerAtMs: Long, pi: PendingIntent) {
            // Preferred path: setExactAndAllowWhileIdle. On API 31+ exact
            // alarms need user approval; without it, fall back to
            // setAndAllowWhileIdle, which is inexact and may be delayed
            // under doze but still fires.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On API 31+, calling an exact-alarm method without the permission throws
                // SecurityException, so this check comes first.
                if (am.canScheduleExactAlarms()) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMs, pi)
                    Log.d(TAG, "scheduleExact: setExactAndAllowWhileIdle ok triggerAtMs=$triggerAtMs canExact=true")
                } else {
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMs, pi)
                    Log.w(TAG, "scheduleExact: FALLBACK setAndAllowWhileIdle (inexact) triggerAtMs=$triggerAtMs canExact=false — fire may be delayed under doze")
                }
            } else {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMs, pi)
                Log.d(TAG, "scheduleExact: setExactAndAllowWhileIdle ok triggerAtMs=$triggerAtMs pre-S")
            }
        }

        fun prefs(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    override fun getName(): String = "EndOfDayNotification"

    @ReactMethod
    fun schedule(fireAtMsArray: ReadableArray, midnightMs: Double, titleSuffix: String, body: String, promise: Promise) {
        try {
            val context = reactApplicationContext
            // JS numbers arrive as Double; toLong drops any fraction.
            val midnightLong = midnightMs.toLong()

            // Extract the numeric ms values and persist them before
            // registering alarms.
            val fireTimes = (0 until fireAtMsArray.size()).mapNotNull {
                when (fireAtMsArray.getType(it)) {
                    ReadableType.Number -> fireAtMsArray.getDouble(it).toLong()
                    else -> null
                }
            }

            // apply() updates the in-memory prefs at once, so rescheduleFromPrefs in the same
            // process reads these new values.
            prefs(context).edit()
                .putString(PREF_FIRE_TIMES, fireTimes.joinToString(","))
                .putLong(PREF_MIDNIGHT_MS, midnightLong)
                .putString(PREF_TITLE_SUFFIX, titleSuffix)
                .putString(PREF_BODY, body)
                .apply()

            // Hand the now-persisted state to rescheduleFromPrefs so the
            // filter/cancel/register logic lives in exactly one place.
            rescheduleFromPrefs(context)

            Log.d(TAG, "schedule: ${fireTimes.size} alarms persisted+registered midnightMs=$midnightLong")
            // Resolves with the count of numeric entries stored, not the count armed, which can be
            // lower after past times and slot limits.
            promise.resolve(fireTimes.size)
        } catch (e: Exception) {
            Log.e(TAG, "schedule: failed", e)
            promise.reject("ERR", e.message)
        }
    }

    @ReactMethod
    fun cancelAll(promise: Promise) {
        try {
            val context = reactApplicationContext
            val prefs = prefs(context)
            val midnightMs = prefs.getLong(PREF_MIDNIGHT_MS, 0L)
            // Extras play no part in matching for cancel, so these defaults need not match the
            // stored ones.
            val titleSuffix = prefs.getString(PREF_TITLE_SUFFIX, "") ?: ""
            val body = prefs.getString(PREF_BODY, "") ?: ""

            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancel ALL slots including the dismiss slot.
            for (i in 0 until MAX_SLOTS) {
                am.cancel(pendingIntentFor(context, i, midnightMs, titleSuffix, body, mutableForCancel = true))
            }

            // Wipe persistence so BootReceiver doesn't revive cancelled alarms.
            prefs.edit().clear().apply()

            // Also dismiss the "End of Day" notification immediately
            // (vs. waiting for the DISMISS slot at midnight).
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.cancel(EndOfDayAlarmReceiver.notificationId())

            Log.d(TAG, "cancelAll: $MAX_SLOTS slots cancelled + notif dismissed + prefs cleared")
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "cancelAll: failed", e)
            promise.reject("ERR", e.message)
        }
    }
}
