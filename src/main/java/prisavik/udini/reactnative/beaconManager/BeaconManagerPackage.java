/*
 * Hands React Native a list holding one new BeaconManagerModule, built with the context passed in
 * for that call.
 */
package prisavik.udini.reactnative.beaconManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the "BeaconManager" module with React Native.
 */
public class BeaconManagerPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.singletonList(new BeaconManagerModule(reactContext));
  }
}
