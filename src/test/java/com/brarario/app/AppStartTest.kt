/*
 * Robolectric tests that start the app as the launcher does and check what comes up:
 * MainActivity's theme, the main component name handed to the host, and the two native modules in
 * package order. They also check how the back button behaves at each Android version and that the
 * home-screen widget receiver is registered with its provider XML. Each test goes through
 * launchApp from Host.kt, so the host's React context exists before any js(...) call.
 */
package com.brarario.app

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.facebook.react.ReactHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherStartsMainActivityWithTheHostAndModules() {
        val activity = launchApp()

        assertEquals(R.style.AppTheme, activity.themeResId)
        assertEquals("main", ReactHost.getAppKey())
        val modules = ReactHost.getCurrentReactContext().nativeModules.map { it.name }
        assertEquals(listOf("TimerNotification", "EndOfDayNotification"), modules)
        // A plain launcher start carries no openTimer extra, unlike the notification tap in
        // TimerNotificationTest, so no navigation is pending.
        assertEquals(false, js("TimerNotification", "getPendingNavigation").value)
    }

    @Test
    fun backOnSAndLaterFinishes() {
        val activity = launchApp()
        // At Robolectric's configured SDK, which the test name takes to be S or later, back
        // finishes the activity instead of moving the task back.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertFalse(shadowOf(activity).isTaskMovedToBack)
    }

    @Test
    fun backUpToRMovesTheRootTaskBackAndFinishesOthers() {
        val root = launchApp()
        val other = launchApp()
        // Only the second activity is marked as not the task root, so the two presses below take
        // different branches.
        shadowOf(other).setIsTaskRoot(false)
        val sdk = Build.VERSION.SDK_INT
        // Fakes SDK_INT as R so both presses take the pre-S path; the finally restores it, so
        // later tests in the same JVM see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        try {
            root.onBackPressed()
            other.onBackPressed()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        // The root stays alive with its task moved back, while the non-root activity finishes.
        assertTrue(shadowOf(root).isTaskMovedToBack)
        assertFalse(root.isFinishing)
        assertTrue(other.isFinishing)
    }

    @Test
    fun streakIsAHomeScreenWidgetProvider() {
        val app = RuntimeEnvironment.getApplication()
        val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName)
        // single() fails the test unless exactly one receiver in the package answers
        // APPWIDGET_UPDATE.
        val info = app.packageManager.queryBroadcastReceivers(update, PackageManager.GET_META_DATA).single().activityInfo

        assertEquals("com.brarario.app.widget.Streak", info.name)
        assertTrue(AppWidgetProvider::class.java.isAssignableFrom(Class.forName(info.name)))
        val xmlId = info.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)
        assertEquals(R.xml.widgetprovider_streak, xmlId)
        val xml = app.resources.getXml(xmlId)
        // Advances parser events until the appwidget-provider start tag, the only tag whose
        // attributes are read below.
        while (xml.name != "appwidget-provider") xml.next()
        val android = "http://schemas.android.com/apk/res/android"
        // getAttributeResourceValue gives the default 0 for a missing attribute, so an absent
        // attribute fails against the real resource id.
        assertEquals(R.drawable.streak_preview, xml.getAttributeResourceValue(android, "previewImage", 0))
        assertEquals(R.string.widget_streak_description, xml.getAttributeResourceValue(android, "description", 0))
    }
}
