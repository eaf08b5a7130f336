package com.brarario.app

import com.facebook.react.ReactHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's start under Robolectric (README): the launcher's intent from the package manager, then
 * what came up. Not a test; surefire runs it only when asked, with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val activity = launchApp()
        println("launch intent: ${activity.intent}")
        println("activity: ${activity.javaClass.name} (resumed, application ${app.javaClass.name})")
        println("theme: ${activity.resources.getResourceEntryName(activity.themeResId)}")
        println("main component: ${ReactHost.getAppKey()}")
        println("native modules: ${ReactHost.getCurrentReactContext().nativeModules.joinToString { it.name }}")
    }
}
