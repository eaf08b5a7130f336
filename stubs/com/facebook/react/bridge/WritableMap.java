// Stand-in for React Native's WritableMap: an event payload handed to JS.
package com.facebook.react.bridge;

public interface WritableMap {
    void putString(String key, String value);
}
