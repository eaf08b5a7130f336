/*
 * Declares an empty subclass that inherits all its widget-provider behavior from RNWidgetProvider
 * unchanged.
 */
package com.brarario.app.widget;

import com.reactnativeandroidwidget.RNWidgetProvider;

public class Streak extends RNWidgetProvider {}
