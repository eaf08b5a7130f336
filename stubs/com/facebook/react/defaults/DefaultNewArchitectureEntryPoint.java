// Stand-in for React Native's DefaultNewArchitectureEntryPoint: the new architecture is on, as the
// app's MainActivity tells Expo's delegate wrapper.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
    public static final boolean fabricEnabled = true;

    private DefaultNewArchitectureEntryPoint() {}
}
