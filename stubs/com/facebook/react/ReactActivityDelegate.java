// Stand-in for React Native's com.facebook.react.ReactActivityDelegate: loads the main component
// into the host when the activity is created and tells the host which activity is resumed.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    public void onCreate(Bundle savedInstanceState) {
        ReactHost.loadApp(activity, getMainComponentName());
    }

    public void onResume() {
        ReactHost.getCurrentReactContext().onHostResume(activity);
    }
}
