// Stand-in for react-native-android-widget's RNWidgetProvider: the real library renders the widget
// from JS, which does not run here; this is the plain AppWidgetProvider it builds on.
package com.reactnativeandroidwidget;

import android.appwidget.AppWidgetProvider;

public class RNWidgetProvider extends AppWidgetProvider {}
