// Stand-in for React Native's ReadableArray: a JS array handed to a native method.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    ReadableType getType(int index);

    double getDouble(int index);
}
