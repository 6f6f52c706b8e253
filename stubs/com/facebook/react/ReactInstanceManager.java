// Stand-in for React Native, whose bridge is native code that can't run on a JVM: makes the React
// context once, with the native modules of every package.
package com.facebook.react;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {
  private static final String TAG = "ReactNative";

  private final Context context;
  private final List<ReactPackage> packages;
  private ReactApplicationContext currentReactContext;

  ReactInstanceManager(Context context, List<ReactPackage> packages) {
    this.context = context;
    this.packages = packages;
  }

  public ReactContext getCurrentReactContext() {
    if (currentReactContext == null) {
      currentReactContext = new ReactApplicationContext(context);
      for (ReactPackage reactPackage : packages) {
        for (NativeModule module : reactPackage.createNativeModules(currentReactContext)) {
          Log.i(TAG, "Created native module " + module.getName());
          currentReactContext.addNativeModule(module);
        }
      }
    }
    return currentReactContext;
  }
}
