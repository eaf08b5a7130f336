// Stand-in for React Native's NativeModule: JS reaches a module by this name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
