// Stand-in for React Native, whose bridge is native code that can't run on a JVM: holds the JS
// module that receives device events (ReactContext.getJSModule gives it).
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
