// Stand-in for Expo's expo.modules.ReactActivityDelegateWrapper (part of the Expo host, which
// needs React Native's native runtime): forwards to the delegate that it wraps.
package expo.modules;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class ReactActivityDelegateWrapper extends ReactActivityDelegate {
    private final ReactActivityDelegate delegate;

    public ReactActivityDelegateWrapper(ReactActivity activity, boolean isNewArchitectureEnabled, ReactActivityDelegate delegate) {
        super(activity, null);
        this.delegate = delegate;
    }

    @Override
    public String getMainComponentName() {
        return delegate.getMainComponentName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        delegate.onResume();
    }
}
