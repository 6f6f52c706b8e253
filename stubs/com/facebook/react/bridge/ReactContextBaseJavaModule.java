// Stand-in for React Native, whose bridge is native code that can't run on a JVM: the base of a
// native module made with the React context.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
  }

  /** Called by the host when the React context is destroyed. */
  public void onCatalystInstanceDestroy() {
  }
}
