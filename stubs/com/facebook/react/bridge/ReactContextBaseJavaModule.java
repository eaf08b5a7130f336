// Stand-in for React Native's ReactContextBaseJavaModule: a native module that keeps its context.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    /** React Native calls this when it drops a module's instance on a reload; this stand-in never reloads. */
    public void invalidate() {
    }
}
