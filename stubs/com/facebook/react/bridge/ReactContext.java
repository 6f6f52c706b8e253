// Stand-in for React Native, whose bridge is native code that can't run on a JVM: holds the native
// modules, and gives the device-event emitter, which logs each event name with its JSON payload
// (that log line is what JS receives).
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
  private final List<NativeModule> nativeModules = new ArrayList<>();

  public ReactContext(Context base) {
    super(base);
  }

  /** The stand-in's own: the instance manager hands over each module that a package created. */
  public void addNativeModule(NativeModule module) {
    nativeModules.add(module);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
    for (NativeModule module : nativeModules) {
      if (moduleInterface.isInstance(module)) {
        return moduleInterface.cast(module);
      }
    }
    return null;
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    RCTDeviceEventEmitter emitter =
        (eventName, data) -> Log.i("RCTDeviceEventEmitter", eventName + " " + data);
    return jsInterface.cast(emitter);
  }
}
