// Stand-in for React Native's com.facebook.react.ReactActivity (react-android's needs AppCompat and
// native libraries that do not load under Robolectric). A plain Activity that creates its delegate,
// which hands the main component to the host; no JS back handler runs, so back presses go to
// invokeDefaultOnBackPressed.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
    private ReactActivityDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = createReactActivityDelegate();
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onBackPressed() {
        invokeDefaultOnBackPressed();
    }

    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }
}
