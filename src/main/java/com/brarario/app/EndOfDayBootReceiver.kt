package com.brarario.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * AlarmManager registrations do NOT survive a device reboot, so on boot we
 * read the persisted fire-times list and midnight ms out of SharedPreferences
 * via EndOfDayNotificationModule.rescheduleFromPrefs() and re-register every
 * future alarm. There is no JS roundtrip.
 */
class EndOfDayBootReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "BrararioEndOfDayBoot"
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            val action = intent.action
            // Any other action returns without touching alarms.
            if (action != Intent.ACTION_BOOT_COMPLETED &&
                // Quick-boot variants are treated the same — re-arming is idempotent.
                action != "android.intent.action.QUICKBOOT_POWERON" &&
                action != "com.htc.intent.action.QUICKBOOT_POWERON"
            ) {
                Log.w(TAG, "onReceive: ignoring action=$action")
                return
            }

            Log.d(TAG, "onReceive: rescheduling end-of-day alarms after boot ($action)")
            // Past fire times are skipped there, so a late boot arms only what is still ahead.
            EndOfDayNotificationModule.rescheduleFromPrefs(context)
        } catch (e: Exception) {
            Log.e(TAG, "onReceive: failed", e)
        }
    }
}
