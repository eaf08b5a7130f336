// Stand-in for React Native's com.facebook.react.ReactApplication: how an Application offers its
// packages of native modules to the host (ReactHost).
package com.facebook.react;

import java.util.List;

public interface ReactApplication {
    List<ReactPackage> getPackages();
}
