/*
 * Handles alarm broadcasts that either post or clear a single end-of-day notification. onReceive
 * rejects any action but ACTION_FIRE, then branches on the dismiss flag. A dismiss cancels the
 * notification by its fixed id, while a fire reads the midnight time, title suffix and body from
 * extras, creates the channel if needed and posts a custom-layout notification whose chronometer
 * counts down to midnight. Posts and cancels share one id, so a later fire replaces the visible
 * card. Layout, view and icon ids are looked up by name at run time, and any exception is logged
 * instead of propagating.
 */
package com.brarario.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat

/**
 * Fires shortly before midnight to post a high-priority, chronometer-driven
 * heads-up notification counting down to midnight. A separate dismiss alarm
 * (is_dismiss=true) clears the notification at midnight.
 *
 * All tunable params come from intent extras, so this stays a dumb renderer.
 */
class EndOfDayAlarmReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "BrararioEndOfDay"
        const val CHANNEL_ID = "brarario-end-of-day"
        // Single notification ID — every alarm at every slot updates this
        // same notification in place instead of stacking new ones.
        const val NOTIF_STRING_ID = "end-of-day-warning"
        /**
         * String.hashCode depends only on the characters, so every process gets the same id, which
         * lets this receiver and the module's cancelAll target the same notification.
         */
        fun notificationId() = NOTIF_STRING_ID.hashCode()

        const val ACTION_FIRE = "com.brarario.app.END_OF_DAY_FIRE"
        const val EXTRA_MIDNIGHT_MS = "midnight_ms"
        const val EXTRA_TITLE_SUFFIX = "title_suffix"
        const val EXTRA_BODY = "body"
        const val EXTRA_IS_DISMISS = "is_dismiss"
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            if (intent.action != ACTION_FIRE) {
                Log.w(TAG, "onReceive: unexpected action=${intent.action}")
                return
            }

            val isDismiss = intent.getBooleanExtra(EXTRA_IS_DISMISS, false)
            if (isDismiss) {
                // Scheduled at midnight — clear the notification so it
                // never lingers past the countdown.
                val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                nm.cancel(notificationId())
                Log.d(TAG, "onReceive: midnight dismiss firedAtMs=${System.currentTimeMillis()} id=${notificationId()}")
                return
            }

            // A missing extra gives 0, and that value still reaches postNotification as the
            // countdown target.
            val midnightMs = intent.getLongExtra(EXTRA_MIDNIGHT_MS, 0L)
            val titleSuffix = intent.getStringExtra(EXTRA_TITLE_SUFFIX) ?: "Almost midnight!"
            val body = intent.getStringExtra(EXTRA_BODY) ?: ""

            Log.d(TAG, "onReceive: fire midnightMs=$midnightMs suffix='$titleSuffix' body='$body'")

            ensureChannel(context)
            postNotification(context, midnightMs, titleSuffix, body)
        } catch (e: Exception) {
            Log.e(TAG, "onReceive: failed", e)
        }
    }

    // High-importance channel with a 4-pulse vibration and no sound.
    private fun ensureChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only once, and Android keeps an existing channel's importance and
        // vibration settings, so edits to this block do not reach devices where the channel
        // already exists.
        if (nm.getNotificationChannel(CHANNEL_ID) == null) {
            val channel = NotificationChannel(CHANNEL_ID, "End of Day", NotificationManager.IMPORTANCE_HIGH).apply {
                enableVibration(true)
                // Values alternate wait and vibrate in milliseconds, starting with a wait: 300
                // off, 200 on, 300 off, 200 on.
                vibrationPattern = longArrayOf(300, 200, 300, 200)
                // Silent channel: vibration only.
                setSound(null, null)
            }
            nm.createNotificationChannel(channel)
            Log.d(TAG, "ensureChannel: created $CHANNEL_ID")
        }
    }

    private fun postNotification(
        context: Context,
        midnightMs: Long,
        titleSuffix: String,
        body: String,
    ) {
        val layoutId = context.resources.getIdentifier("notification_end_of_day", "layout", context.packageName)
        // getIdentifier returns 0 for a name that does not exist, so nothing is posted in that
        // case.
        if (layoutId == 0) {
            Log.e(TAG, "postNotification: layout 'notification_end_of_day' missing — aborting")
            return
        }

        val remoteView = RemoteViews(context.packageName, layoutId)

        val chronometerId = context.resources.getIdentifier("end_of_day_chronometer", "id", context.packageName)
        if (chronometerId != 0) {
            // The chronometer base is on the elapsedRealtime clock, so the wall-clock gap is added
            // to it. For example, with midnight 300000 ms away the base is elapsedRealtime +
            // 300000, and with countdown on the view shows 05:00 and ticks down. A midnight
            // already past gives a negative delta.
            val delta = midnightMs - System.currentTimeMillis()
            // Count down to midnight, expressed on the elapsedRealtime clock
            // the chronometer uses.
            remoteView.setChronometerCountDown(chronometerId, true)
            remoteView.setChronometer(
                chronometerId,
                SystemClock.elapsedRealtime() + delta,
                "%s",
                true,
            )
        }

        val titleSuffixId = context.resources.getIdentifier("end_of_day_title_suffix", "id", context.packageName)
        if (titleSuffixId != 0) {
            // Leading " · " separator is baked into the string.
            remoteView.setTextViewText(titleSuffixId, " · $titleSuffix")
        }

        val contentPendingIntent = PendingIntent.getActivity(
            context,
            0,
            context.packageManager.getLaunchIntentForPackage(context.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        // The same RemoteViews serves both the collapsed and expanded states inside the system
        // decoration. setOnlyAlertOnce stops an update to an already-showing notification with
        // this id from vibrating again, setAutoCancel removes it on tap, and the content intent
        // opens the app's launch activity.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.resources.getIdentifier("ic_launcher", "mipmap", context.packageName))
            .setColor(0xFFDC2626.toInt())
            .setCustomContentView(remoteView)
            .setCustomBigContentView(remoteView)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setContentIntent(contentPendingIntent)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(notificationId(), builder.build())

        val firedAt = System.currentTimeMillis()
        Log.d(TAG, "postNotification: notify ok id=${notificationId()} firedAtMs=$firedAt midnightMs=$midnightMs deltaMs=${midnightMs - firedAt} suffix='$titleSuffix' body='$body'")
    }
}
