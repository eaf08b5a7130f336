/*
 * Runs a countdown timer as an Android foreground service, driven by START, PAUSE, RESUME and STOP
 * intents that each update a shared set of fields: title, habit name, wall-clock end time, total
 * duration, and the pause and emit flags. A main-looper Handler reposts progressRunnable every
 * second. Each tick rebuilds the timer notification from those fields and posts it under one fixed
 * ID, so the shade shows a progress bar and a countdown chronometer. About five seconds before the
 * end it sends a pre-complete event to React Native. At the end it swaps in a completion
 * notification under the same ID, sends a completion event, detaches from foreground and stops
 * itself, while STOP removes the notification and clears every field.
 */
package com.brarario.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

import kotlin.math.max

class BrararioTimerService : Service() {
    companion object {
        const val TAG = "BrararioTimer"
        const val CHANNEL_ID = "brarario-fg-timer"
        /**
         * The same ID is used for foreground promotion, every timer re-post and the completion
         * notification, so each post replaces the previous one in place.
         */
        const val NOTIFEE_STRING_ID = "fg-timer"
        // Integer notification ID derived from String.hashCode() of "fg-timer".
        private fun getNotificationId(): Int = NOTIFEE_STRING_ID.hashCode()
        /**
         * A separate channel lets completion alert at high importance while the ongoing timer
         * channel stays silent.
         */
        const val COMPLETION_CHANNEL_ID = "brarario-timer-done-native"

        /**
         * Actions that onStartCommand dispatches on; any other non-null action is only logged.
         */
        const val ACTION_START = "com.brarario.app.timer.START"
        const val ACTION_PAUSE = "com.brarario.app.timer.PAUSE"
        const val ACTION_RESUME = "com.brarario.app.timer.RESUME"
        const val ACTION_STOP = "com.brarario.app.timer.STOP"

        /**
         * handleStart reads all four extras; PAUSE and RESUME read only EXTRA_END_TIME_MS and keep
         * the current end time when it is absent.
         */
        const val EXTRA_TITLE = "title"
        const val EXTRA_HABIT_NAME = "habitName"
        /**
         * The end time is wall-clock milliseconds compared with System.currentTimeMillis(); the
         * total is the full duration used as the progress denominator.
         */
        const val EXTRA_END_TIME_MS = "endTimeMs"
        const val EXTRA_TOTAL_MS = "totalMs"

        /**
         * The timer fields are kept here as well, under the extras' names, so that a service that
         * the system recreates after killing the process can restore them.
         */
        const val PREFS_NAME = "brarario_timer_service"
        const val PREF_PAUSED = "paused"
    }

    /**
     * Main-looper handler, so ticks run on the same thread as the service callbacks and the fields
     * below are read and written on one thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Cleared on completion and on stop, so a tick that is already queued returns without doing
     * anything.
     */
    private var isUpdating = false
    private var isPausedState = false
    /**
     * Makes the pre-complete event fire at most once per run; start and resume reset it.
     */
    private var preCompleteEmitted = false
    private var currentTitle = ""
    private var currentHabitName = ""
    private var currentEndTimeMs = 0L
    private var currentTotalMs = 0L
    /**
     * Set true after startForeground succeeds and cleared by handleStop.
     */
    private var isForegroundStarted = false

    private val progressRunnable = object : Runnable {
        override fun run() {
            if (!isUpdating || isPausedState) return
            val remaining = currentEndTimeMs - System.currentTimeMillis()
            // The pre-complete window is 1 to 5000 ms remaining. A tick at 4200 ms fires it and
            // later ticks skip it via the flag. If no tick lands in the window (for example, the
            // first tick already sees -300 ms), only completion fires.
            if (remaining in 1..5000 && !preCompleteEmitted) {
                preCompleteEmitted = true
                emitPreComplete()
            }
            // The completion notification replaces the timer notification under the same ID before
            // the service detaches and stops. The return skips rescheduling, so the tick loop ends
            // here.
            if (remaining <= 0) {
                isUpdating = false
                showCompletionInPlace()
                emitTimerComplete()
                // Detach the completion notification from the foreground state
                // so it stays visible after the service stops.
                try {
                    stopForeground(STOP_FOREGROUND_DETACH)
                } catch (e: Exception) {
                    Log.e(TAG, "Service.progressRunnable: stopForeground(DETACH) failed", e)
                }
                stopSelf()
                return
            }
            // Still running: refresh and reschedule in 1 s. Remaining time is recomputed from the
            // clock on every tick, so a late tick does not make the countdown drift.
            updateNotificationNative()
            handler.postDelayed(this, 1000L)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "Service.onCreate")
    }

    /**
     * The channel is ensured first because every branch may post a notification. STOP and an
     * unrestorable null intent return START_NOT_STICKY. All other paths return START_STICKY, which
     * lets the system recreate the service and call here with a null intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        Log.d(TAG, "Service.onStartCommand: action=$action flags=$flags startId=$startId currentTitle='$currentTitle'")
        ensureChannel()
        when (action) {
            // A non-null action implies a non-null intent, so these !! cannot throw.
            ACTION_START -> handleStart(intent!!)
            ACTION_PAUSE -> handlePause(intent!!)
            ACTION_RESUME -> handleResume(intent!!)
            ACTION_STOP -> { handleStop(); return START_NOT_STICKY }
            null -> {
                // Process restart with null intent: restore the timer state saved before the
                // process died, then the foreground notification and the tick loop if a timer is
                // still present, otherwise stop.
                Log.w(TAG, "Service.onStartCommand: null intent (likely process restart)")
                restoreState()
                if (currentTitle.isNotEmpty() && currentEndTimeMs > 0) {
                    promoteToForeground()
                    isUpdating = true
                    handler.removeCallbacks(progressRunnable)
                    handler.postDelayed(progressRunnable, 1000L)
                } else {
                    stopSelf()
                    return START_NOT_STICKY
                }
            }
            else -> Log.w(TAG, "Service.onStartCommand: unknown action=$action")
        }
        return START_STICKY
    }

    /**
     * Removes pending ticks so none run after the service is destroyed.
     */
    override fun onDestroy() {
        Log.d(TAG, "Service.onDestroy")
        handler.removeCallbacks(progressRunnable)
        super.onDestroy()
    }

    /**
     * Overwrites all timer state from the extras: missing strings become empty and missing numbers
     * become 0. It then goes foreground and replaces any queued tick with one a second later, so a
     * second START never leaves two tick loops running.
     */
    private fun handleStart(intent: Intent) {
        currentTitle = intent.getStringExtra(EXTRA_TITLE) ?: ""
        currentHabitName = intent.getStringExtra(EXTRA_HABIT_NAME) ?: ""
        currentEndTimeMs = intent.getLongExtra(EXTRA_END_TIME_MS, 0L)
        currentTotalMs = intent.getLongExtra(EXTRA_TOTAL_MS, 0L)
        isPausedState = false
        preCompleteEmitted = false
        isUpdating = true
        saveState()
        Log.d(TAG, "Service.handleStart: title='$currentTitle' habit='$currentHabitName' endTimeMs=$currentEndTimeMs totalMs=$currentTotalMs")
        promoteToForeground()
        handler.removeCallbacks(progressRunnable)
        handler.postDelayed(progressRunnable, 1000L)
    }

    /**
     * Takes the frozen end time from the extra, or keeps the current one. Removing the queued tick
     * stops the loop until resume posts it again.
     */
    private fun handlePause(intent: Intent) {
        val newEndMs = intent.getLongExtra(EXTRA_END_TIME_MS, currentEndTimeMs)
        Log.d(TAG, "Service.handlePause: prevTitle='$currentTitle' prevTotalMs=$currentTotalMs prevEndTimeMs=$currentEndTimeMs newEndTimeMs=$newEndMs")
        currentEndTimeMs = newEndMs
        isPausedState = true
        saveState()
        handler.removeCallbacks(progressRunnable)
        // Refresh immediately so the notification shows the paused state.
        updateNotificationNative()
    }

    /**
     * Clears the pre-complete flag so the five-second event can fire again for the new end time.
     * It then redraws at once and restarts the one-second loop after removing any queued tick.
     */
    private fun handleResume(intent: Intent) {
        val newEndMs = intent.getLongExtra(EXTRA_END_TIME_MS, currentEndTimeMs)
        Log.d(TAG, "Service.handleResume: prevTitle='$currentTitle' prevTotalMs=$currentTotalMs newEndTimeMs=$newEndMs")
        currentEndTimeMs = newEndMs
        isPausedState = false
        isUpdating = true
        preCompleteEmitted = false
        saveState()
        handler.removeCallbacks(progressRunnable)
        updateNotificationNative()
        handler.postDelayed(progressRunnable, 1000L)
    }

    /**
     * stopForeground with REMOVE and cancelling the ID are tried separately. The notification is
     * therefore still cancelled when it was posted by plain notify or when stopForeground throws.
     */
    private fun handleStop() {
        Log.d(TAG, "Service.handleStop: prevTitle='$currentTitle' prevTotalMs=$currentTotalMs")
        isUpdating = false
        handler.removeCallbacks(progressRunnable)
        try {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } catch (e: Exception) {
            Log.e(TAG, "Service.handleStop: stopForeground failed", e)
        }
        try {
            val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            nm.cancel(getNotificationId())
        } catch (e: Exception) {
            Log.e(TAG, "Service.handleStop: nm.cancel failed", e)
        }
        // Clearing and saving the state here matters for the null-intent branch, which restores
        // only when a title and a positive end time remain.
        currentTitle = ""
        currentHabitName = ""
        currentEndTimeMs = 0L
        currentTotalMs = 0L
        isPausedState = false
        isForegroundStarted = false
        saveState()
        stopSelf()
    }

    private fun saveState() {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
            .putString(EXTRA_TITLE, currentTitle)
            .putString(EXTRA_HABIT_NAME, currentHabitName)
            .putLong(EXTRA_END_TIME_MS, currentEndTimeMs)
            .putLong(EXTRA_TOTAL_MS, currentTotalMs)
            .putBoolean(PREF_PAUSED, isPausedState)
            .apply()
    }

    private fun restoreState() {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        currentTitle = prefs.getString(EXTRA_TITLE, "") ?: ""
        currentHabitName = prefs.getString(EXTRA_HABIT_NAME, "") ?: ""
        currentEndTimeMs = prefs.getLong(EXTRA_END_TIME_MS, 0L)
        currentTotalMs = prefs.getLong(EXTRA_TOTAL_MS, 0L)
        isPausedState = prefs.getBoolean(PREF_PAUSED, false)
    }

    /**
     * Builds the notification from the current fields and promotes the service; on API 34 and
     * later the three-argument form passes the special-use foreground type. If promotion throws,
     * the same notification is posted by plain notify, so it still appears but the service is not
     * foreground.
     */
    private fun promoteToForeground() {
        val notification = buildTimerNotification()
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(getNotificationId(), notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
            } else {
                startForeground(getNotificationId(), notification)
            }
            isForegroundStarted = true
            Log.d(TAG, "Service.promoteToForeground: startForeground ok id=${getNotificationId()} title='$currentTitle'")
        } catch (e: Exception) {
            Log.e(TAG, "Service.promoteToForeground: startForeground failed", e)
            // Fall back to plain notify so we at least surface the timer even if
            // foreground promotion was rejected.
            try {
                val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                nm.notify(getNotificationId(), notification)
                Log.d(TAG, "Service.promoteToForeground: fallback nm.notify ok")
            } catch (e2: Exception) {
                Log.e(TAG, "Service.promoteToForeground: fallback nm.notify also failed", e2)
            }
        }
    }

    /**
     * Creates the low-importance, soundless, non-vibrating timer channel once, so per-second
     * re-posts stay quiet. An existing channel is only logged and never changed.
     */
    private fun ensureChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val existing = nm.getNotificationChannel(CHANNEL_ID)
        if (existing == null) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Active Timers",
                NotificationManager.IMPORTANCE_LOW
            )
            channel.setSound(null, null)
            channel.enableVibration(false)
            nm.createNotificationChannel(channel)
            Log.d(TAG, "Service.ensureChannel: created channel $CHANNEL_ID")
        } else {
            Log.d(TAG, "Service.ensureChannel: channel $CHANNEL_ID exists importance=${existing.importance}")
        }
    }

    /**
     * High importance with vibration, so the finish notification alerts, unlike the silent timer
     * channel.
     */
    private fun ensureCompletionChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (nm.getNotificationChannel(COMPLETION_CHANNEL_ID) == null) {
            val channel = NotificationChannel(
                COMPLETION_CHANNEL_ID,
                "Timer Complete",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.enableVibration(true)
            nm.createNotificationChannel(channel)
        }
    }

    /**
     * Called on each tick, on pause and resume, and on promotion. The layout, view IDs and icon
     * are looked up by name at runtime, and getIdentifier returns 0 for a missing name, which
     * selects the plain form below.
     */
    private fun buildTimerNotification(): Notification {
        val ctx = applicationContext
        val layoutId = ctx.resources.getIdentifier("notification_timer", "layout", ctx.packageName)
        Log.d(TAG, "Service.buildTimerNotification: title='$currentTitle' habit='$currentHabitName' " +
            "totalMs=$currentTotalMs endTimeMs=$currentEndTimeMs paused=$isPausedState layoutId=$layoutId")

        // Tapping opens the app's launch activity with an openTimer extra, under request code 0.
        val launchIntent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)?.apply {
            putExtra("openTimer", true)
        }
        val contentPendingIntent = PendingIntent.getActivity(
            ctx, 0, launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Pause/Resume action — broadcast restricted to the app's own package.
        val pauseResumeAction: NotificationCompat.Action = if (isPausedState) {
            // Pause and Resume share request code 1 but use different action strings, so each is
            // its own PendingIntent; isPausedState picks which is shown. These broadcasts are
            // handled outside this class.
            NotificationCompat.Action.Builder(
                0,
                "▶ Resume",
                PendingIntent.getBroadcast(
                    ctx, 1,
                    Intent("com.brarario.app.ACTION_RESUME").setPackage(ctx.packageName),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            ).build()
        } else {
            NotificationCompat.Action.Builder(
                0,
                "⏸ Pause",
                PendingIntent.getBroadcast(
                    ctx, 1,
                    Intent("com.brarario.app.ACTION_PAUSE").setPackage(ctx.packageName),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            ).build()
        }

        // Request code 2 keeps Stop apart from the pause/resume PendingIntent.
        val stopAction = NotificationCompat.Action.Builder(
            0,
            "⏹ Stop",
            PendingIntent.getBroadcast(
                ctx, 2,
                Intent("com.brarario.app.ACTION_STOP").setPackage(ctx.packageName),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        ).build()

        // Ongoing, alert-once and silent, so replacing the notification every second does not
        // sound or vibrate again.
        val builder = NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(ctx.resources.getIdentifier("ic_launcher", "mipmap", ctx.packageName))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setContentIntent(contentPendingIntent)
            .setColor(0xFF4CAF50.toInt())
            .addAction(pauseResumeAction)
            .addAction(stopAction)

        // Without the custom layout, only the title and a Running or Paused line are shown.
        if (layoutId == 0) {
            Log.w(TAG, "Service.buildTimerNotification: layoutId=0 'notification_timer' missing — " +
                "falling back to standard notification (no progress bar)")
            return builder
                .setContentTitle(currentTitle)
                .setContentText(if (isPausedState) "Paused" else "Running")
                .build()
        }

        // Custom RemoteViews — this is what gives the visible progress bar.
        val views = RemoteViews(ctx.packageName, layoutId).apply {
            setTextViewText(
                ctx.resources.getIdentifier("notification_title", "id", ctx.packageName),
                currentTitle
            )
        }

        val now = System.currentTimeMillis()
        // Remaining is clamped at zero. Progress is the remaining fraction on a 0–1000 scale:
        // 15000 of 60000 ms gives 250. coerceIn caps it at 1000 when the end lies further away
        // than the total, and a zero total gives 0 instead of dividing.
        val remaining = max(0L, currentEndTimeMs - now)
        // Progress on a 0–1000 scale.
        val progress: Int = if (currentTotalMs > 0)
            ((remaining.toDouble() / currentTotalMs) * 1000.0).toInt().coerceIn(0, 1000)
        else 0

        // When paused, show "M:SS remaining" in body; when running, hide body and use chronometer.
        val bodyId = ctx.resources.getIdentifier("notification_body", "id", ctx.packageName)
        // With 125400 ms remaining, totalSec is 125, so m=2, s=5 and the text reads "2:05
        // remaining".
        if (isPausedState) {
            val totalSec = max(0, (remaining / 1000).toInt())
            val m = totalSec / 60
            val s = totalSec % 60
            val display = "$m:${s.toString().padStart(2, '0')} remaining"
            views.setTextViewText(bodyId, display)
            views.setViewVisibility(bodyId, View.VISIBLE)
        } else {
            views.setViewVisibility(bodyId, View.GONE)
        }

        // The bar's max of 1000 matches the progress scale; false makes it determinate.
        views.setProgressBar(
            ctx.resources.getIdentifier("notification_progress", "id", ctx.packageName),
            1000,
            progress,
            false
        )

        val chronometerId = ctx.resources.getIdentifier(
            "notification_chronometer", "id", ctx.packageName
        )
        if (isPausedState) {
            // Hide the chronometer so it doesn't tick on a paused timer.
            views.setViewVisibility(chronometerId, View.GONE)
        } else {
            views.setViewVisibility(chronometerId, View.VISIBLE)
            // The chronometer counts against elapsedRealtime, so the wall-clock time left is added
            // to it. With 90000 ms left, the base lies 90 s ahead, and the count-down shows 1:30
            // and keeps ticking on its own between re-posts.
            val chronometerBase = SystemClock.elapsedRealtime() + (currentEndTimeMs - now)
            views.setChronometerCountDown(chronometerId, true)
            views.setChronometer(chronometerId, chronometerBase, null, true)
        }

        // The same views serve as both collapsed and expanded content, framed by the system
        // decoration.
        return builder
            .setCustomContentView(views)
            .setCustomBigContentView(views)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .build()
    }

    /**
     * Re-posts under the fixed ID, replacing the foreground notification in place. Any exception
     * is logged, so the calling tick still reschedules.
     */
    private fun updateNotificationNative() {
        try {
            val notification = buildTimerNotification()
            val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            nm.notify(getNotificationId(), notification)
            Log.d(TAG, "Service.updateNotificationNative: nm.notify ok id=${getNotificationId()} title='$currentTitle' paused=$isPausedState")
        } catch (e: Exception) {
            Log.e(TAG, "Service.updateNotificationNative: failed", e)
        }
    }

    private fun showCompletionInPlace() {
        // Replaces the timer notification with a completion notification
        // under the same notification ID.
        try {
            val ctx = applicationContext
            ensureCompletionChannel()
            val layoutId = ctx.resources.getIdentifier("notification_complete", "layout", ctx.packageName)
            // Opens the launch activity without the openTimer extra, under request code 0.
            val openPi = PendingIntent.getActivity(
                ctx, 0,
                ctx.packageManager.getLaunchIntentForPackage(ctx.packageName),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // Built on the completion channel, auto-cancelling and not ongoing, so it can be
            // dismissed once the service has detached. A missing notification_complete layout
            // falls back to a standard title and text with the same wording.
            val builder = NotificationCompat.Builder(ctx, COMPLETION_CHANNEL_ID)
                .setSmallIcon(ctx.resources.getIdentifier("ic_launcher", "mipmap", ctx.packageName))
                .setContentIntent(openPi)
                .setAutoCancel(true)
                .setOngoing(false)
                .setColor(0xFF4CAF50.toInt())
            if (layoutId != 0) {
                val views = RemoteViews(ctx.packageName, layoutId)
                val titleId = ctx.resources.getIdentifier("complete_title", "id", ctx.packageName)
                val bodyId = ctx.resources.getIdentifier("complete_body", "id", ctx.packageName)
                views.setTextViewText(titleId, "$currentTitle — Timer Complete!")
                views.setTextViewText(bodyId, "Your \"$currentHabitName\" timer has finished.")
                builder
                    .setCustomContentView(views)
                    .setCustomBigContentView(views)
                    .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            } else {
                builder
                    .setContentTitle("$currentTitle — Timer Complete!")
                    .setContentText("Your \"$currentHabitName\" timer has finished.")
            }
            // Posting under the timer ID replaces the ongoing notification. Failures are only
            // logged, so the completion event and the service stop still follow in
            // progressRunnable.
            val nm = ctx.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            nm.notify(getNotificationId(), builder.build())
            Log.d(TAG, "Service.showCompletionInPlace: nm.notify ok id=${getNotificationId()} title='$currentTitle'")
        } catch (e: Exception) {
            Log.e(TAG, "Service.showCompletionInPlace: failed", e)
        }
    }

    /**
     * Sends onTimerPreComplete with an empty map to JavaScript through the context held in
     * TimerNotificationModule.reactAppContext. With no context or no active instance, the event is
     * dropped rather than queued, and the timer carries on.
     */
    private fun emitPreComplete() {
        val ctx = TimerNotificationModule.reactAppContext
        if (ctx == null || !ctx.hasActiveReactInstance()) {
            Log.w(TAG, "Service.emitPreComplete: no active React instance")
            return
        }
        try {
            val params: WritableMap = Arguments.createMap()
            ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit("onTimerPreComplete", params)
            Log.d(TAG, "Service.emitPreComplete: emitted")
        } catch (e: Exception) {
            Log.e(TAG, "Service.emitPreComplete: failed", e)
        }
    }

    /**
     * Same delivery as emitPreComplete but for onTimerComplete. It runs after the completion
     * notification is posted, so that notification appears even when no React instance receives
     * the event.
     */
    private fun emitTimerComplete() {
        val ctx = TimerNotificationModule.reactAppContext
        if (ctx == null || !ctx.hasActiveReactInstance()) {
            Log.w(TAG, "Service.emitTimerComplete: no active React instance")
            return
        }
        try {
            val params: WritableMap = Arguments.createMap()
            ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit("onTimerComplete", params)
            Log.d(TAG, "Service.emitTimerComplete: emitted")
        } catch (e: Exception) {
            Log.e(TAG, "Service.emitTimerComplete: failed", e)
        }
    }
}
