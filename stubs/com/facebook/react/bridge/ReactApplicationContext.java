// Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext (its runtime needs
// native libraries that do not load under Robolectric). It holds the modules that the host made,
// the current activity, and the JS side: listeners that receive emitted events, and
// callNativeMethod, which reaches a module's @ReactMethod by name as a call from JS does.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.ReactPackage;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public class ReactApplicationContext extends ContextWrapper {
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final List<BiConsumer<String, Object>> jsListeners = new ArrayList<>();
    private boolean active;
    private Activity currentActivity;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    /** Creates the modules of every package, then reports an active instance. */
    public void initialize(List<ReactPackage> packages) {
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(this)) {
                modules.put(module.getName(), module);
            }
        }
        active = true;
    }

    public boolean hasActiveReactInstance() {
        return active;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public Collection<NativeModule> getNativeModules() {
        return modules.values();
    }

    /** The JS side's listener for every emitted event: (event name, payload). */
    public void addJSEventListener(BiConsumer<String, Object> listener) {
        jsListeners.add(listener);
    }

    public <T> T getJSModule(Class<T> type) {
        if (type != RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JS module " + type.getName());
        }
        RCTDeviceEventEmitter emitter = (eventName, data) -> {
            for (BiConsumer<String, Object> listener : jsListeners) listener.accept(eventName, data);
        };
        return type.cast(emitter);
    }

    /** NativeModules[moduleName][methodName](...args) from JS: numbers as Double, arrays as ReadableArray. */
    public void callNativeMethod(String moduleName, String methodName, Object... args) {
        NativeModule module = modules.get(moduleName);
        if (module == null) throw new IllegalArgumentException("No native module " + moduleName);
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
                    && method.getParameterCount() == args.length) {
                try {
                    method.invoke(module, args);
                    return;
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException("No method " + moduleName + "." + methodName);
    }
}
