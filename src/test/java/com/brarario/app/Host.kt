package com.brarario.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.react.ReactHost
import com.facebook.react.bridge.PromiseImpl
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts MainActivity as the launcher does, or with [intent]; the host then runs the app's modules. */
fun launchApp(intent: Intent? = null): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    val launch = intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)
    return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
}

/** A call from JS, NativeModules[module][method](...args), answered through the returned promise. */
fun js(module: String, method: String, vararg args: Any?): PromiseImpl {
    val promise = PromiseImpl()
    ReactHost.getCurrentReactContext().callNativeMethod(module, method, *args, promise)
    return promise
}

/** The events that JS receives from now on, as (name, payload). */
fun jsEvents(): MutableList<Pair<String, Any?>> {
    val events = mutableListOf<Pair<String, Any?>>()
    ReactHost.getCurrentReactContext().addJSEventListener { name, data -> events.add(name to data) }
    return events
}

/** What the shade shows of the app's notification [id], or null when none is posted. */
fun posted(id: Int): Notification? =
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).getNotification(id)

/** The notification's custom content, inflated as the shade inflates it. */
fun inflate(notification: Notification): View =
    RuntimeEnvironment.getApplication().let { notification.contentView.apply(it, FrameLayout(it)) }

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** Runs the main looper's ticks that fall due within [ms]. */
fun tick(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
