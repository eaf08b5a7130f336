/*
 * Maps pause, resume and stop broadcasts to the strings "pause", "resume" and "stop" and emits
 * them to JavaScript as an onTimerNotificationAction event. It relies on
 * TimerNotificationModule.reactAppContext. When that is null or has no active React instance, the
 * broadcast is dropped, and any other action returns without effect.
 */
package com.brarario.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.facebook.react.bridge.Arguments
import com.facebook.react.modules.core.DeviceEventManagerModule

class NotificationActionReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_PAUSE = "com.brarario.app.ACTION_PAUSE"
        const val ACTION_RESUME = "com.brarario.app.ACTION_RESUME"
        const val ACTION_STOP = "com.brarario.app.ACTION_STOP"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = when (intent.action) {
            ACTION_PAUSE -> "pause"
            ACTION_RESUME -> "resume"
            ACTION_STOP -> "stop"
            else -> return
        }

        // Forward to JS via React Native event emitter
        val reactContext = TimerNotificationModule.reactAppContext ?: return
        if (reactContext.hasActiveReactInstance()) {
            try {
                val params = Arguments.createMap().apply {
                    putString("action", action)
                }
                // An emit failure is swallowed, so a tap while the JS side is gone does nothing.
                reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit("onTimerNotificationAction", params)
            } catch (e: Exception) {
                // JS context not available — app may be killed
            }
        }
    }
}
