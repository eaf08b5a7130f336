// Stand-in for React Native's DeviceEventManagerModule; only its JS module interface is used:
// ReactApplicationContext.getJSModule hands what it emits to the JS side's listeners.
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {}

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
