package com.brarario.app

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactPackage

/** Offers the React host the app's own package of native modules. */
class MainApplication : Application(), ReactApplication {
  override fun getPackages(): List<ReactPackage> = listOf(BrararioPackage())
}
