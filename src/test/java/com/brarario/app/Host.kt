package com.brarario.app

import android.content.Intent
import com.facebook.react.ReactHost
import com.facebook.react.bridge.PromiseImpl
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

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
