/*
 * Keeps one Android notification in step with a countdown timer that React Native drives through
 * start, pause, resume, cancel and cancelAll. Each call holds the module lock and updates the
 * timer fields: title, habit name, wall-clock end time and total length. start and resume then
 * redraw the notification at once and schedule a one-second tick on the main looper. Each tick
 * redraws from the same fields. It emits a pre-complete event once when five seconds or less
 * remain. At zero it replaces the notification under the same ID with a completion one and emits a
 * completion event. Taps on the running notification carry an "openTimer" extra, which
 * getPendingNavigation reads and then clears.
 */
package com.brarario.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule

import kotlin.math.max

/**
 * Holds one timer's state at a time, so a new start overwrites the fields left by any earlier
 * timer.
 */
class TimerNotificationModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    init {
        // Stored in the companion so both emit methods read it from there, and each newly built
        // instance replaces the one stored before.
        reactAppContext = reactContext
    }

    /**
     * JS finds the module under this name among the native modules.
     */
    override fun getName(): String = "TimerNotification"

    companion object {
        const val TAG = "BrararioTimer"
        /**
         * The running-timer channel, created at low importance with no sound or vibration.
         */
        const val CHANNEL_ID = "brarario-fg-timer"
        /**
         * The channel for the finished timer, created at high importance with vibration on.
         */
        const val COMPLETION_CHANNEL_ID = "brarario-timer-done-native"
        const val NOTIFEE_STRING_ID = "fg-timer"
        /**
         * Shared by all instances and null until the first module is built.
         */
        var reactAppContext: ReactApplicationContext? = null
    }

    /** Notification ID derived from the same string ID that JS passes to Notifee,
     *  so nm.notify updates the existing notification instead of posting a new one. */
    private fun getNotificationId(): Int = NOTIFEE_STRING_ID.hashCode()

    /**
     * Ticks run on the main thread while bridge methods may run on another thread, which is why
     * both sides take the module lock.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var currentTitle = ""
    private var currentHabitName = ""
    /**
     * Epoch milliseconds compared with System.currentTimeMillis, not with elapsed realtime.
     */
    private var currentEndTimeMs = 0L
    /**
     * Used only as the progress-bar denominator, and a value of 0 leaves the bar empty.
     */
    private var currentTotalMs = 0L
    private var isPausedState = false
    /**
     * While false, any tick returns without reposting itself, which ends the loop.
     */
    private var isUpdating = false
    /**
     * start resets this and resume does not, so a resumed timer that already sent its pre-complete
     * event does not send it again.
     */
    private var preCompleteEmitted = false

    // ─── Channel ─────────────────────────────────────────────────────────────

    private fun ensureChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = reactApplicationContext
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // An existing channel is left as it is, so changed importance or sound values here do
            // not reach installs where the channel already exists.
            val existing = nm.getNotificationChannel(CHANNEL_ID)
            if (existing == null) {
                val ch = NotificationChannel(
                    CHANNEL_ID,
                    "Active Timers",
                    NotificationManager.IMPORTANCE_LOW
                )
                // Silences the channel so the re-post every second makes no sound.
                ch.setSound(null, null)
                ch.enableVibration(false)
                nm.createNotificationChannel(ch)
                Log.d(
                    TAG,
                    "ensureChannel: created channel $CHANNEL_ID importance=LOW"
                )
            } else {
                Log.d(
                    TAG,
                    "ensureChannel: channel $CHANNEL_ID already exists importance=${existing.importance}"
                )
            }
        } else {
            Log.d(TAG, "ensureChannel: SDK<O, channels unsupported")
        }
    }

    private fun ensureCompletionChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = reactApplicationContext
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Created only once, so like the timer channel it keeps whatever settings it had when
            // first made.
            if (nm.getNotificationChannel(COMPLETION_CHANNEL_ID) == null) {
                nm.createNotificationChannel(
                    NotificationChannel(
                        COMPLETION_CHANNEL_ID,
                        "Timer Complete",
                        NotificationManager.IMPORTANCE_HIGH
                    ).apply { enableVibration(true) }
                )
            }
        }
    }

    // ─── Completion notification ─────────────────────────────────────────────

    /** Replaces the running timer notification with a "Timer Complete!" one,
     *  posted directly through AndroidX under the same notification ID. */
    private fun showCompletionInPlace() {
        try {
            val ctx = reactApplicationContext
            ensureCompletionChannel()

            // getIdentifier returns 0 when the layout is absent, and the else branch then falls
            // back to a plain title and text.
            val layoutId = ctx.resources.getIdentifier("notification_complete", "layout", ctx.packageName)
            val launchIntent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
            // Uses request code 0 and the same launch intent as the running notification's content
            // intent. FLAG_UPDATE_CURRENT therefore makes them one PendingIntent, whose extras are
            // replaced here with none, so no openTimer extra is set.
            val pi = PendingIntent.getActivity(
                ctx, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val builder = NotificationCompat
                .Builder(ctx, COMPLETION_CHANNEL_ID)
                .setSmallIcon(ctx.resources.getIdentifier("ic_launcher", "mipmap", ctx.packageName))
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setOngoing(false)
                .setColor(0xFF4CAF50.toInt())

            if (layoutId != 0) {
                // The view IDs are looked up by name, and the text matches the fallback branch.
                val rv = RemoteViews(ctx.packageName, layoutId).also { v ->
                    val titleRid = ctx.resources.getIdentifier("complete_title", "id", ctx.packageName)
                    val bodyRid  = ctx.resources.getIdentifier("complete_body",  "id", ctx.packageName)
                    v.setTextViewText(titleRid, "$currentTitle — Timer Complete!")
                    v.setTextViewText(bodyRid, "Your \"$currentHabitName\" timer has finished.")
                }
                builder
                    .setCustomContentView(rv)
                    .setCustomBigContentView(rv)
                    .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            } else {
                builder
                    .setContentTitle("$currentTitle — Timer Complete!")
                    .setContentText("Your \"$currentHabitName\" timer has finished.")
            }

            val completionNotification = builder.build()
            val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Posting under the running notification's ID replaces it instead of adding a second
            // one, while switching to the completion channel.
            nm.notify(getNotificationId(), completionNotification)
            Log.d(TAG, "showCompletionInPlace: nm.notify ok id=${getNotificationId()} title='$currentTitle'")
        } catch (e: Exception) {
            // Failures are only logged, and the tick still goes on to emit the completion event.
            Log.e(TAG, "showCompletionInPlace: failed", e)
        }
    }

    // ─── Events to JS ────────────────────────────────────────────────────────

    private fun emitPreComplete() {
        // Reads the companion context, so the event goes out through the most recently built
        // instance.
        val ctx = reactAppContext
        // With no active React instance the event is dropped with a warning, not queued.
        if (ctx != null && ctx.hasActiveReactInstance()) {
            try {
                ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("onTimerPreComplete", Arguments.createMap())
                Log.d(TAG, "emitPreComplete: emitted")
            } catch (e: Exception) {
                Log.e(TAG, "emitPreComplete: failed", e)
            }
        } else {
            Log.w(TAG, "emitPreComplete: no active React instance")
        }
    }

    /**
     * Delivered the same way as the pre-complete event, with an empty map as payload.
     */
    private fun emitTimerComplete() {
        val ctx = reactAppContext
        if (ctx != null && ctx.hasActiveReactInstance()) {
            try {
                ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("onTimerComplete", Arguments.createMap())
                Log.d(TAG, "emitTimerComplete: emitted")
            } catch (e: Exception) {
                Log.e(TAG, "emitTimerComplete: failed", e)
            }
        } else {
            Log.w(TAG, "emitTimerComplete: no active React instance")
        }
    }

    // ─── Progress update with native countdown ───────────────────────────────

    // Ticks and the bridge's calls below hold the module's lock, so no call lands between a tick's
    // guard and its repost.
    private val progressRunnable = object : Runnable {
        // Locks the module rather than the Runnable, because a bare this inside the object would
        // refer to the Runnable.
        override fun run(): Unit = synchronized(this@TimerNotificationModule) {
            if (!isUpdating || isPausedState) return
            // For example, an end of 100000 at now 96500 gives 3500, which falls in 1..5000, so
            // the pre-complete event fires on this tick if it has not already.
            val remaining = currentEndTimeMs - System.currentTimeMillis()

            // emit pre-complete when 5s remain (once)
            if (remaining in 1..5000 && !preCompleteEmitted) {
                preCompleteEmitted = true
                emitPreComplete()
            }

            if (remaining <= 0) {
                // No repost follows, so only start or resume can run the loop again.
                isUpdating = false

                // Show the completion notification natively, then notify JS.
                showCompletionInPlace()
                emitTimerComplete()
                return
            }
            updateNotificationNative()
            // The delay counts from the end of this tick, so ticks drift by the redraw time, while
            // the chronometer keeps the visible seconds.
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Rebuilds the whole notification from the fields on every call: from start, pause, resume and
     * each tick.
     */
    private fun updateNotificationNative() {
        try {
            val ctx = reactApplicationContext
            val layoutId = ctx.resources.getIdentifier("notification_timer", "layout", ctx.packageName)
            Log.d(TAG, "updateNotificationNative: enter title='$currentTitle' habit='$currentHabitName' totalMs=$currentTotalMs endTimeMs=$currentEndTimeMs paused=$isPausedState layoutId=$layoutId")
            // The method returns without posting, and callers still resolve their promise as
            // successful.
            if (layoutId == 0) {
                Log.w(TAG, "updateNotificationNative: layoutId=0 for 'notification_timer' — RemoteViews layout missing, aborting")
                return
            }

            val rv = RemoteViews(ctx.packageName, layoutId)
            val titleViewId = ctx.resources.getIdentifier("notification_title", "id", ctx.packageName)
            rv.setTextViewText(titleViewId, currentTitle)

            val now = System.currentTimeMillis()
            // Clamping to 0 makes a late tick or an end already passed show an empty bar and 0:00.
            val remaining = max(0L, currentEndTimeMs - now)

            // Progress bar shows the remaining fraction on a 0..1000 scale
            val progress = if (currentTotalMs > 0) ((remaining.toDouble() / currentTotalMs) * 1000).toInt().coerceIn(0, 1000) else 0

            val bodyViewId = ctx.resources.getIdentifier("notification_body", "id", ctx.packageName)
            if (isPausedState) {
                // Static text for the paused state: for example 125400 ms left becomes 125 s,
                // which is "2:05 remaining".
                val totalSec = (remaining / 1000).toInt().coerceAtLeast(0)
                val m = totalSec / 60; val s = totalSec % 60
                rv.setTextViewText(bodyViewId, "$m:${s.toString().padStart(2, '0')} remaining")
                rv.setViewVisibility(bodyViewId, View.VISIBLE)
            } else {
                // While running, the chronometer shows the time instead of the body text.
                rv.setViewVisibility(bodyViewId, View.GONE)
            }
            // The maximum of 1000 matches the scale above: 15000 ms left of 60000 gives 250, a bar
            // one quarter full.
            rv.setProgressBar(ctx.resources.getIdentifier("notification_progress", "id", ctx.packageName), 1000, progress, false)

            // Chronometer counts down to the end time, based on elapsedRealtime.
            val chronoViewId = ctx.resources.getIdentifier("notification_chronometer", "id", ctx.packageName)
            if (isPausedState) {
                rv.setViewVisibility(chronoViewId, View.GONE)
            } else {
                rv.setViewVisibility(chronoViewId, View.VISIBLE)
                // Turns the wall-clock end into the elapsedRealtime base the chronometer needs.
                // With 30000 ms left the base is elapsedRealtime plus 30000, shown as 0:30 and
                // counting down on its own between ticks.
                val chronoBase = SystemClock.elapsedRealtime() + (currentEndTimeMs - now)
                rv.setChronometerCountDown(chronoViewId, true)
                rv.setChronometer(chronoViewId, chronoBase, null, true)
            }

            val launchIntent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
            // This is the extra that getPendingNavigation reads back after a tap on the
            // notification.
            launchIntent?.putExtra("openTimer", true)
            val contentPi = PendingIntent.getActivity(ctx, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            // Pause and resume share request code 1, but their different actions keep them as
            // distinct PendingIntents.
            val actionBuilder = if (isPausedState) {
                // setPackage limits delivery of these broadcasts to this app.
                val resumePendingIntent = PendingIntent.getBroadcast(ctx, 1, Intent("com.brarario.app.ACTION_RESUME").setPackage(ctx.packageName), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                NotificationCompat.Action.Builder(0, "▶ Resume", resumePendingIntent)
            } else {
                val pausePendingIntent = PendingIntent.getBroadcast(ctx, 1, Intent("com.brarario.app.ACTION_PAUSE").setPackage(ctx.packageName), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                NotificationCompat.Action.Builder(0, "⏸ Pause", pausePendingIntent)
            }

            // Request code 2 with its own action keeps stop apart from pause and resume.
            val stopPendingIntent = PendingIntent.getBroadcast(ctx, 2, Intent("com.brarario.app.ACTION_STOP").setPackage(ctx.packageName), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val stopAction = NotificationCompat.Action.Builder(0, "⏹ Stop", stopPendingIntent)

            val n = NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(ctx.resources.getIdentifier("ic_launcher", "mipmap", ctx.packageName))
                .setCustomContentView(rv)
                .setCustomBigContentView(rv)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setSilent(true)
                .setContentIntent(contentPi)
                .setColor(0xFF4CAF50.toInt())
                .addAction(actionBuilder.build())
                .addAction(stopAction.build())
                .build()

            val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.notify(getNotificationId(), n)
            Log.d(TAG, "updateNotificationNative: nm.notify ok id=${getNotificationId()} title='$currentTitle' progress=$progress paused=$isPausedState")
        } catch (e: Exception) {
            // Failures are only logged, so the calling bridge method still resolves as successful.
            Log.e(TAG, "updateNotificationNative: failed", e)
        }
    }

    /** The host calls this when it drops this instance (a reload). A running loop stops here,
     *  since the next instance's cancel cannot reach it. */
    override fun invalidate(): Unit = synchronized(this) {
        super.invalidate()
        // Both steps are needed: removeCallbacks drops the queued tick, and the cleared flag makes
        // a tick already waiting for the lock return early.
        isUpdating = false
        handler.removeCallbacks(progressRunnable)
    }

    // ─── RN methods ──────────────────────────────────────────────────────────

    @ReactMethod
    fun start(title: String, habitName: String, endTimeMs: Double, totalMs: Double, promise: Promise): Unit = synchronized(this) {
        // endTimeMs and totalMs arrive from JS as doubles and are truncated to Long, with the end
        // in epoch milliseconds.
        Log.d(TAG, "start: enter title='$title' habit='$habitName' endTimeMs=${endTimeMs.toLong()} totalMs=${totalMs.toLong()}")
        try {
            // Only the running-timer channel is made here, and the completion channel is made when
            // completion fires.
            ensureChannel()
            currentTitle = title
            currentHabitName = habitName
            currentEndTimeMs = endTimeMs.toLong()
            currentTotalMs = totalMs.toLong()
            isPausedState = false
            // Each new timer gets its own pre-complete event.
            preCompleteEmitted = false

            // A previous timer may have stopped the loop (isUpdating=false);
            // set it back before scheduling, otherwise the Runnable exits at once.
            isUpdating = true
            // Removing any pending tick first keeps two loops from running, and the redraw shows
            // the timer at once instead of a second later.
            handler.removeCallbacks(progressRunnable)
            updateNotificationNative()
            handler.postDelayed(progressRunnable, 1000)
            Log.d(TAG, "start: state set + first updateNotificationNative dispatched, scheduling Runnable")
            // Resolves true even when the redraw skipped posting, since that method catches its
            // own errors.
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "start: failed", e)
            promise.reject("ERR", e.message)
        }
    }

    @ReactMethod
    fun pause(endTimeMs: Double, promise: Promise): Unit = synchronized(this) {
        Log.d(TAG, "pause: enter endTimeMs=${endTimeMs.toLong()} prevTitle='$currentTitle' prevTotalMs=$currentTotalMs prevHabit='$currentHabitName'")
        try {
            // The paused text shows the distance from now to whatever end JS sends, so JS decides
            // the value that stays frozen.
            currentEndTimeMs = endTimeMs.toLong()
            isPausedState = true
            // Stop the progress loop, then show the frozen paused state.
            handler.removeCallbacks(progressRunnable)
            updateNotificationNative()
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "pause: failed", e)
            promise.reject("ERR", e.message)
        }
    }

    @ReactMethod
    fun resume(endTimeMs: Double, promise: Promise): Unit = synchronized(this) {
        Log.d(TAG, "resume: enter endTimeMs=${endTimeMs.toLong()} prevTitle='$currentTitle' prevTotalMs=$currentTotalMs")
        try {
            // The tick counts toward this value as given, so any time spent paused has to be
            // folded in already.
            currentEndTimeMs = endTimeMs.toLong()
            isPausedState = false
            // Set again because a finished or cancelled loop leaves it false.
            isUpdating = true
            // Restart the progress loop with the new endTime.
            handler.removeCallbacks(progressRunnable)
            updateNotificationNative()
            handler.postDelayed(progressRunnable, 1000)
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "resume: failed", e)
            promise.reject("ERR", e.message)
        }
    }

    @ReactMethod
    fun cancel(promise: Promise): Unit = synchronized(this) {
        Log.d(TAG, "cancel: enter title='$currentTitle' totalMs=$currentTotalMs")
        try {
            isUpdating = false
            handler.removeCallbacks(progressRunnable)
            val nm = reactApplicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Removes the notification under the shared ID, whether it shows the running timer or
            // the completion.
            nm.cancel(getNotificationId())
            // preCompleteEmitted is not reset here, and start resets it.
            currentTitle = ""; currentHabitName = ""; currentEndTimeMs = 0L; currentTotalMs = 0L; isPausedState = false
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "cancel: failed", e)
            promise.reject("ERR", e.message)
        }
    }

    @ReactMethod
    fun getPendingNavigation(promise: Promise) {
        try {
            // Runs without the module lock, since it touches only the activity's intent.
            val activity = reactApplicationContext.currentActivity
            val intent = activity?.intent
            // A missing activity or intent counts as no pending navigation.
            val pending = intent?.getBooleanExtra("openTimer", false) ?: false
            if (pending && intent != null) {
                // Clearing the extra makes it one-shot: a second call returns false until the
                // activity's intent carries the extra again.
                intent.putExtra("openTimer", false)
            }
            promise.resolve(pending)
        } catch (_: Exception) {
            // Any error resolves false rather than rejecting.
            promise.resolve(false)
        }
    }

    @ReactMethod
    fun cancelAll(promise: Promise): Unit = synchronized(this) {
        try {
            isUpdating = false
            handler.removeCallbacks(progressRunnable)
            val nm = reactApplicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Removes every notification the app has posted, not only the timer's, and leaves the
            // timer fields as they were.
            nm.cancelAll()
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("ERR", e.message)
        }
    }
}
