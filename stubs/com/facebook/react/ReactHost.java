// Stand-in for the React Native host (react-android's runtime calls into native libraries that do
// not load under Robolectric). On the first load it makes one React context for the application
// and the native modules of the application's packages; it then reports an active instance.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;

public final class ReactHost {
    private static ReactApplicationContext currentContext;
    private static String appKey;

    private ReactHost() {}

    static void loadApp(Activity activity, String mainComponentName) {
        Application application = activity.getApplication();
        if (currentContext == null || currentContext.getBaseContext() != application) {
            ReactApplicationContext context = new ReactApplicationContext(application);
            context.initialize(((ReactApplication) application).getPackages());
            currentContext = context;
        }
        appKey = mainComponentName;
    }

    /** The context of the running instance, or null before any activity loaded the app. */
    public static ReactApplicationContext getCurrentReactContext() {
        return currentContext;
    }

    /** The name of the main component that the host was last handed. */
    public static String getAppKey() {
        return appKey;
    }
}
