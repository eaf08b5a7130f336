package com.brarario.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/** Creates the app's native modules, which JS reaches as "TimerNotification" and "EndOfDayNotification". */
class BrararioPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(TimerNotificationModule(reactContext), EndOfDayNotificationModule(reactContext))
}
