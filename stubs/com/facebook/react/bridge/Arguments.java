// Stand-in for React Native's Arguments: the real createMap makes a native map through JNI.
package com.facebook.react.bridge;

public final class Arguments {
    private Arguments() {}

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
