// Stand-in for React Native, whose bridge is native code that can't run on a JVM: the application
// that hosts React Native.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
